/*
 * Registers a car owner: the screen collects account details, departure weekdays and time, start
 * and destination, up to five middle stops and a price, requests an SMS code, then posts
 * everything to the server as one form. onCreate builds the title, inflates the layout, binds
 * views and attaches listeners, in that order. The listeners write shared state (str_show_week,
 * str_gender, cookieMsgCode), which is read later when the request body and headers are built.
 * Submitting validates the basic fields, shows a blocking progress dialog and enqueues a Volley
 * POST from a worker thread. The response listeners close the dialog and open the login screen
 * when the server answers "OK".
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.belnelia.app.carsharing.net.getCaptcha;
import com.belnelia.app.carsharing.thread.GetMsgThread;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;
import com.belnelia.app.carsharing.util.WeekUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

//车主注册
public class ZhuceCarowner extends BaseTitleActivity {
    private LinearLayout forkName, forkPassw, forkConfirm, forkPhonenum, forkRegion, forkCompany;  //各种输入框
    private Button btnConfirm, btnCaptcha;  //确认，验证码
    private EditText edittextName, edittextPassw, edittextConfirm, edittextPhonenum, edittextRegion, edittextCompany, edittextCaptcha;  //输入框
    private RadioGroup radioGroup;   //性别单选框
    private TextView textWeek, textTime; //星期，时间
    private TimePickerDialog tpdialog = null;  //时间选择
    /**
     * Route and price inputs; unlike the basic-info fields, none of these is checked before
     * submit, so empty values are sent as empty strings.
     */
    private EditText edittextPrice, edittextStart, edittextDtnt, edittextMiddle1, edittextMiddle2, edittextMiddle3, edittextMiddle4, edittextMiddle5;
    private LinearLayout llayoutMiddle;  //中间路线隐藏的layout
    private LinearLayout llayoutMiddleclick;  //中间路线点击的layout
    /**
     * Array order fixes the order of stops in middle_points: field 1 first, field 5 last.
     */
    private EditText[] editTextMiddle;  //中转点edittext
    /**
     * Comma-separated day numbers 1 to 5, set only when the week dialog is confirmed with at least
     * one box checked; it stays empty until then, and this is the value passed through WeekUtils
     * into the request.
     */
    private String str_show_week = "";  //显示时间
    /**
     * Zero-based twin of str_show_week (day 1 becomes 0), built in the same dialog handler; null
     * until the first confirmed selection.
     */
    private String str_upload_week;   //上传后台的时间
    /**
     * Starts as "0" and changes only when the radio group fires a change, so an untouched group
     * submits "0".
     */
    private String str_gender = "0";
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;

    /**
     * Cleared in initial and overwritten at submit time from getCaptcha.cookie; getHeaders only
     * sends it when it is non-empty.
     */
    private String cookieMsgCode; //验证码请求带回的cookie
    /**
     * Replaced on each submit and dismissed through the handler once Volley reports success or
     * failure.
     */
    private ProgressDialog dialogReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial();
    }

    /**
     * 初始化
     */
    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_zhucecarowner);
        bindId();
        // Starting empty makes getHeaders fall back to the default headers until a submit copies
        // the captcha cookie in.
        cookieMsgCode = "";
    }

    /**
     * 初始化title
     */
    private void initialTitle() {
        titleFragment.setTitleName("注册");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * 绑定id
     */
    private void bindId() {
        btnConfirm = (Button) findViewById(R.id.btn_zhucecar_confirm);
        btnCaptcha = (Button) findViewById(R.id.btn_zhucecar_captcha);
        textWeek = (TextView) findViewById(R.id.text_zhucecar_week);
        textTime = (TextView) findViewById(R.id.text_zhucecar_time);

        //价格金额和中转路线
        edittextPrice = (EditText) findViewById(R.id.edittext_zhucecarowner_price);
        llayoutMiddle = (LinearLayout) findViewById(R.id.llayout_zhucecar_middle);
        llayoutMiddleclick = (LinearLayout) findViewById(R.id.llayout_zhucecar_middleclick);

        //用户注册的基本信息
        edittextName = (EditText) findViewById(R.id.zhucecar_name).findViewById(R.id.edittext);
        edittextPassw = (EditText) findViewById(R.id.zhucecar_passsw).findViewById(R.id.edittext);
        edittextConfirm = (EditText) findViewById(R.id.zhucecar_confirm).findViewById(R.id.edittext);
        edittextPhonenum = (EditText) findViewById(R.id.zhucecar_phonenum).findViewById(R.id.edittext);
        edittextRegion = (EditText) findViewById(R.id.zhucecar_region).findViewById(R.id.edittext);
        edittextCompany = (EditText) findViewById(R.id.zhucecar_company).findViewById(R.id.edittext);
        edittextCaptcha = (EditText) findViewById(R.id.zhucecar_captcha).findViewById(R.id.edittext);
        radioGroup = (RadioGroup) findViewById(R.id.zhucecar_gender).findViewById(R.id.radio_Group);

        edittextStart = (EditText) findViewById(R.id.edittext_zhucecar_start);
        edittextDtnt = (EditText) findViewById(R.id.edittext_zhucecar_dtnt);
        edittextMiddle1 = (EditText) findViewById(R.id.edittext_zhucecar_middle1);
        edittextMiddle2 = (EditText) findViewById(R.id.edittext_zhucecar_middle2);
        edittextMiddle3 = (EditText) findViewById(R.id.edittext_zhucecar_middle3);
        edittextMiddle4 = (EditText) findViewById(R.id.edittext_zhucecar_middle4);
        edittextMiddle5 = (EditText) findViewById(R.id.edittext_zhucecar_middle5);
        editTextMiddle = new EditText[]{edittextMiddle1, edittextMiddle2, edittextMiddle3, edittextMiddle4, edittextMiddle5};
        // Listeners are attached only after every view field is bound, because they dereference
        // these fields when fired.
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        btnCaptcha.setOnClickListener(captchaBtnListener); //验证码
        btnConfirm.setOnClickListener(confirmBtnListener); //确认信息

        llayoutMiddleclick.setOnClickListener(clickLayoutListener); //中转地点的layout
        radioGroup.setOnCheckedChangeListener(genderChangeListener); //选择性别
        textTimeClick();  //选择时间
        textWeekClick();


    }


    //获取星期几
    private void textWeekClick() {

        textWeek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initWeekDialog();
            }
        });
    }

    /**
     * Reassigned each time the week dialog is built, so the OK handler always reads the boxes of
     * the dialog currently shown.
     */
    CheckBox check_week1;
    CheckBox check_week2;
    CheckBox check_week3;
    CheckBox check_week4;
    CheckBox check_week5;

    /**
     * Inflates a fresh view for every opening, so checked states are not kept in the views between
     * openings; only the confirmed strings carry over.
     */
    public void initWeekDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = this.getLayoutInflater().inflate(R.layout.dialog_week, null);
        check_week1 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week1);
        check_week2 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week2);
        check_week3 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week3);
        check_week4 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week4);
        check_week5 = (CheckBox) view.findViewById(R.id.checkbox_ZCTdialog_week5);

        builder.setTitle("选择星期");
        builder.setView(view);
        // Outside taps do not close the dialog, so it ends only through OK or Cancel.
        builder.setCancelable(false); //点对话框外部不会消失
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: with boxes 1 and 3 checked, the show builder gets "1,3," and the upload
                // builder "0,2,".
                StringBuilder sb_show_week = new StringBuilder();
                StringBuilder sb_upload_week = new StringBuilder();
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

                // The trailing comma is cut only when something was checked; substring(0, length -
                // 1) on an empty string would throw, and with nothing checked the previous
                // selection and label stay as they were.
                if (!sb_show_week.toString().isEmpty()) {
                    str_show_week = sb_show_week.toString();
                    str_show_week = str_show_week.substring(0, str_show_week.length() - 1);
                    str_upload_week = sb_upload_week.toString();
                    str_upload_week = str_upload_week.substring(0, sb_upload_week.length() - 1);
                    textWeek.setText("星期：" + str_show_week);
                }
                if (sb_show_week.toString().isEmpty()) {
                }

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    //获取时间
    private void textTimeClick() {

        textTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initTimePicker(textTime);
                // initTimePicker has to run first because it creates tpdialog; each tap builds a
                // new dialog preset to the current time.
                tpdialog.show();
            }
        });
    }

    //设置时间
    private void initTimePicker(final TextView txt) {
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour, min;
                // Pads to two digits: 9 hours 5 minutes becomes "09:05", which is what the label
                // shows and what out_time sends.
                if (hourOfDay < 10) {
                    hour = "0" + String.valueOf(hourOfDay);
                } else {
                    hour = String.valueOf(hourOfDay);
                }


                if (minute < 10) {
                    min = "0" + String.valueOf(minute);
                } else {
                    min = String.valueOf(minute);
                }
                txt.setText(hour + ":" + min);
                tpdialog.dismiss();

            }
        };
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        // true selects the 24-hour view, so hourOfDay arrives as 0 to 23 and needs no AM/PM
        // handling.
        tpdialog = new TimePickerDialog(this, otsl, currentHour, currentMinute,
                true);

    }

    /******************************************点击事件开始***********************************************************************/

    /**
     * 中间点layout点击监听
     */
    private View.OnClickListener clickLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only GONE counts as hidden; a VISIBLE or INVISIBLE panel is collapsed to GONE.
            if (llayoutMiddle.getVisibility() == View.GONE) {
                llayoutMiddle.setVisibility(View.VISIBLE);
            } else {
                llayoutMiddle.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 点击选择性别
     */
    private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other id, including -1 when the group is cleared, maps back to "0".
            str_gender = checkedId == R.id.radiobtn_famale ? "1" : "0";
        }
    };


    /**
     * 点击获取验证码
     */
    private View.OnClickListener captchaBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phonenum = edittextPhonenum.getText().toString();
            // The phone number is checked before anything is sent, so a bad number starts neither
            // the request nor the countdown.
            if (!StringUtil.isPhonenum(phonenum)) {
                StringUtil.judgeMessage(ZhuceCarowner.this, "请输入正确的手机号码");
            } else {
                getCaptcha.getRealCaptcha(getApplicationContext(), phonenum);  //获取验证码
                GetMsgThread getMsgThread = new GetMsgThread(GetMsgHandler);
                getMsgThread.start();
                // The button stays disabled and grey until the countdown thread sends GETMSG_END,
                // which blocks repeated code requests in that time.
                btnCaptcha.setClickable(false);
                btnCaptcha.setBackgroundColor(Color.parseColor("#999999"));
            }

        }
    };

    /**
     * Bound to the main looper so messages posted by GetMsgThread from its own thread change the
     * button on the UI thread.
     */
    private Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CommonPara.GETMSG_BEGIN) {
                // arg1 carries the seconds left, as sent by GetMsgThread.
                btnCaptcha.setText(msg.arg1 + "秒后重新发送");
            } else if (msg.what == CommonPara.GETMSG_END) {
                btnCaptcha.setText("点击获取验证码");
                btnCaptcha.setClickable(true);
                btnCaptcha.setBackgroundColor(Color.parseColor("#66ccff"));
            }

        }

        ;
    };

    /**
     * 确认注册
     */
    private View.OnClickListener confirmBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String name = edittextName.getText().toString();
            final String passw = edittextPassw.getText().toString();
            final String passwconfirm = edittextConfirm.getText().toString();
            final String phonenum = edittextPhonenum.getText().toString();
            final String region = edittextRegion.getText().toString();
            final String school = edittextCompany.getText().toString();
            final String captcha = edittextCaptcha.getText().toString();
            final String time = textTime.getText().toString();
            final String start = edittextStart.getText().toString();
            final String dtnt = edittextDtnt.getText().toString();


            // Only the seven basic fields are validated here; StringUtil.isBasicInfo is given the
            // activity as context.
            Boolean islegalBasicInfo = StringUtil.isBasicInfo(name, passw, passwconfirm, phonenum, region, school, captcha, ZhuceCarowner.this);
            if (islegalBasicInfo) {
                //发出注册信息，这是个网络请求，获取后台返回信息
                dialogReg = ProgressDialog.show(ZhuceCarowner.this, "系统提示", "正在注册", false, false);
                // The worker thread only builds and enqueues the request; Volley does the network
                // work on its own threads and delivers both listeners on the main thread.
                Thread postData = new Thread() {
                    public void run() {
                        String url = CommonPara.URL + "users/register/";
                        // Read at submit time so the cookie from the earlier captcha exchange goes
                        // with the register call, letting the server match the code to that
                        // session.
                        cookieMsgCode = getCaptcha.cookie; //获取验证码中传来的cookie


                        // Every submit goes through the app's one request queue.
                        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, postSuccessListener,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        handler.sendEmptyMessage(0);
                                        Log.e("TAGzhuce", error.getMessage(), error);
                                        StringUtil.judgeMessage(ZhuceCarowner.this, "网络问题，请稍后注册");
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Volley calls getParams when it encodes the body, so price,
                                // weekdays, gender and middle stops are read at that moment, while
                                // name, password and the other finals were captured at click time.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("phone", phonenum);
                                map.put("password", passw);
                                map.put("is_personal", "1");
                                map.put("verification", captcha);
                                map.put("nickname", name);
                                map.put("college", region);
                                map.put("schoolOrCompany", school);
                                map.put("weekdays", WeekUtils.showToUploadWeek(str_show_week));
                                map.put("gender", str_gender);
                                map.put("out_time", time);
                                map.put("startpoint", start);
                                map.put("endpoint", dtnt);
                                map.put("price", edittextPrice.getText().toString());

                                // Example: stops 1 "A" and 3 "B" with the rest empty give "A,B,",
                                // trimmed below to "A,B"; all empty gives "".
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

                                return map;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers;
                                // With a cookie present only the Cookie header is sent, replacing
                                // the defaults rather than merging with them.
                                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                                    headers = new HashMap<String, String>();
                                    headers.put("Cookie", cookieMsgCode);
                                } else {
                                    headers = super.getHeaders();
                                }
                                return headers;
                            }
                        };

                        // The progress dialog is closed when the server answers, by the listeners
                        // that handle the answer.
                        mQueue.add(stringRequest);

                    }
                };
                postData.start();


            }
        }

        // Created with no looper argument, so it posts to the thread that builds this listener
        // object, the one creating the activity's fields.
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialogReg.dismiss();
            }

        };
        private Response.Listener<String> postSuccessListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("register succeed", response);
                // The dialog is dismissed before parsing, so it closes whether the reply is OK, a
                // server message or unparseable.
                handler.sendEmptyMessage(0);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    // Any other "message" value is shown to the user as it stands; a reply with no
                    // "message" key throws JSONException and falls to the generic network notice.
                    if (msg.equals("OK")) {
                        Intent intent = new Intent(getApplicationContext(), DengluActivity.class);
                        startActivity(intent);
                        ZhuceCarowner.this.finish();
                        ToastUtil.showToastInfo(getApplicationContext(), "注册成功");
                    } else {
                        StringUtil.judgeMessage(
                                ZhuceCarowner.this, msg);
                    }
                } catch (JSONException e) {
                    StringUtil.judgeMessage(ZhuceCarowner.this, "网络问题，请稍后注册");
                }
            }
        };

    };


    /**
     * 点击手机键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ZhuceActivity and finishes this screen, so returning does not keep this form
        // on the back stack.
        if (keyCode == event.KEYCODE_BACK) {

            Intent intent = new Intent(this, ZhuceActivity.class);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

}
