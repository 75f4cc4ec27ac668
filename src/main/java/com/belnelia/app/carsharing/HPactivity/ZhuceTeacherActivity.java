/*
 * Runs the teacher registration screen. It collects account and profile fields plus a daily route:
 * departure time, weekdays, start, destination, up to five middle points and price. It can ask for
 * an SMS code for the entered phone number. On confirm, everything is posted as form fields to
 * users/register/ through the application's Volley RequestQueue, with getCaptcha.cookie sent as
 * the Cookie header when it is not empty. The dialog, picker and radio callbacks store their
 * choices in fields or views (str_show_week, str_gender, textTime), and the submit path reads them
 * later. A reply whose "message" is "OK" opens DengluActivity and finishes this screen.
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
import com.belnelia.app.carsharing.SysApplication;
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

public class ZhuceTeacherActivity extends BaseTitleActivity {
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    private TextView textTime;
    private TextView textWeek;
    private TimePickerDialog tpdialog = null;

    private EditText edittextName;
    private EditText edittextPassw;
    private EditText edittextConfirm;
    private EditText edittextPhonenum;
    private EditText edittextUnvst;
    private EditText edittextSchool;
    private EditText edittextCaptcha;
    private RadioGroup radioGroup;
    private Button btnCaptcha;
    private Button btnConfirm;
    private ProgressDialog dialogReg;
    /**
     * Comma-separated weekday numbers 1 to 5 as shown to the user, e.g. "1,3,5". It stays "" until
     * the week dialog is confirmed with at least one box ticked, and it feeds the weekdays
     * parameter.
     */
    private String str_show_week="";
    /**
     * The same selection shifted down by one, e.g. "0,2,4" for "1,3,5". It stays null until the
     * week dialog first sets it.
     */
    private String str_upload_week;
    /**
     * "1" when the famale radio button is checked, else "0". The default "0" is sent if the group
     * is never touched.
     */
    private String str_gender="0";
    private EditText edittextStart;
    private EditText edittextDtnt;
    private LinearLayout llayoutMiddle;
    private LinearLayout llayoutMiddleclick;
    /**
     * Reset to "" in initial() and overwritten from getCaptcha.cookie on the worker thread before
     * each request. getHeaders decides on the Cookie header from it.
     */
    private String cookieMsgCode;
    /**
     * The five middle-point inputs in layout order. This order is the order of the joined
     * middle_points value.
     */
    private EditText[] editTextMiddle;
    private AlertDialog alertDialog;
    private EditText edittextMiddle1;
    private EditText edittextMiddle2;
    private EditText edittextMiddle3;
    private EditText edittextMiddle4;
    private EditText edittextMiddle5;
    private EditText edittextPrice;
    private LinearLayout forkName;
    private LinearLayout forkPassw;
    private LinearLayout forkConfirm;
    private LinearLayout forkPhonenum;
    private LinearLayout forkSchool;
    private LinearLayout forkUnvst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        initial();
    }

    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_zhuceteacher);
        bindId();
        // An empty value makes getHeaders fall back to Volley's default headers until a submit
        // copies the cookie in.
        cookieMsgCode="";
    }

    private void initialTitle() {
        titleFragment.setTitleName("注册");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    private void bindId() {
        textTime= (TextView)findViewById(R.id.text_zhuceteacher_time);
        textWeek =(TextView)findViewById(R.id.text_zhuceteacher_week);
        btnConfirm=(Button)findViewById(R.id.btn_zhuceteacher_confirm);
        btnCaptcha=(Button)findViewById(R.id.btn_zhuceteacher_captcha);
        llayoutMiddle=(LinearLayout)findViewById(R.id.llayout_zhuceteacher_middle);
        llayoutMiddleclick=(LinearLayout)findViewById(R.id.llayout_zhuceteacher_middleclick);
        edittextPrice=(EditText)findViewById(R.id.edittext_zhuceteacher_price);
        // The name, password, confirm, phone, university, school and captcha containers each hold
        // a child with the shared id R.id.edittext, so each lookup is scoped to its own container.
        edittextName=(EditText)findViewById(R.id.zhuceteacher_name).findViewById(R.id.edittext);
        edittextPassw=(EditText)findViewById(R.id.zhuceteacher_passw).findViewById(R.id.edittext);
        edittextConfirm=(EditText)findViewById(R.id.zhuceteacher_confirm).findViewById(R.id.edittext);
        edittextPhonenum=(EditText)findViewById(R.id.zhuceteacher_phonenum).findViewById(R.id.edittext);
        edittextUnvst=(EditText)findViewById(R.id.zhuceteacher_unvst).findViewById(R.id.edittext);
        edittextSchool=(EditText)findViewById(R.id.zhuceteacher_school).findViewById(R.id.edittext);
        edittextCaptcha=(EditText)findViewById(R.id.zhuceteacher_captcha).findViewById(R.id.edittext);
        radioGroup=(RadioGroup)findViewById(R.id.zhuceteacher_gender).findViewById(R.id.radio_Group);
        edittextStart=(EditText)findViewById(R.id.edittext_zhuceteacher_start);
        edittextDtnt=(EditText)findViewById(R.id.edittext_zhuceteacher_dtnt);
        edittextMiddle1=(EditText)findViewById(R.id.edittext_zhuceteacher_middle1);
        edittextMiddle2=(EditText)findViewById(R.id.edittext_zhuceteacher_middle2);
        edittextMiddle3=(EditText)findViewById(R.id.edittext_zhuceteacher_middle3);
        edittextMiddle4=(EditText)findViewById(R.id.edittext_zhuceteacher_middle4);
        edittextMiddle5=(EditText)findViewById(R.id.edittext_zhuceteacher_middle5);
        editTextMiddle=new EditText[]{edittextMiddle1,edittextMiddle2, edittextMiddle3, edittextMiddle4, edittextMiddle5};
        // Listeners are attached only after every view above is bound, because they dereference
        // these fields.
        setListener();
    }

    private void setListener() {
        btnCaptcha.setOnClickListener(captchaBtnListener);
        btnConfirm.setOnClickListener(confirmBtnListener);
        radioGroup.setOnCheckedChangeListener(genderChangeListener);
        llayoutMiddleclick.setOnClickListener(clickLayoutListener);
        textTimeClick();
        textWeekClick();
    }

    private void textWeekClick() {
        textWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWeekDialog();
            }
        });
    }
    /**
     * Shows a dialog that the back key and outside taps cannot dismiss, with five weekday
     * checkboxes. Only the confirm button changes state, and cancel leaves everything as it was.
     */
    public void initWeekDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view=getLayoutInflater().inflate(R.layout.dialog_week, null);
        final CheckBox check_week1=(CheckBox)view.findViewById(R.id.checkbox_ZCTdialog_week1);
        final CheckBox check_week2=(CheckBox)view.findViewById(R.id.checkbox_ZCTdialog_week2);
        final CheckBox check_week3=(CheckBox)view.findViewById(R.id.checkbox_ZCTdialog_week3);
        final CheckBox check_week4=(CheckBox)view.findViewById(R.id.checkbox_ZCTdialog_week4);
        final CheckBox check_week5=(CheckBox)view.findViewById(R.id.checkbox_ZCTdialog_week5);


        //设置对话框标题
        builder.setTitle("选择星期");
        builder.setView(view);
        builder.setCancelable(false);

        //添加Button,并且设置监听事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb_show_week=new StringBuilder();
                StringBuilder sb_upload_week=new StringBuilder();
                // Example: ticking boxes 2 and 4 builds "2,4," for display and "1,3," for upload.
                // After trimming, the label reads 星期：2,4.
                if(check_week1.isChecked()) {sb_show_week.append("1,");sb_upload_week.append("0,");}
                if(check_week2.isChecked()) {sb_show_week.append("2,");sb_upload_week.append("1,");}
                if(check_week3.isChecked()) {sb_show_week.append("3,");sb_upload_week.append("2,");}
                if(check_week4.isChecked()) {sb_show_week.append("4,");sb_upload_week.append("3,");}
                if(check_week5.isChecked()) {sb_show_week.append("5,");sb_upload_week.append("4,");}
                // With nothing ticked, the earlier selection and label are kept, so confirming an
                // empty dialog does not clear a previous choice.
                if(!sb_show_week.toString().isEmpty()){
                    str_show_week=sb_show_week.toString();
                    str_show_week=str_show_week.substring(0,str_show_week.length()-1);
                    str_upload_week=sb_upload_week.toString();
                    // Trimming by sb_upload_week's length is the same as trimming by
                    // str_upload_week's length, because the string was just built from it.
                    str_upload_week=str_upload_week.substring(0,sb_upload_week.length()-1);
                    textWeek.setText("星期："+str_show_week);}
                if(sb_show_week.toString().isEmpty()){

                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //创建对话框
        builder.create().show();
    }
    private void textTimeClick() {
        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh picker is built on each tap, starting at the current local time, and
                // replaces tpdialog before it is shown.
                initTimePicker(textTime);
                tpdialog.show();
            }
        });
    }

    private void initTimePicker(final TextView txt){
        //创建一个监听器
        TimePickerDialog.OnTimeSetListener otsl=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                 //将选择的时间显示到text上面
                String hour = "";
                // Hour and minute are zero-padded, so 7:05 is shown as "07:05". This text is later
                // sent unchanged as out_time.
                if (hourOfDay < 10) {
                    hour = "0"+String.valueOf(hourOfDay);
                } else {
                    hour = String.valueOf(hourOfDay);
                }
                String min = "";
                if (minute < 10) {
                    min = "0"+String.valueOf(minute);
                } else {
                    min = String.valueOf(minute);
                }
                txt.setText(hour+":"+min);
                // The dialog is dismissed explicitly after writing the text.
                tpdialog.dismiss();
            }
        };


        Calendar calendar=Calendar.getInstance(TimeZone.getDefault());
        int hourOfDay=calendar.get(Calendar.HOUR_OF_DAY);
        int minute =calendar.get(Calendar.MINUTE);
        //创建一个时间选择器对话框，最后一个布尔值是设置24小时制还是12小时制，true代表24小时
        tpdialog=new TimePickerDialog(this,otsl, hourOfDay, minute, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ZhuceActivity and finishes this screen, and the key event is still passed on
        // to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(this,ZhuceActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 性别单选框点击事件监听
     */
    private RadioGroup.OnCheckedChangeListener genderChangeListener=
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any other id, including -1 when the group is cleared, maps to "0".
                    str_gender=checkedId==R.id.radiobtn_famale?"1":"0";
                }
            };/**
     * 获取验证码按钮监听事件
     */
    private View.OnClickListener captchaBtnListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String phonenum=edittextPhonenum.getText().toString();
            // An invalid number only shows a message. No code is requested and the button stays
            // usable.
            if(!StringUtil.isPhonenum(phonenum)){
                StringUtil.judgeMessage(ZhuceTeacherActivity.this,"请输入正确的手机号码");
            }else
            {
                // Requesting the code and starting the countdown happen together. The button is
                // then disabled and recoloured until GetMsgHandler receives GETMSG_END.
                getCaptcha.getRealCaptcha(getApplicationContext(), phonenum);
                GetMsgThread getMsgThread=new GetMsgThread(GetMsgHandler);
                getMsgThread.start();
                btnCaptcha.setClickable(false);
                btnCaptcha.setBackgroundColor(Color.parseColor("#999999"));
            }
        }
    };

    //接收验证码线程发送到的消息
    private Handler GetMsgHandler=new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==CommonPara.GETMSG_BEGIN){
                // arg1 carries the remaining seconds, which are shown on the button during the
                // countdown.
                btnCaptcha.setText(msg.arg1+"秒后重新发送");
            }else if(msg.what==CommonPara.GETMSG_END){
                btnCaptcha.setText("点击获取验证码");
                btnCaptcha.setClickable(true);
                btnCaptcha.setBackgroundColor(Color.parseColor("#66ccff"));
            }
        }

    };
    /**
     * Toggles the middle-point inputs between GONE and VISIBLE. Hiding them does not clear them,
     * and their text is still sent on submit.
     */
    private View.OnClickListener clickLayoutListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(llayoutMiddle.getVisibility()==View.GONE){
                llayoutMiddle.setVisibility(View.VISIBLE);
            }else{
                llayoutMiddle.setVisibility(View.GONE);
            }

        }

    };/**
     * 注册按钮的监听事件
     */
    private View.OnClickListener confirmBtnListener=new View.OnClickListener(){

        // Its only job is to dismiss dialogReg. Both response listeners post to it rather than
        // touching the dialog themselves. It is created without a looper, so it binds to the
        // thread that constructs the activity.
        private  Handler handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                dialogReg.dismiss();
            }

        };

        @Override
        public void onClick(View v) {
            // Text fields are read into finals on the UI thread at click time. Price, gender,
            // weekdays and middle points are read later, in getParams.
            final String name=edittextName.getText().toString();
            final String passw=edittextPassw.getText().toString();
            final String passwconfirm=edittextConfirm.getText().toString();
            final String phonenum=edittextPhonenum.getText().toString();
            final String unvst=edittextUnvst.getText().toString();
            final String school=edittextSchool.getText().toString();
            final String captcha=edittextCaptcha.getText().toString();
            final String time=textTime.getText().toString();
            final String start=edittextStart.getText().toString();
            final String dtnt=edittextDtnt.getText().toString();
            // Nothing is shown or sent unless StringUtil.isBasicInfo returns true for these seven
            // values. Time, route, price and weekdays are not part of that check.
            Boolean islegalBasicInfo= StringUtil.isBasicInfo(
                    name,passw,passwconfirm,phonenum,unvst,school,captcha,ZhuceTeacherActivity.this);
            if(islegalBasicInfo){
                //用来显示注册进程对话框
                dialogReg=ProgressDialog.show(ZhuceTeacherActivity.this,
                        "系统提示","正在注册",false,false);
                // The request is built and queued on a separate thread, on the app's one
                // RequestQueue.
                Thread postData=new Thread(){

                    @Override
                    public void run() {
                        String url= CommonPara.URL+"users/register/";
                        // The cookie is copied on every submit, so a code requested after a failed
                        // attempt is picked up on the next try.
                        cookieMsgCode=getCaptcha.cookie;
                        RequestQueue mQueue= ((MainApplication) getApplication()).getRequestQueue();
                        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                                postSuccessListener, new Response.ErrorListener(){

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The progress dialog is closed first, then the error is logged
                                // and the user sees a generic network message.
                                handler.sendEmptyMessage(0);
                                Log.e("TAGzhuce", error.getMessage(), error);
                                StringUtil.judgeMessage(ZhuceTeacherActivity.this,"网络问题，请稍后注册");
                            }

                        }){
                            @Override
                            protected Map<String, String> getParams()
                                    throws AuthFailureError,NullPointerException{

                                    // Volley calls getParams when it builds the request body, so
                                    // the fields read here reflect their state at send time, not
                                    // at click time.
                                    Map<String,String> map=new HashMap<>();
                                    map.put("phone", phonenum);
                                    map.put("password", passw);
                                    // is_teacher is always "1" on this screen.
                                    map.put("is_teacher","1");
                                    map.put("verification", captcha);
                                    map.put("nickname",name);
                                    map.put("college",unvst);
                                    map.put("schoolOrCompany",school);
                                    map.put("gender",str_gender);
                                    // weekdays is derived from the display string through
                                    // WeekUtils, not from str_upload_week.
                                    map.put("weekdays",WeekUtils.showToUploadWeek(str_show_week));
                                    map.put("price",edittextPrice.getText().toString());
                                    map.put("out_time", time);
                                    map.put("startpoint", start);
                                    map.put("endpoint",dtnt);
                                    StringBuilder StrBufMiddle = new StringBuilder();
                                    // Empty inputs are skipped. Example: "A", "", "B", "", ""
                                    // gives "A,B," and, after trimming, "A,B". All five empty
                                    // gives "".
                                    for (int i = 0; i < editTextMiddle.length; i++) {
                                        if (!editTextMiddle[i].getText().toString().isEmpty()) {
                                            StrBufMiddle.append(editTextMiddle[i].getText().toString()+",");
                                        }
                                    }
                                    if(  StrBufMiddle.toString().isEmpty()){
                                        map.put("middle_points","");
                                    } else{
                                        String stringMiddle=StrBufMiddle.toString();
                                        stringMiddle=stringMiddle.substring(0,stringMiddle.length()-1);
                                        map.put("middle_points", stringMiddle);
                                    }

                                    return map;
                            }

                            @Override
                            public Map<String,String> getHeaders()
                                    throws AuthFailureError {
                                Map<String,String> map;
                                // A Cookie header is added only for a non-null, non-empty value.
                                // Otherwise the request keeps Volley's default headers.
                                if(cookieMsgCode!=null&&cookieMsgCode.length()>0){
                                    map=new HashMap<String,String>();
                                    map.put("Cookie",cookieMsgCode);
                                }else{
                                    map=super.getHeaders();
                                }
                                return map;
                            }
                        };
                        // The progress dialog stays until a reply or error arrives: the listeners
                        // close it and handle the outcome.
                        mQueue.add(stringRequest);
                    }

                };
                // The worker thread only builds and queues the request. Volley delivers the
                // listener callbacks on its own delivery thread.
                postData.start();
            }
        }

        // A field of the anonymous click listener, so it can reach that listener's handler and is
        // shared by every submit.
        private Response.Listener<String> postSuccessListener=
                new Response.Listener<String>(){

                    @Override
                    public void onResponse(String response) {
                        Log.e("register succeed", response);
                        // The dialog is closed before parsing, so it goes away whether or not the
                        // reply parses.
                        handler.sendEmptyMessage(0);
                        try {
                            JSONObject jsonRegisInfo=new JSONObject(response);
                            // A reply that is not JSON or has no "message" throws JSONException,
                            // which is caught and told to the user; the screen stays as it is.
                            String msg=jsonRegisInfo.getString("message");
                            // Only an exact, case-sensitive "OK" counts as success. Any other
                            // message text is shown to the user as it is.
                            if(msg.equals("OK")){
                                Intent intent=new Intent(getApplicationContext(),
                                        DengluActivity.class);
                                startActivity(intent);
                                finish();
                                // The toast uses the application context, so it still shows after
                                // this activity has finished.
                                ToastUtil.showToastInfo(getApplicationContext(), "注册成功");
                            }else{
                                StringUtil.judgeMessage(ZhuceTeacherActivity.this,msg);
                            }

                        } catch (JSONException e) {
                            StringUtil.judgeMessage(ZhuceTeacherActivity.this,"网络问题，请稍后注册");
                        }
                    }

                };
    };
}
