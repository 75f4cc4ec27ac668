// Stand-in for the share SDK (com.umeng.socialize), which is not served here: the screen that
// WeChat calls back after a share. With no WeChat to answer, it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
