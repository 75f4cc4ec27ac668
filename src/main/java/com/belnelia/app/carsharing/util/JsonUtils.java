/*
 * Reads a login reply as JSON and returns a map with its integer "status" and its "Cookie" string.
 */
package com.belnelia.app.carsharing.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Map<String, Object> isLogin(String loginResponse){
        Map<String,Object> tempMap=new HashMap<String, Object>();

        // Both values are read before either is stored. Invalid JSON or a missing field therefore
        // returns an empty map after printing the stack trace.
        try {
            JSONObject loginObj=new JSONObject(loginResponse);
            int status=loginObj.getInt("status");
            String loginCookie=loginObj.getString("Cookie");
            tempMap.put("status",switchStatus(status));
            tempMap.put("Cookie",loginCookie);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempMap;
    }

    private static int switchStatus(int status){
        return status;
    }
}
