// Stand-in for the share SDK (com.umeng.socialize), which is not served here: the platforms that
// handlers added (for the whole process, as handlers know no service), the ones a service removed,
// and its sign-in handlers.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShareConfig {
    private static final Set<SHARE_MEDIA> added = new LinkedHashSet<SHARE_MEDIA>();
    private final Set<SHARE_MEDIA> removed = new LinkedHashSet<SHARE_MEDIA>();
    private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

    public static synchronized void addPlatform(SHARE_MEDIA platform) {
        added.add(platform);
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            removed.add(platform);
        }
    }

    /**
     * The platforms that a share board offers: those added, less those removed.
     */
    public synchronized List<SHARE_MEDIA> getPlatforms() {
        List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(added);
        platforms.removeAll(removed);
        return platforms;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.add(handler);
    }

    /**
     * The handler that started the sign-in answering with this request code, or null.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : ssoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
