// Stand-in for the share SDK (com.umeng.socialize), which is not served here.
package com.umeng.socialize.controller.listener;

public class SocializeListeners {

    /**
     * Told when the share board opens and closes.
     */
    public interface UMShareBoardListener {
        void onShow();

        void onDismiss();
    }
}
