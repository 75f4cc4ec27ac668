/*
 * Shows one credit good, picked on the list screen and identified by the static GoodsId, and lets
 * the user redeem it. onCreate binds the views, then GETs award/<GoodsId> and fills the name,
 * params and detail texts and the picture. The exchange button opens a dialog for contact name,
 * phone and address. After validation, a spinner appears and a runnable posted 1000 ms later POSTs
 * the id and contact fields to award/purchase/. The dialog's EditTexts and the dialog field are
 * set in initDialog and read later by sendDuiHuanInfo and its reply handlers, so a purchase can
 * only be sent after a dialog has been built.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.BitmapCache;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 新建弹出框，填写邮寄地址
* */

public class MyJifen2 extends BaseTitleActivity {
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    private ImageView imgGoods;
    /**
     * Set in initial() before either request is created; both getHeaders overrides read it.
     */
    private String cookieMsgCode;
    private Button btnDuihuan;
    private String picture;
    private TextView textName;
    private TextView textGuige;
    private TextView textDetail;
    /**
     * Static and public, so one value is shared by every instance. MyJifen1 writes it before
     * starting this screen, and it stays 0 if nothing has set it.
     */
    public static int GoodsId = 0;
    /**
     * Holds the dialog from the latest initDialog call. Each press of the exchange button replaces
     * this and the EditText fields, and the purchase reply dismisses whichever dialog is current.
     */
    private AlertDialog dialog;
    private View dialog_view;
    private EditText edt_contactperson;
    private EditText edt_contactphone;
    private EditText edt_address;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted to it run on
     * the main thread.
     */
    private Handler handler = new Handler();
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initial() runs first so that the cookie and the text views are set before
        // getCreditsGoods. Its reply handler writes to those views.
        initial();
        getCreditsGoods();
        btnDuihuan = (Button) findViewById(R.id.btn_myjifen2_duihuan);
        btnDuihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();//初始化弹出框
            }
        });
    }


    //获得积分商品数据

    private void getCreditsGoods() {

        // Example: GoodsId 7 gives CommonPara.URL + "award/7".
        String url = CommonPara.URL + "award" + "/" + GoodsId;
        //设置请求队列
        RequestQueue mRequestQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() { //响应成功时
                    @Override
                    public void onResponse(String response) { //封装响应数据
                        Log.e("积分", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            Log.e("message", jsonObject.getString("message"));
                            // A status other than 200 is ignored without a message, and the views
                            // keep their layout text.
                            if (status == 200) {//返回成功，给其他控件赋值；
                                String myresult = jsonObject.getString("results");
                                JSONObject resultsObject = new JSONObject(myresult);
                                //取得图片地址；通过另外一个接口去获得图片
                                picture = resultsObject.getString("picture");
                                Log.e("picture", picture);
                                // The picture is fetched by a second, separate request. It is
                                // started before the texts are filled.
                                getGoodsImage(picture);

                                textName.setText(resultsObject.getString("full_name"));
                                textGuige.setText(resultsObject.getString("params"));
                                textDetail.setText(resultsObject.getString("detail"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() { //响应失败时
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the user sees no message.
                        Log.e("错误", error.getMessage(), error);
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header;
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    header = new HashMap<>();
                    header.put("Cookie", cookieMsgCode);
                } else {
                    header = super.getHeaders();
                }
                return header;
            }
        };

        mRequestQueue.add(stringRequest);
    }

    //通过图片地址拿到图片
    private void getGoodsImage(String picture) {
        String imageUrl = CommonPara.URL + picture;
        Log.e("ImageUrl", imageUrl);
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        // Same loading as the grid cells on the list screen: a new loader and cache per call, and
        // no placeholder or error image.
        ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imgGoods, 0, 0);
        imageLoader.get(imageUrl, imageListener);

    }

    private void initial() {
        MainApplication mainApplication = (MainApplication) getApplication();
        cookieMsgCode = mainApplication.getCookie();
        initialTitle();
        // bindId must follow setContentView, because findViewById only finds views once the layout
        // is set.
        setContentView(R.layout.activity_my_jifen2);
        bindId();
    }

    private void initialTitle() {
        titleFragment.setTitleName("我的积分");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen, so the user goes back to whatever activity lies below
                // it.
                finish();
            }
        });
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    private void bindId() {
        //找到控件！！

        imgGoods = (ImageView) findViewById(R.id.img_myjifen2_goods);
        btnDuihuan = (Button) findViewById(R.id.btn_myjifen2_duihuan);
        textDetail = (TextView) findViewById(R.id.textview_myjifen2_detail);
        textGuige = (TextView) findViewById(R.id.textview_myjifen2_guige);
        textName = (TextView) findViewById(R.id.textview_myjifen2_name);
    }

    //弹出框
    private void initDialog() {
        // A new view, new EditTexts and a new dialog are built on each press, so fields from an
        // earlier dialog are not reused.
        dialog_view = getLayoutInflater().inflate(R.layout.dialog_duihuan, null);
        edt_contactperson = (EditText) dialog_view.findViewById(R.id.edittext_dialog_contactperson);
        edt_contactphone = (EditText) dialog_view.findViewById(R.id.edittext_dialog_phone);
        edt_address = (EditText) dialog_view.findViewById(R.id.edittext_dialog_address);
        Button btn_confirm=(Button)dialog_view.findViewById(R.id.button_dialog_confirm);
        AlertDialog.Builder dialog_build = new AlertDialog.Builder(this);
        dialog_build.setView(dialog_view);
        dialog = dialog_build.show();

        Button btn_canceldialog = (Button) dialog_view.findViewById(R.id.btn_dialog_cancel);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. For example, an empty name
                // with a bad phone shows only the name message. Only all three passing starts the
                // exchange.
                if (edt_contactperson.getText().toString().isEmpty()) {
                    StringUtil.judgeMessage(MyJifen2.this, "联系人不能为空");
                } else if (!StringUtil.isPhonenum(edt_contactphone.getText().toString())) {
                    StringUtil.judgeMessage(MyJifen2.this, "请填写正确的电话号码");
                } else if (edt_address.getText().toString().isEmpty()) {
                    StringUtil.judgeMessage(MyJifen2.this, "地址不能为空");
                } else {
                    showProgressAndExchange();
                }
            }
        });

        // The same id is looked up in the same view, so this is the same widget as
        // edt_contactphone.
        final EditText edt = (EditText) dialog_view.findViewById(R.id.edittext_dialog_phone);
        //取消时把电话号码写入规格控件并关闭弹出框
        btn_canceldialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edt.getText().toString();
                textGuige.setText(str);
                // Closes the dialog without sending anything.
                dialog.dismiss();
            }
        });

    }

    //显示兑换进度，延迟一秒后提交兑换信息
    public void showProgressAndExchange() {

        // A new spinner is created per exchange. The purchase reply handlers dismiss the one
        // stored in this field.
        progress = new ProgressDialog(MyJifen2.this);
        progress.setTitle("系统提示");
        progress.setMessage("正在兑换");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progress.show();
        // Set after show(), but it still stops the back key from closing the spinner while it is
        // visible.
        progress.setCancelable(false);// 设置是否可以通过点击Back键取消
        // The same runnable instance is posted on each exchange. The POST is only built when it
        // runs, 1000 ms later.
        handler.postDelayed(runnable, 1000);
    }

    private Runnable runnable = new Runnable() {
        public void run() {
            // 发送兑换信息到服务器
            sendDuiHuanInfo();
            // The progress stays until the reply arrives, so the exchange cannot be sent twice.
            // The reply handler closes it and the address dialog.
        }
    };
    //将联系方式通过设置请求
    private void sendDuiHuanInfo() {
        // The fields are read when the runnable fires, not when confirm was pressed. The final
        // copies are captured for getParams, which Volley calls later.
        final String str_contactperson = edt_contactperson.getText().toString();
        final String str_contactphone = edt_contactphone.getText().toString();
        final String str_address = edt_address.getText().toString();

        String url = CommonPara.URL + "award/purchase/";
        //设置请求队列
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        //建立请求响应变量
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() { //响应成功时
                    @Override
                    public void onResponse(String response) { //封装响应数据
                        Log.e("兑换", response);
                        // The spinner is dismissed first, before parsing, so it closes whatever
                        // the reply contains.
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            // Both branches close the address dialog. Success shows a fixed text,
                            // otherwise the server's message. A reply that is not JSON closes it as
                            // a failure.
                            if (status == 200) {
                                dialog.dismiss();
                                StringUtil.judgeMessage(MyJifen2.this,"兑换成功");
                            } else {
                                dialog.dismiss();
                                StringUtil.judgeMessage(MyJifen2.this,message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            StringUtil.judgeMessage(MyJifen2.this,"兑换失败");
                        }

                    }
                },

                new Response.ErrorListener() { //响应失败时
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("MyJiFen2DuiHuan","兑换失败");
                        // error.getMessage() may be null here; the error object is still logged
                        // with its stack trace.
                        Log.e("LoginError", error.getMessage(), error);
                        progress.dismiss();
                        // Without a network the toast says so; any other failure is told as a
                        // failed exchange.
                        if(!isNetworkAvailable(MyJifen2.this)){
                            ToastUtil.showToastInfo("请检查你的网络连接");
                        } else {
                            StringUtil.judgeMessage(MyJifen2.this,"兑换失败");
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these as the POST body. GoodsId is read when Volley builds
                // the body, not when the dialog was filled in.
                Map<String, String> duihuanmap = new HashMap<>();
                duihuanmap.put("id",String.valueOf(GoodsId));
                duihuanmap.put("contact_name",str_contactperson);
                duihuanmap.put("contact_phone",str_contactphone);
                duihuanmap.put("contact_address",str_address);
                return duihuanmap;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerRegistrationMap;
                // Same rule as the detail request: a Cookie header only for a non-empty cookie,
                // otherwise the base request's headers.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headerRegistrationMap = new HashMap<>();
                    headerRegistrationMap.put("Cookie", cookieMsgCode);
                } else {
                    headerRegistrationMap = super.getHeaders();
                }
                return headerRegistrationMap;
            }
        };
        requestQueue.add(stringRequest);
    }
    //返回键关闭当前页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes only this screen. Unlike the list screen, it does not go back to Tabholder.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //在页面发生改变时，获得cookie的值；
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume","onpostresume");
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        //若缓存中，获得cookie为空就返回到登录页面
        if (mainApplication.getCookie().isEmpty()) {
            // The app's launch activity is started with FLAG_ACTIVITY_CLEAR_TOP. This screen does
            // not call finish() itself.
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
