/*
 * An Android screen that loads one activity's details from the server by id, fills its text views,
 * and lets the user join, leave or share that activity. onCreate reads the session cookie,
 * inflates the layout, binds the views and buttons, requests the detail, then sets up the title
 * bar. The detail response also builds the share controller, so the share button and the SSO
 * result handler do nothing until a detail has arrived. The static fields activityId,
 * activitydeleteId and BACK_ACTIVITY_FLAG are read here but never set here, so they must hold the
 * right values before the screen starts. Join and exit are POSTs carrying the stored cookie; a
 * successful join reloads the detail, and a confirmed successful exit closes the screen.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongDetail extends BaseTitleActivity {
    /**
     * Record id used only in the exit URL "activity/record/<id>/delete/". It is separate from
     * activityId, so leaving an activity needs both ids set.
     */
    public static int activitydeleteId = 0;//由我参与的活动，退出接口用到的活动id
    /**
     * Activity id placed in the detail, join and share URLs; while it stays at the default 0 every
     * one of them points at activity 0.
     */
    public static int activityId = 0;
    /**
     * Overwritten by each detail response and passed into the share texts.
     */
    public static String title;
    private Button btnExit, btnJoin;//退出按钮，参与按钮
    private TextView textName, textSpot, textstartTime, textendTime, textPerson, textOrganizer,
            textPhone, textDetail, textMaxPerson;//活动标题，地点，开始时间，结束时间，参加人数，组织者，联系电话，活动简介，人数上限
    //第三方分享
    private UMSocialService mController;
    /**
     * Set true and false by the share board listener as the board opens and closes.
     */
    private boolean isShow;
    /**
     * 1 shows the join button, hides exit, and makes back (title arrow or key) open Tabholder on
     * tab 2; any other value shows exit instead and back simply finishes.
     */
    public static int BACK_ACTIVITY_FLAG = 0;
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    /**
     * Read once when the screen is created; join and exit send it as the Cookie header, the detail
     * request does not.
     */
    private String cookieMsgCode;
    /**
     * Replaced on each join tap and dismissed by runnable after the delay.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial();
    }
    /**
     * The cookie is read before any request is built, and setContentView must run before bindId
     * because findViewById only finds views of the inflated layout.
     */
    private void initial() {
        MainApplication mainApplication = (MainApplication) getApplication();
        cookieMsgCode = mainApplication.getCookie();
        setContentView(R.layout.activity_huodong_detail);
        bindId();
        getHuoDongInfo();
        initialTitle();
    }

    /**
     * GETs the detail of activityId and writes each field into its view; called at startup and
     * again after a successful join.
     */
    private void getHuoDongInfo() {
        String url = CommonPara.URL + "activity/"+activityId;
        // The detail, join and exit requests all go through the app's one Volley queue.
        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("活动详情",s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String message = jsonObject.getString("message");
                            int status = jsonObject.getInt("status");
                            // A non-200 status only shows the server message; parsing still goes
                            // on, and if "results" is missing getString throws JSONException,
                            // which is caught and leaves the views as they were.
                            if (status == 200) {//不需要
                            } else {
                                StringUtil.judgeMessage(HuodongDetail.this, message);
                            }
                            String results=jsonObject.getString("results");
                            JSONObject resultobj=new JSONObject(results);
                            title = resultobj.getString("title");
                            textName.setText(title);
                            // Each arriving detail rebuilds the share controller with the current
                            // title, so a reload after joining refreshes the share text too.
                            initData(title);
                            String full_time = resultobj.getString("full_time");
                            // full_time is split at its first hyphen, so "09:00-17:00" gives start
                            // "09:00" and end "17:00"; the text must contain a hyphen for the
                            // split.
                            int indexHengXian = full_time.indexOf("-");
                            String start_time=full_time.substring(0, indexHengXian);
                            String end_time=full_time.substring(indexHengXian+1, full_time.length());
                            textstartTime.setText(start_time);
                            textendTime.setText(end_time);
                            String address = resultobj.getString("address");
                            textSpot.setText(address);
                            String number = resultobj.getString("number");
                            textPerson.setText(number);
                            String phone = resultobj.getString("contact");
                            textPhone.setText(phone);
                            String organizer = resultobj.getString("organizer");
                            textOrganizer.setText(organizer);
                            String detail = resultobj.getString("detail");
                            String maxnum = resultobj.getString("maxnum");
                            textMaxPerson.setText(maxnum);
                            // A detail still holding the prompt text "填写活动简介" is treated as not
                            // filled in and shown as an empty string.
                            if(detail.contains("填写活动简介"))
                                textDetail.setText("");
                            else
                                textDetail.setText(detail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("LoginError", volleyError.getMessage(), volleyError);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            // Returns the default headers, so the detail request goes out without the session
            // cookie.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        mQueue.add(stringRequest);
    }

    private void initialTitle() {
        titleFragment.setTitleName("活动详情");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleRight=titleFragment.getView_titlefragment_right();
        imgTitleRight.setBackgroundResource(R.drawable.share_white);
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag 1 the tab flag is set to 2 before Tabholder starts, so that screen can
                // open on that tab.
                if(BACK_ACTIVITY_FLAG==1)
                {
                    ((MainApplication)getApplicationContext()).setCURRENT_TAB_FLAG(2);
                    startActivity(new Intent(HuodongDetail.this, Tabholder.class));
                    finish();
                }
                finish();
            }
        });

        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on the share SDK's logging on every tap.
                com.umeng.socialize.utils.Log.LOG = true;
                // the share board is built with the detail: until it has arrived there is
                // nothing to share
                if (mController != null) {
                    mController.openShare(HuodongDetail.this, false);
                }
            }
        });
    }
    private void initData(String activitytitle) {
        // Builds the controller each time a detail arrives; the app icon is the share image and
        // the Tencent platform is taken off the share board.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(new UMImage(this, R.drawable.playstore_icon));// 设置分享图标
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {

            @Override
            public void onShow() {
                isShow = true;
            }

            @Override
            public void onDismiss() {
                isShow = false;
            }
        });
        // Both WeChat helpers call setShareContent on the same controller; the moments text is set
        // last.
        initWeiXin(activitytitle);
        initWeiXinPY(activitytitle);
        initSina();
        initTencentWB();
    }

    private void initTencentWB() {
        // Registers the Tencent Weibo SSO handler that onActivityResult looks up by request code.
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    // 新浪分享未配置
    private void initSina() {
    }

    /**
     * 微信朋友圈 设置分享内容
     */
    private void initWeiXinPY(String activitytitle) {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setTitle("拼客邦分享");
        // Html.fromHtml returns a Spanned, and joining it to a String uses its text, so the anchor
        // tags drop out and only the visible URL is appended.
        mController.setShareContent("我发现一个很不错的【" + activitytitle + "】活动，你也来试试"+
                Html.fromHtml("<a href='" + CommonPara.URL
                        + "activity/" + activityId + "/share_view/'>"
                        + CommonPara.URL + "activity/" + activityId + "/share_view/"
                        + "</a>"));
        // The share link is the server's share_view page for activityId, the same URL shown in the
        // text.
        wxCircleHandler.setTargetUrl(CommonPara.URL
                + "activity/" + activityId + "/share_view/");
        // setToCircle(true) makes this handler post to WeChat moments rather than a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    /**
     * 设置微信分享内容
     */
    private void initWeiXin(String activitytitle) {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // Builds the handler for WeChat chat sharing with the same title and link as the moments
        // handler.
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.setTitle("拼客邦分享");
        mController.setShareContent("微信我发现一个很不错的【" + activitytitle + "】活动，你也来参与"+
                Html.fromHtml("<a href='" + CommonPara.URL
                        + "activity/" + activityId + "/share_view/'>"
                        + CommonPara.URL + "activity/" + activityId + "/share_view/"
                        + "</a>"));
        // Only the chat handler gets this extra secret; the moments handler keeps just appId and
        // appSecret.
        wxHandler.setSecret("YOUR_WEIXIN_SECRET");
        wxHandler.setTargetUrl(CommonPara.URL
                + "activity/" + activityId + "/share_view/");
        wxHandler.addToSocialSDK();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK routes SSO login results back by request code. A null handler means the result
        // was not started by the share SDK, as when the detail has not loaded.
        UMSsoHandler ssoHandler = mController == null ? null : mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    private void bindId() {
        btnJoin = (Button) findViewById(R.id.btn_hddetail_join);
        btnExit = (Button) findViewById(R.id.btn_hddetail_exit);
        textName = (TextView) findViewById(R.id.textview_hddetail_name);
        textSpot = (TextView) findViewById(R.id.textview_hddetail_spot);
        textstartTime=(TextView) findViewById(R.id.textview_hddetail_starttime);
        textendTime=(TextView) findViewById(R.id.textview_hddetail_endtime);
        textDetail = (TextView) findViewById(R.id.textview_hddetail_detail);
        textPerson = (TextView) findViewById(R.id.textview_hddetail_person);
        textMaxPerson= (TextView) findViewById(R.id.textview_hddetail_maxperson);
        textOrganizer= (TextView) findViewById(R.id.textview_hddetail_organizer);
        textPhone= (TextView) findViewById(R.id.textview_hddetail_phone);
        // BACK_ACTIVITY_FLAG must be set before this runs, since the choice of button is made once
        // here and not changed later on this screen.
        if(BACK_ACTIVITY_FLAG==1)
         {
             btnJoin.setVisibility(View.VISIBLE);
             btnExit.setVisibility(View.GONE);
         }
        else
        {
             btnJoin.setVisibility(View.GONE);
             btnExit.setVisibility(View.VISIBLE);
        }
        btnJoin.setOnClickListener(joinBtnListener);
        btnExit.setOnClickListener(exitBtnListener);
        
    }
// 退出按钮
    private View.OnClickListener exitBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog cannot be cancelled, so the user must pick confirm or cancel; only
            // confirm sends the exit request.
            AlertDialog.Builder builder_delete = new AlertDialog.Builder(HuodongDetail.this);
            builder_delete.setTitle("系统提示");
            builder_delete.setMessage("是否退出该活动?");
            builder_delete.setCancelable(false);
            builder_delete.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  deleteActivity();
                }
            });
            builder_delete.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder_delete.create().show();
        }
    };

    /**
     * POSTs the exit request for activitydeleteId with the session cookie.
     */
    private void deleteActivity() {
        //退出活动接口
        String deleteurl = CommonPara.URL + "activity/record/" + activitydeleteId + "/delete/";
        RequestQueue reqQue_delete = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest strReq_delete = new StringRequest(Request.Method.POST, deleteurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("退出活动", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String message = jsonObject.getString("message");
                            int status = jsonObject.getInt("status");
                            // On success a non-cancellable dialog is shown and the screen closes
                            // only when its button is pressed; any other status shows the server
                            // message and the screen stays.
                            if (status == 200) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HuodongDetail.this);
                                alertDialogBuilder.setTitle("系统提示");
                                alertDialogBuilder.setMessage("退出成功");
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                StringUtil.judgeMessage(HuodongDetail.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error only logs and shows a toast; the screen stays as it was.
                Log.e("LoginError", volleyError.getMessage(), volleyError);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // The Cookie header is sent only for a non-empty cookie; with null or "" the
                // request falls back to the default headers.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieMsgCode);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        reqQue_delete.add(strReq_delete);
    }
    //参与活动按钮
    private View.OnClickListener joinBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgressAndJoin();
        }
    };
    /**
     * Created during construction on the main thread, so the delayed runnable runs on the UI
     * thread and can touch the dialog.
     */
    private Handler handler = new Handler();
    /**
     * Shows a spinner, and 1000 ms later the runnable sends the join request and dismisses it.
     */
    public void showProgressAndJoin() {
        progress = new ProgressDialog(HuodongDetail.this);
        progress.setTitle("系统提示");
        progress.setMessage("正在加入活动");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        progress.setCancelable(false);
        handler.postDelayed(runnable, 1000);
    }
    private Runnable runnable = new Runnable() {
        public void run() {
            // joinActivity only queues the request, so the spinner is dismissed at once and the
            // server's answer arrives later without it.
            joinActivity();
            progress.dismiss();
        }

    };
    /**
     * POSTs a join for activityId with the session cookie.
     */
    public void joinActivity() {
        //参与活动
        String joinurl = CommonPara.URL + "activity/"+activityId+"/join/";
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, joinurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("加入活动", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String message = jsonObject.getString("message");
                            int status = jsonObject.getInt("status");
                            // On success a "加入成功" message is shown and the detail is fetched
                            // again, so the views and share text reflect the updated record.
                            if (status == 200) {
                                StringUtil.judgeMessage(HuodongDetail.this, "加入成功");
                                getHuoDongInfo();
                            } else {
                                    StringUtil.judgeMessage(HuodongDetail.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("LoginError", volleyError.getMessage(), volleyError);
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
        requestQueue.add(stringRequest);
    }

// 按键监听，返回键时回到标签页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only with flag 1 does back open Tabholder on tab 2 before finishing; the key still goes
        // on to the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK && BACK_ACTIVITY_FLAG==1)
        {
           ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(2);
            startActivity(new Intent(this, Tabholder.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume","onpostresume");
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        if (mainApplication.getCookie().isEmpty()) {
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
