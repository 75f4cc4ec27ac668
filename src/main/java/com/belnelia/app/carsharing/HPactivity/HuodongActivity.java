/*
 * Screen for creating a new activity: the user enters name, place, contact number, maximum head
 * count and details, and picks start and end times from a date/time dialog opened by touching
 * either time field. The submit button checks the fields in a fixed order and shows the first
 * failure in an alert. When all checks pass it shows a spinner and, one second later, posts the
 * form through the application's shared Volley queue, sending the stored cookie as a header. A 200
 * status, the title back arrow and the back key all store tab flag 2 and return to Tabholder. On
 * every resume an empty cookie relaunches the app's launch activity.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:     发起活动
 */

public class HuodongActivity extends BaseTitleActivity implements View.OnTouchListener {
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    private TimePickerDialog tpdialog = null;
    private TextView textTime1, textTime2;
    private Button btnFaqi;
    private EditText edittextName, edittextSpot, edittextPhonenum, edittextMaxnum, edittextDetail;
    /**
     * Start and end strings as picked in the dialog. Only the confirm buttons in onTouch write
     * them, and postActivity sends them instead of reading the TextViews; both start empty.
     */
    private String texttime1 = "", texttime2 = "";
    /**
     * Read once in initial(); getHeaders sends it only when it is non-null and non-empty.
     */
    private String cookieMsgCode;
    /**
     * A new dialog is built on each submit in showProgressAndPost and dismissed by runnable.
     */
    private ProgressDialog progress;
    /**
     * Built when the activity is constructed, so runnable runs on that thread's looper, the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial();
    }

    /**
     * Order matters: the content view must be set before bindId, because findViewById needs the
     * inflated layout, and setListener needs the views bindId found.
     */
    private void initial() {
        initialTitle();
        MainApplication mainApplication = (MainApplication)getApplication();
        cookieMsgCode = mainApplication.getCookie();
        setContentView(R.layout.activity_huodong);
        bindId();
        setListener();
    }

