/*
 * Keeps a static list of activities that callers register and unregister, so finishAll can finish
 * every registered one in one call. ACTIVITY holds a context that NetUtil compares against and
 * uses when rebuilding its request queue.
 */
package com.belnelia.app.carsharing.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityController {
    public static final List<Activity> activities = new ArrayList<Activity>();

   public static Context ACTIVITY;
    public ActivityController() {

    }


    /**
     * 销毁指定Activity
     */
    public static void finishActivity(Activity activity) {
        try {
            if (null != activity) {
                // Activities already finishing are skipped, and any exception from finish is
                // swallowed so one failure does not stop the loop in finishAll.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 销毁所有Activity
     */
    public static void finishAll() {
        // Finished activities stay in the list; only removeActivity takes them out.
        for (Activity activity : activities) {
            finishActivity(activity);
        }
    }
    public static void addActivity(Activity activity){
        activities.add(activity);
    }
    public static void removeActivity(Activity activity){
        activities.remove(activity);
    }
}
