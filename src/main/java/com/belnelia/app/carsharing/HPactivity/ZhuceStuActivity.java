/*
 * Registers a student account, and it has two flows that share the activity's fields. The captcha
 * button checks the phone number and calls getCaptcha.getRealCaptcha. It then starts a
 * GetMsgThread, whose messages reach GetMsgHandler and drive a countdown on the button. The
 * confirm button validates all inputs through StringUtil.isBasicInfo and shows a blocking progress
 * dialog. On a worker thread it then queues a Volley POST with the form values and the cookie left
 * in getCaptcha.cookie. The Volley listeners close the dialog, read the JSON "message" and, on
 * "OK", open DengluActivity.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuceStuActivity extends BaseTitleActivity {

    private LinearLayout forkName, forkPassw, forkConfirm, forkPhonenum,
                        forkUnvst, forkSchool;
    private Button btnCaptcha, btnConfirm;
    private EditText edittextName, edittextPassw, edittextConfirm, edittextPhonenum,
                        edittextUnvst, edittextSchool, edittextCaptcha;
    private RadioGroup radioGroup;
    /**
     * Sent as the gender parameter and read when the request is built, so the latest radio choice
     * wins. It stays "0" if the user never touches the group.
     */
    private String str_gender = "0";

    private ProgressDialog dialogReg;
    /**
     * Filled from getCaptcha.cookie just before each register post. When non-empty it becomes the
     * request's Cookie header.
     */
    private String cookieMsgCode;

    private FrameLayout imgTitleLeft, imgTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with SysApplication before any view setup.
        SysApplication.getInstance().addActivity(this);
        initial();
    }

    /**
     * setContentView must run before bindId, or every findViewById there returns null.
     * cookieMsgCode starts empty, so getHeaders falls back to the defaults until a post copies a
     * cookie.
     */
    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_zhucestu);
        bindId();
        cookieMsgCode = "";
    }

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
     * Each input row is an included layout that reuses the inner ids edittext and radio_Group. The
     * outer row id is looked up first, so each field comes from its own row rather than the first
     * match in the window.
     */
    private void bindId() {
        btnConfirm = (Button) findViewById(R.id.btn_zhucestu_confirm);
        btnCaptcha = (Button) findViewById(R.id.btn_zhucestu_captcha);

        edittextName = (EditText) findViewById(R.id.zhucestu_name)
                .findViewById(R.id.edittext);
        edittextPassw = (EditText) findViewById(R.id.zhucestu_passw)
                .findViewById(R.id.edittext);
        edittextConfirm = (EditText) findViewById(R.id.zhucestu_confirm)
                .findViewById(R.id.edittext);
        edittextPhonenum = (EditText) findViewById(R.id.zhucestu_phonenum)
                .findViewById(R.id.edittext);
        edittextUnvst = (EditText) findViewById(R.id.zhucestu_unvst)
                .findViewById(R.id.edittext);
        edittextSchool = (EditText) findViewById(R.id.zhucestu_school)
                .findViewById(R.id.edittext);
        edittextCaptcha = (EditText) findViewById(R.id.zhucestu_captcha)
                .findViewById(R.id.edittext);
        radioGroup = (RadioGroup) findViewById(R.id.zhucestu_gender)
                .findViewById(R.id.radio_Group);

        btnConfirm.setOnClickListener(confirmBtnListener);
        btnCaptcha.setOnClickListener(captchaBtnListener);
        radioGroup.setOnCheckedChangeListener(genderChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every id other than radiobtn_famale maps to "0", including -1 when the group is
            // cleared.
            str_gender = (checkedId == R.id.radiobtn_famale) ? "1" : "0";
        }
    };

    private View.OnClickListener captchaBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String phonenum = edittextPhonenum.getText().toString();
            // An invalid number only shows a message: no code is requested and the button stays
            // clickable.
            if (!StringUtil.isPhonenum(phonenum)) {
                StringUtil.judgeMessage(ZhuceStuActivity.this, "请输入正确的手机号码");
            } else {
                getCaptcha.getRealCaptcha(getApplicationContext(), phonenum);

                // The thread reports through GetMsgHandler, and only that handler's GETMSG_END
                // branch unlocks the button again.
                GetMsgThread getMsgThread = new GetMsgThread(GetMsgHandler);

                getMsgThread.start();

                // The button is disabled and greyed so a second code can't be requested while the
                // countdown runs.
                btnCaptcha.setClickable(false);
                btnCaptcha.setBackgroundColor(Color.parseColor("#999999"));
            }
        }
    };

    /**
     * The handler is bound to the main looper, so messages posted from GetMsgThread update the
     * button on the UI thread. arg1 carries the seconds left, e.g. arg1 = 30 shows "30" followed
     * by the resend suffix.
     */
    private Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CommonPara.GETMSG_BEGIN ) {
                String s = msg.arg1 + "秒后重新发送";
                btnCaptcha.setText(s);
            } else if (msg.what == CommonPara.GETMSG_END) {
                btnCaptcha.setText("点击获取验证码");
                btnCaptcha.setClickable(true);
                btnCaptcha.setBackgroundColor(Color.parseColor("#66ccff"));
            }
        }
    };

    private View.OnClickListener confirmBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final String name = edittextName.getText().toString();
            final String passw = edittextPassw.getText().toString();
            final String passwconfirm = edittextConfirm.getText().toString();
            final String phonenum = edittextPhonenum.getText().toString();
            final String unvst = edittextUnvst.getText().toString();
            final String school = edittextSchool.getText().toString();
            final String captcha = edittextCaptcha.getText().toString();

            // The activity is passed in as the context. When the check fails, nothing is posted
            // and no dialog appears.
            Boolean islegalInfo =
                    StringUtil.isBasicInfo(name, passw, passwconfirm, phonenum, unvst, school, captcha, ZhuceStuActivity.this);

            if (islegalInfo) {

                // The dialog is created non-cancelable, so only the handler's dismiss, reached
                // from either Volley listener, closes it.
                dialogReg = ProgressDialog.show(ZhuceStuActivity.this, "系统提示", "正在注册", false, false);
                Thread postData = new Thread() {
                    @Override
                    public void run() {
                        String url = CommonPara.URL + "users/register/";

                        // The cookie saved by the captcha request is read at send time, so a code
                        // requested after this click is not included.
                        cookieMsgCode = getCaptcha.cookie;

                        // Volley performs the network call off this thread and delivers both
                        // listeners on the main thread.
                        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();

                        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, postSuccessListener,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The dialog is closed first, then the error is logged and
                                        // a retry message is shown.
                                        handler.sendEmptyMessage(0);
                                        Log.e("zhuceError", error.getMessage(), error);
                                        StringUtil.judgeMessage(ZhuceStuActivity.this, "网络问题，请稍后注册");
                                    }
                                })
                        {
                            @Override
                            protected Map<String,String> getParams()
                                    throws AuthFailureError {
                                // These become the form-encoded POST body. is_student is always
                                // "1" on this screen.
                                Map<String,String> map=new HashMap<>();
                                map.put("phone", phonenum);
                                map.put("password", passw);
                                map.put("is_student", "1");
                                map.put("verification", captcha);
                                map.put("nickname", name);
                                map.put("college", unvst);
                                map.put("schoolOrCompany", school);
                                map.put("gender", str_gender);
                                return map;
                            }
                            //这里重写了getHeaders这个方法，来手动给请求添加请求头
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers;

                                // A null or empty cookie falls back to Volley's default headers
                                // instead of sending an empty Cookie header.
                                if(cookieMsgCode != null && cookieMsgCode.length() > 0){

                                    headers = new HashMap<String, String>();
                                    headers.put("Cookie", cookieMsgCode);
                                }else{
                                    headers = super.getHeaders();
                                }

                                return headers;
                            }
                        };

                        // The progress dialog stays until the server has replied: the Volley
                        // listeners close it and give the feedback.
                        mQueue.add(stringRequest);
                    }
                };
                postData.start();
            }
        }

        // This is the single place the progress dialog is dismissed. Both response paths message
        // it with what = 0, which is ignored.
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
                // The dialog closes before parsing, so it disappears even when the JSON is
                // malformed.
                handler.sendEmptyMessage(0);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");

                    // Any value other than "OK" is treated as a server error text and shown to the
                    // user as is.
                    if (msg.equals("OK")) {
                        Intent intent = new Intent(getApplicationContext(), DengluActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack after the login screen
                        // opens. The toast uses the application context, so it still shows after
                        // the finish.
                        finish();

                        String info = "注册成功";
                        ToastUtil.showToastInfo(getApplicationContext(), info);
                    } else {
                        StringUtil.judgeMessage(ZhuceStuActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // This is reached when the body is not JSON or has no "message" key.
                    StringUtil.judgeMessage(ZhuceStuActivity.this, "网络问题，请稍后注册");
                }
            }
        };
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens ZhuceActivity and finishes this screen before the default key handling
            // runs.
            startActivity(new Intent(ZhuceStuActivity.this, ZhuceActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