    private void initialTitle() {
        titleFragment.setTitleName("发起活动");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        // Same steps as a 200 response and the back key: store tab flag 2, start Tabholder, finish
        // this screen.
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApplication)getApplicationContext()).setCURRENT_TAB_FLAG(2);
                startActivity(new Intent(HuodongActivity.this,Tabholder.class));
                finish();
            }
        });
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setClickable(false);
    }

    private void bindId() {
        btnFaqi = (Button) findViewById(R.id.btn_huodong_faqi);
        textTime1 = (TextView) findViewById(R.id.textview_huodong_time1);
        textTime2 = (TextView) findViewById(R.id.textview_huodong_time2);
        edittextName = (EditText) findViewById(R.id.edittext_huodong_name);
        edittextSpot = (EditText) findViewById(R.id.edittext_huodong_spot);
        edittextPhonenum = (EditText) findViewById(R.id.edittext_huodong_phonenum);
        edittextMaxnum = (EditText) findViewById(R.id.edittext_huodong_maxnum);
        edittextDetail = (EditText) findViewById(R.id.edittext_huodong_detail);
        // Both time fields share one touch listener; onTouch tells them apart by view id.
        textTime1.setOnTouchListener(this);
        textTime2.setOnTouchListener(this);
    }

    private void setListener() {
        btnFaqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and only the first failure is shown. For example, an
                // empty name with a bad phone number reports only the name. The detail field is
                // never checked and may be sent empty.
                if (edittextName.getText().toString().isEmpty()) {
                    judgeMessage("活动名字不能为空");
                } else if (edittextSpot.getText().toString().isEmpty()) {
                    judgeMessage("活动地点不能为空");
                } else if (textTime1.getText().toString().isEmpty()) {
                    judgeMessage("活动开始时间不能为空");
                } else if (textTime2.getText().toString().isEmpty()) {
                    judgeMessage("活动结束时间不能为空");
                } else if (!StringUtil.isPhonenum(edittextPhonenum.getText().toString())) {
                    judgeMessage("填写正确的电话号码");
                } else if (edittextMaxnum.getText().toString().isEmpty()) {
                    judgeMessage("请填写最大活动人数");
                } else {
                    showProgressAndPost();
                }
            }
        });
    }

    /**
     * Alert with a fixed title, the given message and no buttons.
     */
    public void judgeMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.show();
    }


    /**
     * Field values are read when runnable calls this, one second after the click, so edits made
     * during that second are included.
     */
    private void postActivity() {
        String url = CommonPara.URL + "activity/post/";
        final String textname = edittextName.getText().toString();
        final String textspot = edittextSpot.getText().toString();
        Log.e("texttime1", texttime1);
        Log.e("texttime2", texttime2);
        final String textnum = edittextMaxnum.getText().toString();
        final String textphone = edittextPhonenum.getText().toString();
        final String textdetail = edittextDetail.getText().toString();
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        // Volley delivers both listeners on the main thread, so they can start activities and show
        // toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("发起活动", response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // "message" is read before "status". A body that is not JSON, or lacks
                            // either key, lands in the catch, which tells the user.
                            String message = jsonObject.getString("message");
                            // Any status other than 200 keeps the user here and shows the server's
                            // message.
                            if (jsonObject.getInt("status") == 200) {
                                ((MainApplication)getApplicationContext()).setCURRENT_TAB_FLAG(2);
                                startActivity(new Intent(HuodongActivity.this, Tabholder.class));
                                finish();
                            } else {
                                StringUtil.judgeMessage(HuodongActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToastInfo("网络连接异常");
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP errors end up here, and the user sees the same toast as for an
                // unreadable body.
                Log.e("LoginError", error.getMessage(), error);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Log.e("Ptexttime1", texttime1);
                Log.e("Ptexttime2", texttime2);
                map.put("title", textname);
                map.put("address", textspot);
                map.put("start_time", texttime1.replaceAll("-", "."));
                map.put("end_time", texttime2.replaceAll("-", "."));
                map.put("contact", textphone);
                map.put("detail", textdetail);
                map.put("maxnum", textnum);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = null;
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieMsgCode);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // Queuing is asynchronous; this returns before any response arrives.
        requestQueue.add(stringRequest);
    }

    /**
     * The spinner cannot be cancelled, so the user cannot tap the form again while the post is
     * pending. The post itself is delayed by 1000 ms.
     */
    public void showProgressAndPost() {
        progress = new ProgressDialog(this);
        progress.setTitle("系统提示");
        progress.setMessage("正在发起活动");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
        progress.show();
        progress.setCancelable(false);//false,点击对话框外不响应其它的事件 true,点击响应
        handler.postDelayed(runnable, 1000); //延时1秒后执行runnable中的run方法
    }

    /**
     * The spinner is dismissed right after the request is queued, so it covers the one-second
     * delay rather than the network round trip.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            postActivity();
            progress.dismiss();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A dialog is built only on ACTION_DOWN. Returning true for every event consumes the whole
        // gesture, so the TextView sees the touch only through the explicit onTouchEvent calls
        // below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.date_time_layout, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            builder.setView(view);

            // The pickers open on today's date and the current hour; the minute always starts at
            // 12. Calendar months are 0-based, which DatePicker.init also expects.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(12);

            if (v.getId() == R.id.textview_huodong_time1) {
                int inType = textTime1.getInputType();
                textTime1.setInputType(InputType.TYPE_NULL);                                //设置可以是光标依然可以出现，但键盘不出现
                // The down event is forwarded while the input type is TYPE_NULL, and the original
                // type is restored straight after.
                textTime1.onTouchEvent(event);
                textTime1.setInputType(inType);
                builder.setTitle("选取起始时间");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        // getMonth() is 0-based, hence the +1. The date is zero-padded, but hour
                        // and minute are appended unpadded: 9 hours and 5 minutes gives "9:5",
                        // while the default minute gives "9:12".
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));
                        sb.append(" ");
                        sb.append(timePicker.getCurrentHour())
                                .append(":")
                                .append(timePicker.getCurrentMinute());
                        textTime1.setText(sb);
                        // After the start time is confirmed, focus moves on to the end-time field.
                        textTime2.requestFocus();

                        // The view's text is copied into the field that postActivity sends;
                        // setting only the TextView would leave the post with the old value.
                        texttime1 = textTime1.getText().toString();
                        dialog.cancel();
                    }
                });
            } else if (v.getId() == R.id.textview_huodong_time2) {
                // Same flow as the start branch, except that focus does not move afterwards.
                int inType = textTime2.getInputType();
                textTime2.setInputType(InputType.TYPE_NULL);                                     //设置可以是光标依然可以出现，但键盘不出现
                textTime2.onTouchEvent(event);
                textTime2.setInputType(inType);
                builder.setTitle("选取结束时间");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));
                        sb.append(" ");
                        sb.append(timePicker.getCurrentHour())
                                .append(":")
                                .append(timePicker.getCurrentMinute());
                        textTime2.setText(sb);

                        texttime2 = textTime2.getText().toString();
                        dialog.cancel();
                    }
                });
            }

            // Each touch builds and shows a new dialog. Back or an outside tap closes it without
            // changing the field, because there is no negative button.
            Dialog dialog = builder.create();

            dialog.show();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After navigating away, the key is still passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MainApplication)getApplicationContext()).setCURRENT_TAB_FLAG(2);
            startActivity(new Intent(HuodongActivity.this,Tabholder.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPostResume() {
        // Runs after every resume, including the first one after onCreate.
        super.onPostResume();
        Log.e("Tonpostresume","onpostresume");
        MainApplication mainApplication = (MainApplication)this.getApplicationContext();
        Log.e("我的cookHuodongAC", "cookie present: " + !mainApplication.getCookie().isEmpty());
        // The launch intent is started with CLEAR_TOP, but this activity does not call finish()
        // itself here.
        if (mainApplication.getCookie().isEmpty()){
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }
}
