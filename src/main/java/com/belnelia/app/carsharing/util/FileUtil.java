package com.belnelia.app.carsharing.util;

import android.content.Context;

import java.io.File;

/**
 * The app's private files, such as the saved login; MainApplication gives it its context.
 */
public class FileUtil {
    private static Context context;

    public static void init(Context context) {
        FileUtil.context = context.getApplicationContext();
    }

    /**
     * The app's file of that name; it may not exist yet.
     */
    public static File openCacheFile(String name) {
        return new File(context.getFilesDir(), name);
    }
}
