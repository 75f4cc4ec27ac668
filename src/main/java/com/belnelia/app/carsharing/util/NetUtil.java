/*
 * Lazily creates a Volley request queue and adds requests to it, optionally tagged so that
 * cancelRequest can cancel them as a group. Before each add, the queue is checked against
 * ActivityController.ACTIVITY.
 */
package com.belnelia.app.carsharing.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetUtil {
    private static Context context;
    private static RequestQueue requestQueue;


    public static void addRequest(Request request) {
        initRequestQueue();
        requestQueue.add(request);
    }
    public static void addRequest(Request request , Object tag) {
        request.setTag(tag);
        addRequest(request);
    }
    public static void init(Context context) {
        NetUtil.context = context;
    }
    public static void cancelRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }
    private static void initRequestQueue() {
        // The first add after init creates the queue from the init context. On later adds, if
        // context differs from ActivityController.ACTIVITY, the old queue is stopped and a new one
        // is built from ACTIVITY, which then becomes the context.
        if (context != null && requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        } else if (context != ActivityController.ACTIVITY) {
            context = ActivityController.ACTIVITY;
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(context);
        }
    }
}
