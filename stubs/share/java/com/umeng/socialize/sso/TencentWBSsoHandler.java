// Stand-in for the share SDK (com.umeng.socialize), which is not served here.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
    private static final int REQUEST_CODE = 0x5a01;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
