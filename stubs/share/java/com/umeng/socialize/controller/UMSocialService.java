// Stand-in for the share SDK (com.umeng.socialize), which is not served here. Its share board
// shows the share text and the platforms on offer; no platform app is reached from here.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private final ShareConfig config = new ShareConfig();
    private SocializeListeners.UMShareBoardListener boardListener;
    private String shareContent = "";
    private UMImage shareMedia;

    public ShareConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
        boardListener = listener;
    }

    /**
     * forceLogin is ignored in this stub, and the board is a plain dialog with no platform to
     * pick, unlike the SDK, whose board lets the user pick a platform and share there.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        AlertDialog.Builder board = new AlertDialog.Builder(activity);
        board.setTitle("分享到：" + TextUtils.join("、", config.getPlatforms()));
        board.setMessage(shareContent);
        if (shareMedia != null) {
            board.setIcon(shareMedia.getResourceId());
        }
        board.setNegativeButton("取消", null);
        board.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (boardListener != null) {
                    boardListener.onDismiss();
                }
            }
        });
        board.show();
        if (boardListener != null) {
            boardListener.onShow();
        }
    }
}
