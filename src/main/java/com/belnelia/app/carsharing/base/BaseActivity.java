package com.belnelia.app.carsharing.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.belnelia.app.carsharing.util.ActivityController;

/**
 * Base of the app's screens: the screen in front is ActivityController.ACTIVITY, which ToastUtil
 * and NetUtil use as their context.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.ACTIVITY = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityController.ACTIVITY = this;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
