package com.belnelia.app.carsharing;

import android.app.Activity;

import com.belnelia.app.carsharing.util.ActivityController;

/**
 * Keeps the open screens so that exit and log off can close them all; util.ActivityController
 * does the work.
 */
public class SysApplication {

    private static final SysApplication instance = new SysApplication();

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        ActivityController.addActivity(activity);
    }

    public void exitActivity() {
        ActivityController.finishAll();
    }
}
