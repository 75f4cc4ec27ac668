/*
 * Reads a user-profile reply. Its "results" field is a JSON string that is parsed a second time,
 * and its fields fill a UserInfo. For teachers and private car owners, getStaticTrip also parses
 * the "static_trip" string, reading the json_results field that parseJson sets. parseJson must
 * therefore run first on the same instance.
 */
package com.belnelia.app.carsharing.util;

import android.util.Log;

import com.belnelia.app.carsharing.custom.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtils {

     private   JSONObject json_results;
    public void parseJson(JSONObject jsonObject) throws JSONException {

        UserInfo userInfo = new UserInfo();

        // getString throws JSONException for any missing key, so one absent field aborts the whole
        // parse.
        String results = jsonObject.getString("results");
        Log.e("ParseJson", results);

        json_results = new JSONObject(results);

        userInfo.setUsername(json_results.getString("username"));
        userInfo.setNickname(json_results.getString("nickname"));
        userInfo.setRegister_time(json_results.getString("register_time"));
        userInfo.setContact_phone(json_results.getString("contact"));
        userInfo.setAvatar(json_results.getString("avatar"));
        userInfo.setGender(json_results.getString("gender"));


            //设置身份并判断是否有静态出行
        if (json_results.toString().contains("is_student")) {
            userInfo.setIs_student("学生");
        } else if (json_results.toString().contains("is_teacher")) {
            userInfo.setIs_teacher("老师");
            getStaticTrip();
        } else if (json_results.toString().contains("is_personal")) {
            userInfo.setIs_personal("私家车主");
            getStaticTrip();
        }
        //设置性别
        if (json_results.getString("gender").equals("1")) {
            userInfo.setGender("女");
        } else if (json_results.getString("gender").equals("0")) {
            userInfo.setGender("男");
        }
        Log.e("性别", json_results.getString("gender"));

    }
    public void getStaticTrip() throws JSONException {
        String static_trip =json_results.getString("static_trip");
        UserInfo userInfo = new UserInfo();


        JSONObject json_static_trip = new JSONObject(static_trip);
        Log.e("trip trip", json_static_trip.getString("phone"));

        userInfo.setPrice(json_static_trip.getString("price"));
        userInfo.setStart_point(json_static_trip.getString("start_point"));
        userInfo.setMiddle_points(json_static_trip.getString("middle_points"));
        userInfo.setEnd_point(json_static_trip.getString("end_point"));
        userInfo.setWeekly(WeekUtils.uploadToShowWeek(json_static_trip.getString("weekdays")));
        userInfo.setMytriptime(json_static_trip.getString("time"));


        //设置状态
        if (json_static_trip.getString("status").equals("0")){
            userInfo.setStatic_status("已上线");
        } else {
            userInfo.setStatic_status("已暂时取消");
        }
        Log.e("json_static", userInfo.getStart_point());

    }
}
