/*
 * Runs a four-tab home screen whose tabs each host an embedded activity through a
 * LocalActivityManager, and keeps the session and the trip and activity counters up to date over
 * HTTP. onCreate copies the application's cookie into cookieMsgCode, builds the tabs and, when
 * online, fetches the counts. Each onPostResume either relaunches the app when the application
 * cookie is empty, or reads the cached credentials and posts a login; a successful login stores
 * the new cookie, rewrites the cache and refetches the counts. The count requests chain: the
 * instant-trip response calls getStatictrip, which adds the static trips and publishes the total
 * into MyDomain and UserInfo. Every request sends cookieMsgCode as its Cookie header, and the
 * login response overwrites it.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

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
import com.belnelia.app.carsharing.Mydomain.MyDomain;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.ComParameter;
import com.belnelia.app.carsharing.util.InfoUtils;
import com.belnelia.app.carsharing.util.LoginInfoUtils;
import com.belnelia.app.carsharing.util.ParseJsonUtils;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tabholder extends Activity {
    /**
     * Widget holding the tab indicators; assigned in inittabhost and read again by the tab-change
     * listener.
     */
    private TabWidget tabWidget;
    /**
     * Session cookie shared by all requests in this class: seeded from the application in onCreate
     * and replaced by the Set-Cookie header of each login response.
     */
    private String cookieMsgCode = "";
    private TabHost tabhost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else so that SysApplication.exitActivity can later finish
        // this screen along with the others.
        SysApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above the next call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabholder);
        MainApplication mainApplication = (MainApplication) getApplication();
        // Read before any request is queued, so the first count requests already carry the stored
        // session cookie.
        cookieMsgCode = mainApplication.getCookie();
        tabhost = (TabHost) findViewById(R.id.tabhost_tabholder);
        // The manager must exist and have received dispatchCreate before inittabhost, because tabs
        // whose content is an Intent need it through tabhost.setup(manager).
        manager = new LocalActivityManager(this, false);
        manager.dispatchCreate(savedInstanceState);
        inittabhost();
        if (isNetworkAvailable(this)) {
            getAllChuXing();
        }
    }

    private LocalActivityManager manager;
    /**
     * Activities shown in the tabs, in tab order; index i here pairs with icon i in
     * mImageViewArray, so both arrays must keep the same length and order.
     */
    private Class[] activities = new Class[]{Pinche.class, StartPin.class, CampusActitivityList.class, MyDomain.class};

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state; returns false when there is no ConnectivityManager, no network list, or no connected
     * entry.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            //如果仅仅是用来判断网络连接  则可以使用
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a single "installinfo" entry to its own cache file through LoginInfoUtils.
     */
    private void installInfo() {
        LoginInfoUtils installInfoUtils = new LoginInfoUtils("installinfo");
        HashMap<String, String> installMap = new HashMap<>();
        installMap.put("installinfo", "not first use");
        installInfoUtils.writeCacheInfo(installMap);
    }

    /**
     * Tab icons, one per entry in activities; its length drives the tab-building loop.
     */
    private int[] mImageViewArray = new int[]{
            R.drawable.tab_pinche, R.drawable.tab_startpin, R.drawable.tab_hdlist, R.drawable.tab_mydomain};

    /**
     * Builds one tab per icon, tagged "0" to "3", each showing the matching activity, then selects
     * the tab index kept in MainApplication.
     */
    private void inittabhost() {
        tabhost.setup();
        tabWidget = tabhost.getTabWidget();
        // The second setup call hands over the LocalActivityManager; without it, adding a tab
        // whose content is an Intent fails.
        tabhost.setup(manager);
        //定义用于切换的intent
        Intent intent;
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        // Index of the tab to restore; it must be between 0 and 3 to match one of the added tabs.
        int CURRENT_TAB = mainApplication.getCURRENT_TAB_FLAG();
        //添加tab
        for (int i = 0; i < mImageViewArray.length; i++) {
            intent = new Intent(this, activities[i]);
            //添加tab的内容,tag为下标,指示器为自定义的视图,内容为切换的intent
            tabhost.addTab(tabhost.newTabSpec(String.valueOf(i)).setIndicator(getTabItemView(i)).setContent(intent));
        }
        //切换到保存的当前tab
        tabhost.setCurrentTab(CURRENT_TAB);
        tabWidget.setCurrentTab(CURRENT_TAB);
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    tabWidget.getChildAt(i);

                    if (isNetworkAvailable(Tabholder.this)) {
                    }
                }
            }
        });
    }

    /**
     * 自动登录使用的用户名和密码
     */
    private String username;
    private String password;

    /**
     * Reads the "logininfo" cache and, when it is non-empty, extracts the saved username and
     * password by marker positions and starts a login with them. The cookie marker must come
     * before the password marker, which must come before the username marker; if one is absent,
     * indexOf returns -1 and substring throws.
     */
    private void getDataAutoLogin() {
        InfoUtils infoUtils = new InfoUtils();
        String userInfo = infoUtils.getInfoFromFile("logininfo");
        Log.e("得到的cookie", String.valueOf(userInfo.length()));
        if (!userInfo.isEmpty())//当存在一个以前登陆过得内容
        {
            int nameLength = "#loginusername*".length();//#loginusername*
            int cookieLength = "#logincookie*sessionid=".length();
            int passwordLength = "#loginpassword*".length();
            int loginstateLength = "loginstate*".length();
            Log.e("分别长度：", nameLength + "/" + passwordLength + "/" + loginstateLength + "/" + cookieLength + "");
            int nameIndex = userInfo.indexOf("#loginusername*");
            int cookieIndex = userInfo.indexOf("#logincookie*sessionid=");
            int passwordIndex = userInfo.indexOf("#loginpassword*");
            int loginstateIndex = userInfo.indexOf("loginstate*");
            Log.e("分别index：", nameIndex + "/" + passwordIndex + "/" + loginstateIndex + "/" + cookieIndex + "");
            Log.e("相加后的长度：", (nameIndex + nameLength) + "/" + (passwordIndex + passwordLength) + "/" + (loginstateIndex + loginstateLength) + "/" + (cookieIndex + cookieLength) + "");
            // Username runs from just after its marker to the end, dropping the last character;
            // for a string ending in "#loginusername*bob#" this gives "bob".
            String oldusername = userInfo.substring(nameIndex + nameLength, userInfo.length() - 1);
            String oldcookie = userInfo.substring(cookieIndex + cookieLength, passwordIndex);
            // Password is the text between its marker and the username marker; for
            // "#loginpassword*pw#loginusername*" that slice is "pw#", which the next check trims
            // to "pw".
            String oldpassword = userInfo.substring(passwordIndex + passwordLength, nameIndex);
            Log.e("之前的TabHandler登录信息", oldusername);
            if (oldpassword.contains("#"))
                oldpassword = oldpassword.substring(0, oldpassword.indexOf("#"));
            Log.e("之前 TabHandler 登录信息2222", oldusername);
            this.username = oldusername;
            this.password = oldpassword;//自定义的一个值并自动登录
            // Fields are set first because the login request reads username and password from them
            // when it builds its form parameters.
            userloginRequest();

        }
    }

    /**
     * Time of the last Back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    public long temptime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - temptime > 2000) {//如果两次按下的时间间隔大于2秒，则不退出
                ToastUtil.showToastInfo("再点击一次退出程序");
                temptime = System.currentTimeMillis();
            } else {
                // Finishes every activity registered with SysApplication, then this one, then ends
                // the process.
                SysApplication.getInstance().exitActivity();
                finish();
                System.exit(0);
            }
            // Back is always consumed here; other keys fall through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化按钮布局
     */
    private View getTabItemView(int index) {
        View viewTab = getLayoutInflater().inflate(R.layout.tabitem_tabholder, null);
        ImageView img = (ImageView) viewTab.findViewById(R.id.img_tabholder_tab);
        img.setImageResource(mImageViewArray[index]);
        return viewTab;
    }

    /**
     * Static, so it is shared by every instance; it holds the size of the last static-trip result
     * list, empty entries included.
     */
    public static int int_myguding_num = 0;

    /**
     * Posts the cached username and password as form fields to users/login/. On a status equal to
     * LOGIN_SUCCESS it parses the reply, stores the cookie in the application, rewrites the login
     * cache and refreshes the counts; any other status shows the server message.
     */
    private void userloginRequest() {
        String url = CommonPara.URL + "users/login/";
        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Login", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int login_status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            String results = jsonObject.getString("results");
                            JSONObject resultsObject = new JSONObject(results);
                            // Read before the status check, so a reply without a results object
                            // containing a username goes to the catch and shows the generic
                            // auto-login failure toast rather than the server message.
                            final String username = resultsObject.getString("username");
                            if (login_status == ComParameter.LOGIN_SUCCESS) {
                                ParseJsonUtils jsonUtils = new ParseJsonUtils();
                                jsonUtils.parseJson(jsonObject);
                                MainApplication mainApplication = (MainApplication) getApplication();
                                // cookieMsgCode has already been replaced in parseNetworkResponse,
                                // so this stores the cookie from this login reply, not the one
                                // read in onCreate.
                                mainApplication.setCookie(cookieMsgCode);
                                writeLoginToCacheFile(cookieMsgCode, username, password);
                                //得到所有行程和活动的总和
                                getAllChuXing();

                            } else {
                                ToastUtil.showToastInfo(message);
                            }
                        } catch (Exception e1) {
                            ToastUtil.showToastInfo("自动登录失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Evaluated when Volley builds the body, so it uses the field values set by
                // getDataAutoLogin.
                map.put("username", username);
                map.put("password", password);
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                try {
                    Map<String, String> responseHeaders = response.headers;
                    // Captures the session cookie from the login reply before the listener runs;
                    // later requests send it through getHeaders.
                    cookieMsgCode = responseHeaders.get("Set-Cookie");
                    // The body is decoded as UTF-8 whatever the response charset says; an encoding
                    // failure becomes a ParseError delivered to the error listener.
                    String dataString = new String(response.data, "UTF-8");
                    //返回一个Response<String>对像。
                    return Response.success(dataString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // Sends the Cookie header only when a non-empty cookie is held; otherwise it keeps
                // Volley's default headers.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieMsgCode);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * Queues two GET requests on the shared queue: trip/user/ for instant trips and activity/user/
     * for the user's activities. They complete in any order; the trip reply triggers
     * getStatictrip, while the activity reply publishes its own count.
     */
    private void getAllChuXing() {
        String url = CommonPara.URL + "trip/user/";
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e("所有活动", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            // Only status 200 updates anything; a different status or malformed
                            // JSON leaves the counters as they were, with the JSON error printed.
                            if (status == 200) {//立即出行的总和分为活动和即时出行
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                Log.e("JSONArray", jsonArray.length() + "");
                                // Passes the instant-trip count on so it can be added to the
                                // static-trip count once that reply arrives.
                                getStatictrip(jsonArray.length());
                                Log.e("得到即时出行的个数jsTA", "" + jsonArray.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginError", error.getMessage(), error);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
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
        //活动的请求
        String myactivityurl = CommonPara.URL + "activity/user/";
        StringRequest stringRequestactivity = new StringRequest(Request.Method.GET, myactivityurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("所有活动", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                Log.e("JSONArray", jsonArray.length() + "");
                                //设置我的活动的值
                                UserInfo.setMyhuodongnum("(" + jsonArray.length() + ")");
                                Log.e("得到活动的个数TA", UserInfo.getMyhuodongnum());
                                MyDomain.str_myhuodongnum = "(" + jsonArray.length() + ")";

                                Log.e("我的活动1111", UserInfo.getMyhuodongnum());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginError", error.getMessage(), error);
            }
        }) {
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
        requestQueue.add(stringRequest);
        requestQueue.add(stringRequestactivity);

    }

    /**
     * 获取固定出行的个数并与即时出行的个数相加
     */
    private void getStatictrip(final int int_myjishi_num) {

        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        String mygudingurl = CommonPara.URL + "trip/user/static/";
        StringRequest stringRequestguding = new StringRequest(Request.Method.GET, mygudingurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("所有活动", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                UserInfo userInfo = new UserInfo();
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                Log.e("JSONArray", jsonArray.length() + "");
                                int j = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Empty JSON objects in the list are not counted as trips.
                                    if (jsonArray.getJSONObject(i).length() != 0)
                                        j++;
                                }
                                int int_num = j + int_myjishi_num;
                                int_myguding_num = jsonArray.length();
                                Log.e("得到即时出行的个数Static", j + "//>" + jsonArray.length() + "///" + int_num);
                                MyDomain.str_mychuxingnum = "(" + int_num + ")";

                                //设置我的出行的值
                                userInfo.setMychuxingnum("(" + int_num + ")");
                                Log.e("jis", int_myguding_num + "::" + int_myjishi_num + "::" + userInfo.getMychuxingnum());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginError", error.getMessage(), error);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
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
        requestQueue.add(stringRequestguding);
    }


    /**
     * Saves the login state, cookie, password and username to the "logininfo" cache, the same file
     * getDataAutoLogin reads.
     */
    private void writeLoginToCacheFile(String cookie, String username, String password) {
        LoginInfoUtils loginInfoUtils = new LoginInfoUtils("logininfo");
        HashMap<String, String> tempMap = new LinkedHashMap<>();
        // in the order that getDataAutoLogin reads them
        tempMap.put("loginstate", "login");
        tempMap.put("logincookie", cookie);
        tempMap.put("loginpassword", password);
        tempMap.put("loginusername", username);
        loginInfoUtils.writeCacheInfo(tempMap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("Tonstart", "onstart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Tresume", "resume");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume", "onpostresume");
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        // An empty application cookie means no session; the app's launch intent is started with
        // FLAG_ACTIVITY_CLEAR_TOP instead of attempting an auto-login. getCookie must not return
        // null here.
        if (mainApplication.getCookie().isEmpty()) {
            Intent i = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        } else {
            if (isNetworkAvailable(this)) {
                // Only attempted when a network is connected; otherwise the user gets a toast
                // asking them to check the connection.
                getDataAutoLogin();
            } else {
                ToastUtil.showToastInfo("请检查你的网络连接");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("Tonstop", "onstop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Tonpause", "onpause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("ToRestart", "Tonrestart");
    }
}
