// Stand-in for the share SDK (com.umeng.socialize), which is not served here: a platform sign-in.
// No sign-in service is reached from here, so a callback changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    /**
     * The request code with which the sign-in screen answers.
     */
    public abstract int getRequestCode();

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
