package com.belnelia.app.carsharing.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
    // 设定显示级别
    public static final int LEVEL = 0;
    public static final int SHOW_LEVEL = 1;
	// 显示Toast
	public static void showToastInfo(Context mContext, String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}
	public static void showToastInfo( String info) {
		// ActivityController.ACTIVITY must be set before this overload is used.
		Toast.makeText(ActivityController.ACTIVITY, info, Toast.LENGTH_SHORT).show();
	}

}
