/*
 * Requests a verification code for a phone number with a GET on the application's shared Volley
 * queue. It keeps the reply's Set-Cookie header in a static field so other code can read it later.
 * The reply body is decoded as UTF-8 and then only logged, and errors are only logged.
 */
package com.belnelia.app.carsharing.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.MainApplication;

import java.io.UnsupportedEncodingException;

public class getCaptcha {
    /**
     * Written on Volley's network thread inside parseNetworkResponse. It stays null until the
     * first reply, is replaced by each later reply, and becomes null when a reply carries no
     * Set-Cookie header.
     */
    public static String cookie;

    public static Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e("getCaptcha succeed", response);
        }
    };


    public static void getRealCaptcha(Context mcontext, String phonenum) {


        String url = CommonPara.URL + "users/verification/?phone=" + phonenum;

        // The cast requires the application object to be a MainApplication; any other Application
        // class throws ClassCastException here.
        RequestQueue mQueue = ((MainApplication) mcontext.getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("TAG", volleyError.getMessage(), volleyError);


            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {

                    cookie = response.headers.get("Set-Cookie");

                    parsed = new String(response.data, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));

                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };


        mQueue.add(stringRequest);


    }

}
