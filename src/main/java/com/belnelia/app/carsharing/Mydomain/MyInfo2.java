/*
 * Shows the user's profile and lets the user edit it; for accounts whose is_student value is "0",
 * it also edits a recurring trip made of a start point, an end point, up to five middle points,
 * weekdays, a time and a price. onCreate binds the views and fills them from UserInfo. The title's
 * right button checks the phone and the name, then sends the whole form to users/info after a
 * one-second delay. The online and offline buttons post to separate trip endpoints. The week and
 * time dialogs write into text views, and this activity, acting as a TextWatcher, re-checks after
 * each edit whether the trip is complete. Any successful save, the back key and the left title
 * button all return to MyInfo1.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;
import com.belnelia.app.carsharing.util.WeekUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher, so one set of callbacks serves all five trip fields
 * registered in initialTitle, and every edit re-runs the same completeness check.
 */
public class MyInfo2 extends BaseTitleActivity implements TextWatcher {
    private EditText editName, editPhone, editStart, editDtnt, editPrice;
    private EditText editMiddle1, editMiddle2, editMiddle3, editMiddle4, editMiddle5;
    /**
     * The five middle-point boxes in screen order; this order decides which box each
     * comma-separated part fills on load and the order in which parts are joined on save.
     */
    private EditText[] editTextMiddle;
    private TextView textCXweekly, textCXtime, textchuxinginfo, textRegister, textStaticStatus;
    private Button buttononline, buttonoffline;
    private LinearLayout llayoutchuxing;
    private String strMiddles = "";
    private RadioGroup radioGroup;
    private RadioButton radio_male, radio_female;
    private TimePickerDialog tpdialog = null;
    /**
     * userSex always holds "0" or "1". It starts from the stored gender and follows the radio
     * group; cookieMsgCode is read once in initial and sent as the Cookie header by both requests.
     */
    private String cookieMsgCode, userSex;
    private String initUserSex;
    /**
     * Created when the activity is constructed, so the delayed runnable it posts runs on the UI
     * thread and may touch views and the dialog.
     */
    private Handler handler = new Handler();

    private FrameLayout imgTitleLeft, imgTitleRight;
    /**
     * Copy of UserInfo's is_student value taken in myInfo; "0" keeps the trip section visible, and
     * any other value hides it.
     */
    private String idString;
    private String str_show_week = null;//显示的星期
    private String str_upload_week;//实际传值的星期
    /**
     * Last picked time as "HH:mm"; requests read textCXtime directly rather than this field.
     */
    private String time = null;
    private ProgressDialog progress;

    /**
     * Runs one second after showProgressAndChangeInfo. The progress dialog is dismissed as soon as the
     * request is queued, not when the server answers.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            changeUserInfo();
            progress.dismiss();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initial must run first: it binds the views that myInfo fills, and initialTitle reads
        // the gender into the radio buttons.
        initial();
        myInfo();
        // idString is only set inside myInfo, so this check must come after it; a value other than
        // "0" hides the trip section on start.
        if (!idString.equals("0")) {
            llayoutchuxing.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the layout before bindId so that findViewById finds the views, then caches the
     * session cookie and wires the title and listeners.
     */
    private void initial() {
        setContentView(R.layout.activity_my_info2);
        bindId();
        MainApplication mainApplication = (MainApplication) getApplication();
        cookieMsgCode = mainApplication.getCookie();

        initialTitle();
    }

    /**
     * Fills the common fields for every account, and loads the trip fields only when is_student is
     * "0".
     */
    private void myInfo() {
        UserInfo userInfo = new UserInfo();
        editName.setText(userInfo.getNickname());
        editPhone.setText(userInfo.getContact_phone());
        textRegister.setText(userInfo.getRegister_time());
        textStaticStatus.setText(userInfo.getStatic_status());
        idString = userInfo.getIs_student();
        // The is_student value is read again here instead of reusing idString, but both hold the
        // same value.
        if (userInfo.getIs_student().equals("0")) {
        try {
            editStart.setText(userInfo.getStart_point());
            editDtnt.setText(userInfo.getEnd_point());
            textCXweekly.setText(userInfo.getWeekly());
            textCXtime.setText(userInfo.getMytriptime());
            String str_middlepoints = userInfo.getMiddle_points();
            Log.e("MyInfo2", str_middlepoints);
            // Middle points are stored as one comma-joined string. For example, "A,B" fills the
            // first two middle boxes in order and leaves the rest as they are; parts beyond the
            // boxes are not shown.
            String[] strArr_middlepoints = str_middlepoints.split(",");
            Log.e("MyInfo2", "" + strArr_middlepoints.length);
            for (int i = 0; i < strArr_middlepoints.length && i < editTextMiddle.length; i++) {
                editTextMiddle[i].setText(strArr_middlepoints[i]);
            }

            editPrice.setText(userInfo.getPrice());
            Log.e("MyInfo2", "" + userInfo.getPrice());

        } catch (NullPointerException e) {
            // A NullPointerException from any step above stops the loading of the trip fields that
            // follow it; the error is swallowed, and those views keep their layout defaults.
            e.getMessage();
            }

        }


    }

