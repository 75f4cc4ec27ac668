/*
 * Writes info-level log messages under one fixed tag.
 */
package com.belnelia.app.carsharing.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "carsharing";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
