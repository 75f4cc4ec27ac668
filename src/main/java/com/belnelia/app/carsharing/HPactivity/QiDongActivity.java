/*
 * Launch screen of the app. It shows a full-screen welcome image for three seconds, then checks a
 * stored install marker to tell a first launch from a later one. On a first launch it builds a
 * three-page swipe guide with dot indicators and opens the login screen once the third page is
 * selected. On later launches it reads saved credentials from a cache file and logs in in the
 * background: parseNetworkResponse captures the server's cookie, and onResponse saves it to the
 * application and the cache before opening the tabbed main screen. Every failure path opens
 * DengluActivity and finishes this activity.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.belnelia.app.carsharing.base.BaseActivity;
import com.belnelia.app.carsharing.util.ComParameter;
import com.belnelia.app.carsharing.util.InfoUtils;
import com.belnelia.app.carsharing.util.LoginInfoUtils;
import com.belnelia.app.carsharing.util.ParseJsonUtils;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class QiDongActivity extends BaseActivity {
    private ViewPager viewPager;
    private ViewGroup ll_ViewGroup;
    /**
     * Sets the page count and the number of dots. tips and img_imageView are sized from it, so all
     * three arrays stay the same length.
     */
    private int[] imageIdArray;
    private ImageView[] tips;
    private ImageView[] img_imageView;
    /**
     * getDataAutoLogin fills these from the cache file and getParams reads them when Volley builds
     * the login body, so they must be set before userloginRequest runs.
     */
    private String username,password;
    /**
     * Starts empty, so the first login attempt sends no Cookie header. parseNetworkResponse
     * overwrites it with the server's cookie, and onResponse then stores and caches that value.
     */
    private String cookieMsgCode="";
    private RelativeLayout rlayout_huanying;
    private ImageView imageview_huanying;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设为全屏
        setContentView(R.layout.activity_qidong);
        rlayout_huanying = (RelativeLayout) findViewById(R.id.rlayout_qidong_huanying);
        imageview_huanying = (ImageView) findViewById(R.id.imageView_qidong_huanying);
        // The decision waits 3000 ms so the welcome image stays on screen first. The Handler is
        // created on the main thread, so run executes there and may touch views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageview_huanying.setVisibility(View.GONE);
                InfoUtils installUtils = new InfoUtils();
                String installInfo = installUtils.getInfoFromFile("installinfo");
                Log.e("得到安装信息", installUtils.getInfoFromFile("installinfo") + "//" + installUtils.getInfoFromFile("installinfo").length());
                // Empty installinfo text marks a first launch: the guide pager is built and the
                // marker is written, so the next launch takes the auto-login branch. Later
                // launches rewrite the same marker and log in.
                if (installInfo.length() == 0) {
                    getqidongInfo();
                    installInfo();
                } else {
                    installInfo();
                    getDataAutoLogin();
                }
            }
        }, 3000);
    }
    private void installInfo(){
        LoginInfoUtils  installInfoUtils = new LoginInfoUtils("installinfo");
        HashMap<String,String> installMap = new HashMap<String, String>();
        // onCreate only tests whether the text read back is empty, so the value itself is never
        // compared.
        installMap.put("installinfo","not first use");
        installInfoUtils.writeCacheInfo(installMap);
    }

    //用户变成登录状态
    private void getDataAutoLogin(){//从缓存文件中获得自动登录的信息
        MainApplication tempLogin = (MainApplication) getApplication();
        // The flag is set before any of the checks below, on every path through this method.
        tempLogin.setLOGIN_FLAG(1);//把登录标志置为1
        InfoUtils getInfoUtils = new InfoUtils();
        String getLoginInfo = getInfoUtils.getInfoFromFile("logininfo");
        Log.e("得到的cookie", "" + getLoginInfo.length());
        String oldUsername="",oldPassword="",oldCookie="";
// The parse expects all three markers, with the cookie marker before the password marker and the
// password marker before the username marker; otherwise substring throws. For example,
// "#logincookie*c1#loginpassword*pw#loginusername*bob#" yields cookie "c1", password "pw" and
// username "bob".
if(getLoginInfo.length()!=0) {
    int usernameLength = "#loginusername*".length();
    int logincookieLength = "#logincookie*".length();
    int loginpasswordLength = "#loginpassword*".length();
    int usernamesubPosition = getLoginInfo.indexOf("#loginusername*");
    int logincookiesubPosition = getLoginInfo.indexOf("#logincookie*");
    int loginpasswordsubPosition = getLoginInfo.indexOf("#loginpassword*");
            // The username runs from its marker to one character before the end, so the last
            // character of the text is always dropped.
            oldUsername = getLoginInfo.substring(usernamesubPosition + usernameLength, getLoginInfo.length() - 1);
    oldCookie = getLoginInfo.substring(logincookiesubPosition + logincookieLength, loginpasswordsubPosition);
    oldPassword = getLoginInfo.substring(loginpasswordsubPosition + loginpasswordLength, usernamesubPosition);
    Log.e("之前 deQiDong 登录信息", oldUsername);
    // Keeps only the text before the first '#', so "pw#x" becomes "pw".
    if(oldPassword.contains("#")){
        int jingpos = oldPassword.indexOf("#");
        oldPassword = oldPassword.substring(0,jingpos);
    }
    Log.e("之前 deQiDong 登录信息2222", oldUsername);
    username = oldUsername;
    password = oldPassword;
            // Without a network the login would only fail, so the login screen opens at once.
            if (isNetworkAvailable(this)) {
                userloginRequest();
            } else {//网络不可用 直接跳转到登录界面
                Intent intent = new Intent(QiDongActivity.this, DengluActivity.class);
                startActivity(intent);
                finish();
            }
}else {
    ToastUtil.showToastInfo("自动登录失败");
    Intent intent = new Intent(QiDongActivity.this, DengluActivity.class);
    startActivity(intent);
    finish();
}
    }

    private void getqidongInfo(){
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        ll_ViewGroup = (ViewGroup) findViewById(R.id.ll_ViewGroup);
        // There are three guide pages. Selecting the third (index 2) sends the user to login in
        // onPageSelected.
        imageIdArray = new int[] { R.drawable.qidong_huodong, R.drawable.qidong_pinche, R.drawable.qidong_background };
        tips = new ImageView[imageIdArray.length];// 小圆点图片的集合
        for (int i = 0; i < tips.length; i++) {
            ImageView tip_imageView = new ImageView(this);
            // These 20x20 params are replaced by the 50x50 LinearLayout params passed to addView
            // below, with 5-pixel side margins, so each dot ends up 50x50.
            tip_imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            tips[i] = tip_imageView;
            // The first dot starts blue to match page 0, which is shown first.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.qidong_bluedot);
            } else {
                tips[i].setBackgroundResource(R.drawable.qidong_whitedot);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(50, 50));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ll_ViewGroup.addView(tip_imageView, layoutParams);
        }
        img_imageView = new ImageView[imageIdArray.length];
        for (int i = 0; i < img_imageView.length; i++) {
            ImageView mImageViews = new ImageView(this);
            img_imageView[i] = mImageViews;
            img_imageView[i].setBackgroundResource(imageIdArray[i]);// 通过setBackgroundResource()为ImageView设置图片资源
        }
        // The listener keeps the dots in step with the page and watches for the last page.
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        Log.e("dangqian1",viewPager.getCurrentItem()+"");
        viewPager.setCurrentItem(0);
        Log.e("dangqian2",viewPager.getCurrentItem()+"");
    }

    /**
     * An index outside 0 to tips.length - 1 leaves every dot white.
     */
    private void setImageBackground(int selectItems) {// 设置小圆点的选中状态
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.qidong_bluedot);
            } else {
                tips[i].setBackgroundResource(R.drawable.qidong_whitedot);
            }
        }
    }

    private void userloginRequest(){
        String url = CommonPara.URL + "users/login/";
        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
        // Volley calls parseNetworkResponse on its network thread first, then delivers the
        // returned string to onResponse on the main thread, so cookieMsgCode is already set when
        // onResponse reads it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Login", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int login_status = jsonObject.getInt("status");
                            jsonObject.getString("message");
                            String results = jsonObject.getString("results");
                            JSONObject resultsObject = new JSONObject(results);
                            // This local username shadows the field and is the one written to the
                            // cache. The password written there still comes from the field that
                            // getDataAutoLogin set.
                            String username = resultsObject.getString("username");
                            ParseJsonUtils tempPJU = new ParseJsonUtils();
                            // Only a status equal to LOGIN_SUCCESS opens the main screen. Any
                            // other status goes back to the login screen.
                            if (login_status == ComParameter.LOGIN_SUCCESS) {//如果登录成功:status== 200
                                tempPJU.parseJson(jsonObject);
                                Log.e("登录成功后Cookie的值", "" + cookieMsgCode.length());
                                MainApplication tempApp = (MainApplication) getApplication();
                                tempApp.setCookie(cookieMsgCode);
                                writeLoginToCacheFile(cookieMsgCode, username, password);
                                ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(0);
                                // The main screen opens only after the cookie is stored in the
                                // application and written to the cache file.
                                Intent intent = new Intent(QiDongActivity.this, Tabholder.class);
                                startActivity(intent);
                                QiDongActivity.this.finish();
                            } else {
                                ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(0);
                                ToastUtil.showToastInfo("自动登录失败");
                                Intent intent = new Intent(QiDongActivity.this, DengluActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            // a refusal without a user in results, or an answer that is not JSON
                            ToastUtil.showToastInfo("自动登录失败");
                            startActivity(new Intent(QiDongActivity.this, DengluActivity.class));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network errors, timeouts and error HTTP statuses all end here, and each goes to
                // the manual login screen.
                Log.e("TAG", error.getMessage(), error);
                ToastUtil.showToastInfo("自动登录失败");
                Intent intent = new Intent(QiDongActivity.this, DengluActivity.class);
                startActivity(intent);
                QiDongActivity.this.finish();
                Log.e("Qidong.this","网络连接异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                return map;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String dataString = null;
                try {
                    Map<String, String> headers = response.headers;
                    Log.e("登陆成功后报头", response.headers.keySet().toString());
                    String mHeader = response.headers.toString();
                    // Matches lazily up to the first ';' in the header map's string form. From
                    // "{Set-Cookie=sid=abc; Path=/}" it takes "Set-Cookie=sid=abc;", which the
                    // step below trims to "sid=abc".
                    Pattern cookiePattern = Pattern.compile("Set-Cookie.*?;");
                    Matcher cookieMatcher = cookiePattern.matcher(mHeader);
                    // The break keeps only the first match. With no Set-Cookie header,
                    // cookieMsgCode keeps its earlier value, which is empty on a first attempt.
                    while (cookieMatcher.find()) {
                        cookieMsgCode = cookieMatcher.group();
                        Log.e("登录的POST方法初次解析的Cookie", "" + cookieMsgCode.length());
                        break;
                    }
                    // 去掉开头的"Set-Cookie="和结尾的";"
                    if (cookieMsgCode.startsWith("Set-Cookie=")) {
                        cookieMsgCode = cookieMsgCode.substring("Set-Cookie=".length(), cookieMsgCode.length() - 1);
                    }
                    Log.e("登录的POST方法初次解析的Cookie", "" + cookieMsgCode.length());
                    // The body is decoded as UTF-8 whatever charset the response declares. That
                    // encoding always exists, so the catch below is never reached in practice.
                    dataString = new String(response.data, "utf-8");
                    Log.e("登录的POST方法获取的dataString", dataString);
                    return Response.success(dataString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException error) {
                    return Response.error(new ParseError(error));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Cookie header is sent only when a cookie is already held. Otherwise Volley's
                // default headers are used.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieMsgCode);
                    Log.e("登录的POST方法获取报头后的Cookie", "" + cookieMsgCode.length());
                    return headers;
                } else {
                    return super.getHeaders();
                }
            }
        };
        mQueue.add(stringRequest);
        // This logs right after the request is queued, before any response, so it shows the state
        // from before this login.
        Log.e("超时2",stringRequest.getRetryPolicy().getCurrentTimeout()+"");
        Log.e("登录的POST方法最后获取的Cookie", "" + cookieMsgCode.length());

    }
    //将登录状态、用户名、密码和cookie写入缓存文件
    private void writeLoginToCacheFile(String cookie,String username,String password){
        LoginInfoUtils   loginInfoUtils = new LoginInfoUtils("logininfo");
        HashMap<String,String> tempMap=new LinkedHashMap<String, String>();
        // in the order that getDataAutoLogin reads them
        tempMap.put("loginstate","login");
        // An empty cookie is stored as it is when the server sent no Set-Cookie header.
        tempMap.put("logincookie",cookie);
        tempMap.put("loginpassword",password);
        tempMap.put("loginusername",username);
        Log.e("logincookie", "" + cookie.length());
        loginInfoUtils.writeCacheInfo(tempMap);
    }


    /**
     * All views are created ahead of time in getqidongInfo. The adapter only attaches them and
     * hands them back.
     */
    private class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageIdArray.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem leaves views attached, so adding a page that is already in the container
            // throws because the view has a parent. The catch swallows that, and the same attached
            // view is returned.
            try {
                container.addView(img_imageView[position
                        % img_imageView.length], 0);
            } catch (Exception e) {
            }
            // The page count equals the array length, so position is always 0 to 2 and the modulo
            // leaves it unchanged.
            return img_imageView[position % imageIdArray.length];
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override        // 当滑动状态改变时调用
        public void onPageScrollStateChanged(int state) {
        }
        @Override        // 当当前页面被滑动时调用
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override        // 当新的页面被选中时调用
        public void onPageSelected(int position) {
            // Moves the blue dot to the newly selected page.
            setImageBackground(position % img_imageView.length);
            Log.e("dangqian",viewPager.getCurrentItem()+"/"+position % img_imageView.length);
            // Index 2 is the third and last image. Reaching it by swipe opens the login screen and
            // finishes this activity.
            if (position % img_imageView.length == 2) {
                Intent intent = new Intent(QiDongActivity.this, DengluActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