    /**
     * Sets the title bar and wires every click and text listener; it also sets the starting
     * userSex, so it must run before any save.
     */
    private void initialTitle() {
        UserInfo userInfo = new UserInfo();
        titleFragment.setTitleName("我的信息");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setBackgroundResource(R.drawable.done);
        initUserSex = userInfo.getGender();
        // Any stored gender other than the male literal, including an empty one, checks the female
        // button and sets userSex to "1".
        if (initUserSex.equals("男")) {
            radio_male.setChecked(true);
            userSex = "0";
        } else {
            radio_female.setChecked(true);
            userSex = "1";
        }
        //线上设置：周显示及保存、时间
        textCXweekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWeekDialog();
            }
        });
        textCXtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTimePicker(textCXtime);
                // initTimePicker builds a new dialog on each click, so the picker always opens at
                // the current clock time, not at the time shown before.
                tpdialog.show();
            }
        });

        //获取性别
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only two buttons exist, so every id other than the male one counts as female,
                // which keeps userSex at "0" or "1".
                userSex = checkedId == R.id.radiobtn_myinfo2_male ? "0" : "1";
            }

        });
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving: edits made on this screen are not written to UserInfo or
                // to the server.
                startActivity(new Intent(MyInfo2.this, MyInfo1.class));
                finish();
            }
        });

        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches check the phone first and the name second, so an empty name with a
                // bad phone shows only the phone message; the trip fields are not validated before
                // saving.
                if (!idString.equals("0")) {
                    llayoutchuxing.setVisibility(View.GONE);
                    if (!StringUtil.isPhonenum(editPhone.getText().toString())) {
                        judgeMessage("请输入正确的手机号码");
                    } else {
                        if (editName.getText().toString().isEmpty()) {
                            judgeMessage("名字不能为空");
                        } else {
                            showProgressAndChangeInfo();
                        }
                    }

                } else {
                    if (!StringUtil.isPhonenum(editPhone.getText().toString())) {
                        judgeMessage("请输入正确的手机号码");
                    } else {
                        if (editName.getText().toString().isEmpty()) {
                            judgeMessage("名字不能为空");
                        } else {
                            showProgressAndChangeInfo();
                        }
                    }

                }

            }
        });
        // Only these five fields drive the validity label; edits to the middle points, the name or
        // the phone do not re-check it.
        editDtnt.addTextChangedListener(this);
        editStart.addTextChangedListener(this);
        textCXtime.addTextChangedListener(this);
        textCXweekly.addTextChangedListener(this);
        editPrice.addTextChangedListener(this);

    }

    //上线下线
    public void lineClick(View v) {
        // The clicked view's id picks the endpoint: the offline id posts to trip/static/offline/,
        // the online id posts to trip/static/online/, and any other id does nothing.
        String lineurl = null;
        switch (v.getId()) {
            case R.id.button_myinfo2_offline:
                lineurl = CommonPara.URL + "trip/static/offline/";
                postStaticLine(lineurl, "offline");
                break;
            case R.id.button_myinfo2_online:
                lineurl = CommonPara.URL + "trip/static/online/";
                postStaticLine(lineurl, "online");
                break;
        }

    }

    /**
     * POSTs to the given endpoint with the session cookie. The "online" tag decides both which
     * form fields are sent and what the success handler stores; the request goes through the
     * application's shared queue.
     */
    private void postStaticLine(String lineurl, final String strline) {
        RequestQueue reqQue_line = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest strReq_line = new StringRequest(Request.Method.POST, lineurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsoOb = new JSONObject(s);
                            Log.e("上下线", jsoOb.getString("message"));
                            UserInfo userInfo = new UserInfo();
                            // Only a body whose status is 200 changes the label and UserInfo. The
                            // JSON must hold "message" too, because it is logged before this
                            // check, and a missing key ends in the JSONException catch with
                            // nothing shown.
                            if (jsoOb.getInt("status") == 200) {
                                if (strline.equals("online")) {

                                    String str_Static_Status = "已上线";
                                    textStaticStatus.setText(str_Static_Status);
                                    userInfo.setStatic_status(str_Static_Status);
                                    StringUtil.judgeMessage(MyInfo2.this, str_Static_Status);
                                    userInfo.setWeekly(textCXweekly.getText().toString());
                                    userInfo.setMytriptime(textCXtime.getText().toString());
                                    userInfo.setPrice(editPrice.getText().toString());
                                    String stringMiddle = "";
                                    StringBuilder StrBufMiddle = new StringBuilder();
                                    StringBuilder StrBufMiddle1 = new StringBuilder();
                                    userInfo.setStart_point(editStart.getText().toString());
                                    userInfo.setEnd_point(editDtnt.getText().toString());
                                    // Keeps only the non-empty boxes, each followed by a comma,
                                    // then drops the last comma; boxes "A","","B","","" give
                                    // "A,B". If all are empty, setMiddle_points is not called, so
                                    // that UserInfo field is left as it was.
                                    if (editTextMiddle.length > 0) {
                                        for (int i = 0; i < editTextMiddle.length; i++) {
                                            if (!editTextMiddle[i].getText().toString().isEmpty()) {
                                                StrBufMiddle.append(editTextMiddle[i].getText().toString() + ",");

                                            } else {
                                                StrBufMiddle1.append("");
                                            }

                                        }
                                        if (StrBufMiddle.length() > 0) {
                                            stringMiddle = StrBufMiddle.toString();
                                            userInfo.setMiddle_points(stringMiddle.substring(0, stringMiddle.length() - 1));
                                        }
                                    }
                                } else {
                                    // Going offline stores only the status text; the trip fields
                                    // in UserInfo are left unchanged.
                                    String str_Static_Status = "已暂时取消";
                                    textStaticStatus.setText(str_Static_Status);
                                    userInfo.setStatic_status(str_Static_Status);
                                    StringUtil.judgeMessage(MyInfo2.this, str_Static_Status);

                                }

                            } else {
                                // A non-200 status shows the server's message and leaves the
                                // status label as it was.
                                StringUtil.judgeMessage(MyInfo2.this,jsoOb.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the cookie only when one is cached; with a null or empty cookie, Volley's
                // default headers are used.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Cookie", cookieMsgCode);
                    return headers;
                } else {
                    return super.getHeaders();
                }
            }

            // Offline sends an empty form. Online sends the trip as currently edited, even if it
            // was never saved through users/info.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                if (strline.equals("online")) {
                    map.put("time", textCXtime.getText().toString());
                    // The shown weekday text goes through WeekUtils.showToUploadWeek before
                    // sending, so the server never receives the raw "1..5" display form.
                    map.put("weekdays", WeekUtils.showToUploadWeek(textCXweekly.getText().toString()));
                    StringBuilder StrBufMiddle = new StringBuilder();
                    for (int i = 0; i < editTextMiddle.length; i++) {
                        if (!editTextMiddle[i].getText().toString().isEmpty()) {
                            StrBufMiddle.append(editTextMiddle[i].getText().toString() + ",");
                        }
                    }
                    // With no middle points filled, the key is still sent with an empty value
                    // rather than left out.
                    if (StrBufMiddle.toString().isEmpty()) {
                        map.put("middle_points", "");
                    } else {
                        String stringMiddle = StrBufMiddle.toString();
                        stringMiddle = stringMiddle.substring(0, stringMiddle.length() - 1);
                        map.put("middle_points", stringMiddle);
                    }

                    map.put("price", editPrice.getText().toString());
                    map.put("startpoint", editStart.getText().toString());
                    map.put("endpoint", editDtnt.getText().toString());

                }
                return map;
            }

        };
        reqQue_line.add(strReq_line);
    }

    /**
     * @param txt 初始化一个 TimePickerDialog 用于选择时间、提供一个 TextView 用于更新时间
     */
    private void initTimePicker(final TextView txt) {
        //回调绑定
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Pads to two digits, so 7 and 5 become "07:05", which keeps the time text in a
                // fixed HH:mm form.
                String hour;
                if (hourOfDay < 10) {
                    hour = "0" + String.valueOf(hourOfDay);
                } else {
                    hour = String.valueOf(hourOfDay);
                }

                String min;
                if (minute < 10) {
                    min = "0" + String.valueOf(minute);
                } else {
                    min = String.valueOf(minute);
                }
                txt.setText(hour + ":" + min);
                time = hour + ":" + min;
                // Setting the text fires the TextWatcher on textCXtime, so the validity label
                // updates as soon as a time is picked.
                tpdialog.dismiss();
            }

        };

        //设置默认时间值
        Calendar calendar = Calendar.getInstance(java.util.TimeZone.getDefault());
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The final true selects 24-hour mode, which matches the 0–23 hourOfDay that onTimeSet
        // formats.
        tpdialog = new TimePickerDialog(this, otsl, hourOfDay, minute, true);
    }


    /**
     * 初始化周的复选框
     * 将选取的星期显示在出行星期上
     */
    public void initWeekDialog() {
        // Builds a fresh dialog on each call, so the check boxes always start unchecked and do not
        // reflect the days already shown.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_week, null);
        final CheckBox check_week1 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week1);
        final CheckBox check_week2 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week2);
        final CheckBox check_week3 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week3);
        final CheckBox check_week4 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week4);
        final CheckBox check_week5 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week5);

        builder.setTitle("选择星期");
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //显示的值与实际保存的值
                StringBuilder sb_show_week = new StringBuilder();
                StringBuilder sb_upload_week = new StringBuilder();
                // Each box adds its display day and its upload day, one lower; checking boxes 1
                // and 3 gives show "1,3" and upload "0,2" once the trailing commas are dropped.
                if (check_week1.isChecked()) {
                    sb_show_week.append("1,");
                    sb_upload_week.append("0,");
                }
                if (check_week2.isChecked()) {
                    sb_show_week.append("2,");
                    sb_upload_week.append("1,");
                }
                if (check_week3.isChecked()) {
                    sb_show_week.append("3,");
                    sb_upload_week.append("2,");
                }
                if (check_week4.isChecked()) {
                    sb_show_week.append("4,");
                    sb_upload_week.append("3,");
                }
                if (check_week5.isChecked()) {
                    sb_show_week.append("5,");
                    sb_upload_week.append("4,");
                }
                // The trailing comma is trimmed only when at least one day is checked, so
                // substring never runs on an empty builder.
                if (!sb_show_week.toString().isEmpty()) {
                    str_show_week = sb_show_week.toString();
                    str_show_week = str_show_week.substring(0, str_show_week.length() - 1);
                    str_upload_week = sb_upload_week.toString();
                    str_upload_week = str_upload_week.substring(0, sb_upload_week.length() - 1);

                    textCXweekly.setText(str_show_week);
                }
                // Confirming with nothing checked clears the weekday text, which makes
                // judgeStaticLineInfo mark the trip invalid.
                if (sb_show_week.toString().isEmpty()) {
                    textCXweekly.setText("");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog cannot be closed with back or by touching outside it; only the two buttons
        // end it, and "取消" leaves the weekday text untouched.
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showProgressAndChangeInfo() {
        // A new dialog is stored in progress on each call; the runnable dismisses whichever one
        // was stored last.
        progress = new ProgressDialog(MyInfo2.this);
        progress.setTitle("系统提示");
        progress.setMessage("正在修改信息");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        progress.setCancelable(false);
        // The request is sent only after this one-second delay, and the runnable both sends it and
        // closes the dialog.
        handler.postDelayed(runnable, 1000);
    }

    //打印信息提示
    public void judgeMessage(String message) {
        // Shows a titled message with no buttons, so the user closes it with back or by touching
        // outside it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.show().show();
    }

    /**
     * 修改用户信息
     */
    private void changeUserInfo() {
        // POSTs the form to users/info. A response that parses as JSON updates UserInfo only when
        // its status is 200 and then always returns to MyInfo1; network errors show a toast and
        // keep this screen open.
        String userurl = CommonPara.URL + "users/info/";
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, userurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("修改信息", response);
                        try {
                            UserInfo userInfo = new UserInfo();
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getString("message");
                            // Gender is written back as one of the two literals that initialTitle
                            // compares against, so the next load picks the same radio button.
                            if (jsonObject.getInt("status") == 200) {
                                Log.e("得到性别", userSex);
                                if (userSex.equals("0")) {
                                    userInfo.setGender("男");
                                } else {
                                    userInfo.setGender("女");
                                }
                                // Accounts whose is_student is not "0" save only the nickname and
                                // phone locally, which matches the short form that getParams sends
                                // for them.
                                if (!userInfo.getIs_student().equals("0")) {
                                    userInfo.setNickname(editName.getText().toString());
                                    userInfo.setContact_phone(editPhone.getText().toString());
                                } else {
                                    //线路状态
                                    JSONObject resultsObject = new JSONObject(jsonObject.getString("results"));
                                    // The status text comes from the server's trip_status, not
                                    // from the online and offline buttons: "0" stores the online
                                    // text and any other value stores the cancelled text. A
                                    // missing "results" or "trip_status" throws JSONException and
                                    // skips the navigation below.
                                    String str_trip_status = resultsObject.getString("trip_status");
                                    if (str_trip_status.equals("0")) {
                                        userInfo.setStatic_status("已上线");
                                    } else {
                                        userInfo.setStatic_status("已暂时取消");
                                    }
                                    userInfo.setWeekly(textCXweekly.getText().toString());
                                    userInfo.setMytriptime(textCXtime.getText().toString());
                                    userInfo.setNickname(editName.getText().toString());
                                    userInfo.setContact_phone(editPhone.getText().toString());
                                    userInfo.setPrice(editPrice.getText().toString());
                                    String stringMiddle = "";
                                    StringBuilder StrBufMiddle = new StringBuilder();
                                    StringBuilder StrBufMiddle1 = new StringBuilder();
                                    userInfo.setStart_point(editStart.getText().toString());
                                    userInfo.setEnd_point(editDtnt.getText().toString());

                                    // Same join as in postStaticLine: non-empty boxes in order,
                                    // comma-separated, with the trailing comma removed, and no
                                    // update when all are empty.
                                    if (editTextMiddle.length > 0) {
                                        for (int i = 0; i < editTextMiddle.length; i++) {
                                            if (!editTextMiddle[i].getText().toString().isEmpty()) {
                                                StrBufMiddle.append(editTextMiddle[i].getText().toString() + ",");

                                            } else {
                                                StrBufMiddle1.append("");
                                            }

                                        }
                                        if (StrBufMiddle.length() > 0) {
                                            stringMiddle = StrBufMiddle.toString();
                                            userInfo.setMiddle_points(stringMiddle.substring(0, stringMiddle.length() - 1));
                                        }
                                    }
                                }
                            }
                            // Runs for any parsed response, including a non-200 status, so a
                            // rejected save still leaves this screen without showing the server
                            // message.
                            startActivity(new Intent(MyInfo2.this, MyInfo1.class));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError, NullPointerException {
                // The request fields depend on UserInfo, read at send time: a non-"0" is_student
                // sends is_student=1 with only the basic fields, while "0" sends either
                // is_teacher=1 or is_personal=1 together with the full trip.
                Map<String, String> map = new HashMap<>();
                UserInfo userInfo = new UserInfo();
                if (!userInfo.getIs_student().equals("0")) {
                    map.put("is_student", "1");
                    map.put("nickname", editName.getText().toString());
                    map.put("gender", userSex);
                    map.put("contact_phone", editPhone.getText().toString());
                } else {
                    // is_teacher not "0" picks is_teacher, and anything else picks is_personal, so
                    // exactly one role flag is sent in this branch.
                    if (!userInfo.getIs_teacher().equals("0")) {
                        map.put("is_teacher", "1");
                    } else {
                        map.put("is_personal", "1");
                    }
                    map.put("nickname", editName.getText().toString());
                    map.put("gender", userSex);
                    map.put("contact_phone", editPhone.getText().toString());
                    map.put("price", editPrice.getText().toString());
                    map.put("time", textCXtime.getText().toString());
                    map.put("weekdays", WeekUtils.showToUploadWeek(textCXweekly.getText().toString()));
                    StringBuilder StrBufMiddle = new StringBuilder();
                    for (int i = 0; i < editTextMiddle.length; i++) {
                        if (!editTextMiddle[i].getText().toString().isEmpty()) {
                            StrBufMiddle.append(editTextMiddle[i].getText().toString() + ",");
                        }
                    }
                    if (StrBufMiddle.toString().isEmpty()) {
                        map.put("middle_points", "");
                    } else {
                        String stringMiddle = StrBufMiddle.toString();
                        stringMiddle = stringMiddle.substring(0, stringMiddle.length() - 1);
                        map.put("middle_points", stringMiddle);
                    }
                    map.put("startpoint", editStart.getText().toString());
                    map.put("endpoint", editDtnt.getText().toString());
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Cookie", cookieMsgCode);
                    return headers;
                } else {
                    return super.getHeaders();
                }
            }

        };
        requestQueue.add(stringRequest);
    }

    //控件绑定
    private void bindId() {
        // Must run after setContentView; every other method uses these fields, and a view missing
        // from the layout would leave its field null.
        llayoutchuxing = (LinearLayout) findViewById(R.id.llayout_myinfo2_chuxing);
        textRegister = (TextView) findViewById(R.id.textRegister);
        textCXtime = (TextView) findViewById(R.id.text_myinfo2_CXtime);
        textCXweekly = (TextView) findViewById(R.id.text_myinfo2_CXweekly);
        textchuxinginfo = (TextView) findViewById(R.id.text_myinfo2_info);
        textStaticStatus = (TextView) findViewById(R.id.text_myinfo2_static_status);
        editPrice = (EditText) findViewById(R.id.edittext_myinfo2_price);
        buttononline = (Button) findViewById(R.id.button_myinfo2_online);
        buttonoffline = (Button) findViewById(R.id.button_myinfo2_offline);
        editStart = (EditText) findViewById(R.id.edittext_myinfo2_start);
        editDtnt = (EditText) findViewById(R.id.edittext_myinfo2_dtnt);

        editName = (EditText) findViewById(R.id.edittext_myinfo2_name);
        editPhone = (EditText) findViewById(R.id.edittext_myinfo2_phone);

        radioGroup = (RadioGroup) findViewById(R.id.radio_myinfo2_Group);
        radio_male = (RadioButton) findViewById(R.id.radiobtn_myinfo2_male);
        radio_female = (RadioButton) findViewById(R.id.radiobtn_myinfo2_famale);
        editMiddle1 = (EditText) findViewById(R.id.edittext_myinfo2_middle1);
        editMiddle2 = (EditText) findViewById(R.id.edittext_myinfo2_middle2);
        editMiddle3 = (EditText) findViewById(R.id.edittext_myinfo2_middle3);
        editMiddle4 = (EditText) findViewById(R.id.edittext_myinfo2_middle4);
        editMiddle5 = (EditText) findViewById(R.id.edittext_myinfo2_middle5);
        // The array holds the view references just found, so bindId must finish before myInfo
        // fills the boxes or any request reads them.
        editTextMiddle = new EditText[]{editMiddle1, editMiddle2, editMiddle3, editMiddle4, editMiddle5};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens MyInfo1 and finishes this screen, the same as the left title button, so back
        // does not simply pop to whatever screen came before.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MyInfo1.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在文本改变前调用
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the edit is applied, but the check reads the views directly, so the result
        // matches the state just before this change; afterTextChanged then re-checks with the new
        // text.
        judgeStaticLineInfo(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        judgeStaticLineInfo(s.toString());
    }

    /**
     * 判断填写的信息是否有效（静态线路：是否能上线）
     *
     * @param s
     */
    public void judgeStaticLineInfo(String s) {
        // The trip is valid only when start, end, weekdays and price are non-empty and the time no
        // longer shows the "选取时间" placeholder; for example, a picked "08:30" with an empty price
        // is still invalid.
        if (editStart.getText().toString().isEmpty() || editDtnt.getText().toString().isEmpty()
                || textCXtime.getText().toString().equals("选取时间") || textCXweekly.getText().toString().isEmpty()
                || editPrice.getText().toString().isEmpty()) {

            textchuxinginfo.setText("（此出行无效）");
            textchuxinginfo.setTextColor(Color.RED);
        } else {
            textchuxinginfo.setText("（此出行有效）");
            // The valid text is shown in a fixed teal colour, RGB 73, 204, 222, and the invalid
            // text in red.
            textchuxinginfo.setTextColor(Color.rgb(73, 204, 222));

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume", "onpostresume");
        // Checks the cached cookie each time the screen resumes; an empty cookie means no session,
        // so the app's launch activity is started with CLEAR_TOP, which removes this screen if
        // that activity is already in the task.
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        Log.e("我的cookmyinfo2", mainApplication.getCookie());
        if (mainApplication.getCookie().isEmpty()) {
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
