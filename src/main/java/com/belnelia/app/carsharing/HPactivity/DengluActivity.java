/*
 * Login screen. The login button checks the network, shows a spinner, and one second later POSTs
 * the username and password as form fields to users/login/. parseNetworkResponse copies the
 * response's Set-Cookie header into the static cookieMsgCode before onResponse runs. A success
 * status with non-empty results parses the JSON, writes the cookie and credentials to the
 * logininfo cache, stores the cookie in MainApplication and opens Tabholder. Other buttons open
 * registration and password reset. Two back presses within two seconds, or any destruction other
 * than a configuration change, end the process.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.util.ComParameter;
import com.belnelia.app.carsharing.util.LoginInfoUtils;
import com.belnelia.app.carsharing.util.ParseJsonUtils;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DengluActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Text that THandler shows for message code 1.
     */
    public static String MSG_LOGIN_SUCCESS = "登陆成功";

    private EditText edittextNum;
    private EditText edittextPassw;
    private Button btnDenglu;
    private Button btnZhuce;
    private Button btnForgetPassw;
    /**
     * This Handler is created with the activity on the UI thread, so the runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            userloginRequest();
            // The request is only queued and runs in the background, so the dialog closes about
            // one second after it appears, not when the response comes back.
            progress.dismiss();
        }
    };
    private ProgressDialog progress;

    /**
     * Shared static cookie. It is set to "" in initial(), so the first login request sends only
     * default headers. A later attempt in the same session sends back the Set-Cookie value
     * captured from the previous response.
     */
    public static String cookieMsgCode;
    public static ProgressDialog progressDialog;
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        MainApplication app = (MainApplication) getApplication();
        // Sets the application's login flag to 1 every time this screen is created.
        app.setLOGIN_FLAG(1);
        initial();

    }

    private void initial() {
        setContentView(R.layout.activity_denglu);
        bindId();
        titleFragment.setTitleName("拼客邦");

        cookieMsgCode = "";
    }




    private void bindId() {
        edittextNum = (EditText) findViewById(R.id.edittext_denglu_num);
        edittextPassw = (EditText) findViewById(R.id.edittext_denglu_passw);
        btnDenglu = (Button) findViewById(R.id.btn_denglu_denglu);
        btnZhuce = (Button) findViewById(R.id.btn_denglu_zhuce);
        btnForgetPassw = (Button) findViewById(R.id.btn_denglu_forgetpassw);

        setListener();
    }

    //按钮点击事件
    private View.OnClickListener dengluBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These values are read at click time. getParams reads the fields later, when Volley
            // builds the request body.
            username = edittextNum.getText().toString();
            password = edittextPassw.getText().toString();

            if (!isNetworkAvailable(DengluActivity.this)) {
                ToastUtil.showToastInfo("请检查你的网络连接");
                onRestart();
            } else {
                showProgressAndLogin();
            }
        }
    };

    //LOgin--------------------------------------------------------------------------------------
    public void showProgressAndLogin() {
        progress = new ProgressDialog(this);
        progress.setTitle("系统提示");
        progress.setMessage("正在登录");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        // The dialog is made non-cancelable, so back cannot close it before the delayed runnable
        // dismisses it.
        progress.setCancelable(false);
        // The login request goes out 1000 ms after the dialog is shown.
        handler.postDelayed(runnable, 1000);
    }

    private void userloginRequest() {

        String url = CommonPara.URL + "users/login/";
        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Login", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int login_status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            ParseJsonUtils parseJsonUtils = new ParseJsonUtils();
                            // Success needs the status to equal ComParameter.LOGIN_SUCCESS and
                            // results to be a non-empty string. An empty results string, or any
                            // exception from parsing or later steps, reports "账号异常".
                            if (login_status == ComParameter.LOGIN_SUCCESS) {
                                String results = jsonObject.getString("results");
                                if (results.isEmpty()) {
                                    StringUtil.judgeMessage(DengluActivity.this, "账号异常");
                                } else {
                                    // Parsing comes first. The cookie written to the cache is the
                                    // one parseNetworkResponse captured from this same response.
                                    parseJsonUtils.parseJson(jsonObject);
                                    writeLoginToCacheFile(cookieMsgCode, username, password);
                                    //Application里面记录Cookie状态
                                    MainApplication app = (MainApplication) DengluActivity.this.getApplication();
                                    app.setCookie(cookieMsgCode);
                                    //点击登陆成功出现的Toast
                                    ToastUtil.showToastInfo("登录成功");
                                    SysApplication.getInstance().addActivity(DengluActivity.this);
                                    Intent intent = new Intent(DengluActivity.this, Tabholder.class);
                                    startActivity(intent);
                                }
                            } else {
                                StringUtil.judgeMessage(DengluActivity.this, message);
                            }

                        } catch (Exception e) {
                            StringUtil.judgeMessage(DengluActivity.this, "账号异常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginError", error.getMessage() + "错误");
                // Errors are only reported to the user when the device is offline. Every other
                // Volley error is just logged.
                if (!isNetworkAvailable(DengluActivity.this)) {
                    StringUtil.judgeMessage(DengluActivity.this, "检查您的网络链接");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley sends these pairs URL-encoded as the request body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> mResponse = null;
                try {
                    //获取response中的cookie
                    cookieMsgCode = response.headers.get("Set-Cookie");
                    // The body is decoded as UTF-8 whatever charset the server declares. The cache
                    // entry comes from the response headers.
                    String parsedStr = new String(response.data, "UTF-8");
                    mResponse = Response.success(parsedStr, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unsupported encoding turns into a ParseError, which Volley sends to the
                    // error listener.
                    mResponse = Response.error(new ParseError(e));
                }
                return mResponse;
            }

            /**
             * 登陆的Post方法获取报头后得到cookie
             * 这样就可以获取后台session值来进行验证
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieMsgCode);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // When offline at send time nothing is queued, and only the dialog dismissal in the
        // runnable takes effect.
        if (isNetworkAvailable(this)) {
            mQueue.add(stringRequest);
        }
    }

    private void writeLoginToCacheFile(String cookie, String username, String password) {
        // Stores a fixed "login" state together with the cookie, the password and the username
        // under the name "logininfo" through LoginInfoUtils.
        LoginInfoUtils mLoginutils = new LoginInfoUtils("logininfo");
        HashMap<String, String> tempMap = new LinkedHashMap<>();
        // in the order that getDataAutoLogin reads them
        tempMap.put("loginstate", "login");
        tempMap.put("logincookie", cookie);
        tempMap.put("loginpassword", password);
        tempMap.put("loginusername", username);
        mLoginutils.writeCacheInfo(tempMap);
    }

    /**
     * The activity is held through a WeakReference so that queued messages do not keep it alive.
     * Message code 0 shows the ErrorMsg string from the bundle, code 1 shows MSG_LOGIN_SUCCESS,
     * and any other code is ignored.
     */
    private static class THandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public THandler(DengluActivity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any showing static progress dialog is closed before the tip is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            String errorMsg;
            int flag = msg.what;

            switch (flag) {
                case 0://登录失败
                    errorMsg = (String) msg.getData().getSerializable("ErrorMsg");
                    ((DengluActivity) mActivity.get()).showTip(errorMsg);
                    break;
                case 1://登录成功
                    ((DengluActivity) mActivity.get()).showTip(MSG_LOGIN_SUCCESS);

                    break;
                default:
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    private void showTip(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The login button has its own listener. Register and forgot-password share this activity's
     * onClick, which tells them apart by view id.
     */
    private void setListener() {
        btnDenglu.setOnClickListener(dengluBtnListener);
        btnZhuce.setOnClickListener(this);
        btnForgetPassw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.btn_denglu_zhuce:
                intent = new Intent(this, ZhuceActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_denglu_forgetpassw:
                intent = new Intent(this, ResetPassw.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Time of the last warning back press. It starts at 0, so the first press always warns.
     */
    public long temptime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms of the warning closes the tracked activities and kills
            // the process. A later press warns again.
            if ((System.currentTimeMillis() - temptime) > 2000) {
                ToastUtil.showToastInfo("再点击一次退出程序");
                temptime = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exitActivity();
                System.exit(0);
            }
            // Back is always consumed, so this screen is never finished by the default back
            // handling.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a turn of the screen recreates this screen and must not end the app
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }





}
