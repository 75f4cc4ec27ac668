// Stand-in for the share SDK (com.umeng.socialize), which is not served here: a picture to share,
// from the app's drawables.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
