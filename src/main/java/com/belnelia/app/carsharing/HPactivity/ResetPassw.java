/*
 * Lets a user reset their password with a phone number and an SMS verification code. The captcha
 * button checks the network and the number's length, then asks getCaptcha for a code. It also
 * starts a GetMsgThread, whose messages reach GetMsgHandler on the main looper to drive a
 * countdown label and re-enable the button. The complete button validates the input, then
 * resetRequest shows a progress dialog and queues a Volley POST with the phone, password, code and
 * the getCaptcha cookie. Success and error both signal handler to close the dialog; a reply
 * message of "OK" opens DengluActivity, and any other message is shown to the user.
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
import com.belnelia.app.carsharing.net.getCaptcha;
import com.belnelia.app.carsharing.thread.GetMsgThread;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassw extends BaseTitleActivity {

	private FrameLayout imgTitleLeft;
	private FrameLayout imgTitleRight;

	private Button btnCaptcha, btnComplete;
	private EditText edittextCaptcha, edittextpassw, edittextConfirm,
			edittextPhonenum;
	private TextView textCheck, textviewtip;
	/**
	 * Filled from the inputs on each tap of the complete button; getParams reads them later, when
	 * Volley builds the request body, so they hold the values from the most recent tap.
	 */
	private String phonenum, captcha, passw;
	private ProgressDialog dialogReset;
	/**
	 * Emptied in initial and reloaded from getCaptcha.cookie each time resetRequest's thread runs,
	 * so it carries the cookie present at reset time rather than at captcha time.
	 */
	private String cookieMsgCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initial();
	}

	private void initial() {
		initialTitle();
		setContentView(R.layout.activity_reset_passw);
		bindId();
		cookieMsgCode = "";
	}

	private void initialTitle() {
		titleFragment.setTitleName("重置密码");
		imgTitleLeft = titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		imgTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右标题栏设置
		imgTitleRight = titleFragment.getView_titlefragment_right();
		imgTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void bindId() {
		edittextCaptcha = (EditText) findViewById(R.id.edittext_reset_captcha);
		edittextpassw = (EditText) findViewById(R.id.edittext_reset_passw);
		edittextConfirm = (EditText) findViewById(R.id.edittext_reset_confirm);
		edittextPhonenum = (EditText) findViewById(R.id.edittext_reset_phonenum);
		textviewtip = (TextView) findViewById(R.id.textview_reset_tip);

		btnCaptcha = (Button) findViewById(R.id.btn_reset_captcha);
		btnComplete = (Button) findViewById(R.id.btn_reset_complete);
		textCheck = (TextView) findViewById(R.id.textview_reset_check);

		setListener();
	}

	private void setListener() {
		btnCaptcha.setOnClickListener(captchaBtnListener);
		btnComplete.setOnClickListener(completeBtnListener);
	}

	private View.OnClickListener captchaBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("有无网络连接", "" + isNetworkAvailable(ResetPassw.this));
			if (isNetworkAvailable(ResetPassw.this)) {
				String phonenum = edittextPhonenum.getText().toString();
				// Only the length is checked here, so any 11 characters pass, whereas the complete
				// button validates with StringUtil.isPhonenum.
				if (phonenum.length() != 11) {
					StringUtil.judgeMessage(ResetPassw.this, "请输入正确的手机号码");
				} else {
					getCaptcha.getRealCaptcha(ResetPassw.this, phonenum);
					GetMsgThread getMsgThread = new GetMsgThread(GetMsgHandler);
					getMsgThread.start();
					// Stays unclickable until GetMsgHandler receives GETMSG_END, so no second code
					// can be requested during the countdown.
					btnCaptcha.setClickable(false);
					btnCaptcha.setBackgroundColor(Color.parseColor("#999999"));
					textviewtip.setText("请输入验证码");
					textviewtip.setTextColor(Color.RED);
				}
			} else {
				StringUtil.judgeMessage(ResetPassw.this, "请检查您的网络");
			}

		}
	};
	/**
	 * Built on the main looper so the label and button updates run on the UI thread when messages
	 * arrive from GetMsgThread.
	 */
	private Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CommonPara.GETMSG_BEGIN) {
				// arg1 is shown as the remaining seconds, e.g. arg1 = 45 gives "45秒后重新发送".
				btnCaptcha.setText(msg.arg1 + "秒后重新发送");
				textviewtip.setText("请输入验证码");
				textviewtip.setTextColor(Color.RED);
			} else if (msg.what == CommonPara.GETMSG_END) {
				btnCaptcha.setText("点击获取验证码");
				textviewtip.setText("点击发送验证码至绑定的手机号");
				textviewtip.setTextColor(Color.GRAY);
				btnCaptcha.setClickable(true);
				btnCaptcha.setBackgroundColor(Color.parseColor("#66ccff"));
			}

		}

	};

	// 当点击完成按钮的时候
	private View.OnClickListener completeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks below stop at the first failure, e.g. a valid phone with the alphanumeric
			// password "abc12" gets the length message before the confirmation is compared.
			captcha = edittextCaptcha.getText().toString();// 返回验证码
			phonenum = edittextPhonenum.getText().toString();// 获得电话号码
			passw = edittextpassw.getText().toString();// 获得密码
			String passwconfirm = edittextConfirm.getText().toString();// 获得确认密码
			if (!StringUtil.isPhonenum(phonenum)) {
				StringUtil.judgeMessage(ResetPassw.this, "请输入正确的手机号码");
			} else if (!StringUtil.isPassw(passw)) { // 当密码不在规定范围之内，给出提示
				StringUtil.judgeMessage(ResetPassw.this, "密码只能有字母和数字组成");
			} else if (passw.length() < 6) { // 当密码长度不在指定值之内，给出提示
				StringUtil.judgeMessage(ResetPassw.this, "密码不能少于6位");
			} else if (!passw.equals(passwconfirm)) {
				StringUtil.judgeMessage(ResetPassw.this, "两次输入的密码不一致，请重新输入");
			} else if ((captcha == null) || (captcha.length() == 0)) {
				ToastUtil.showToastInfo(ResetPassw.this, "请输入验证码");
			} else {
				if (isNetworkAvailable(ResetPassw.this)) {
					resetRequest();// 对服务器发送请求
				} else {
					StringUtil.judgeMessage(ResetPassw.this, "请检查您的网络");
				}

			}

		}
	};
	/**
	 * Only dismisses the progress dialog. It is signalled when the server's answer or an error
	 * arrives.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dialogReset.dismiss();
		}
	};

	/**
	 * Shows the dialog on the calling UI thread and moves building and queueing the request to a
	 * background thread; the dialog stays up until the success or error listener signals handler.
	 */
	private void resetRequest() throws NullPointerException
    {
		dialogReset = ProgressDialog.show(this, "系统提示", "正在重置密码", false,
				false);
		Thread postData = new Thread() {
			@Override
			public void run() {
				String url = CommonPara.URL + "users/password/";
				cookieMsgCode = getCaptcha.cookie;
				// Logs only whether a cookie is present, not its value.
				Log.e("修改密码的Cookie：", String.valueOf(cookieMsgCode != null && cookieMsgCode.length() > 0));
				RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();

				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, url, postSuccessListener,
						new Response.ErrorListener() {
							@Override
                            public void onErrorResponse(VolleyError error)
                            {
								// Dismisses first so the dialog closes on every error before the
								// message is shown.
								handler.sendEmptyMessage(0);
								Log.e("resetFail", error.getMessage(), error);
								StringUtil.judgeMessage(ResetPassw.this,
										"网络问题，请稍后注册");
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phonenum);
						map.put("password", passw);
						map.put("verification", captcha);
						return map;
					}

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> map;
						// Without a cookie the request falls back to Volley's default headers.
						if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
							map = new HashMap<String, String>();
							map.put("Cookie", cookieMsgCode);
						} else {
							map = super.getHeaders();
						}
						return map;
					}
				};

				mQueue.add(stringRequest);
            }
        };
		postData.start();
    }

    private Response.Listener<String> postSuccessListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            Log.e("reset succeed", response);
            // Dismisses before parsing, so a malformed body still closes the dialog.
            handler.sendEmptyMessage(0);
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when "message" is missing, which lands in the
                // catch and shows the network-problem text.
                String errorMsg = jsonObject.getString("message");
                if (errorMsg.equals("OK"))
                {
                    Intent intent = new Intent(ResetPassw.this,DengluActivity.class);
                    // Opens the login screen without finishing this activity, so it stays on the
                    // back stack beneath it.
                    startActivity(intent);
                    ToastUtil.showToastInfo(ResetPassw.this, "重置密码成功");
                } else
                {
                    StringUtil.judgeMessage(ResetPassw.this, errorMsg);
                }
            } catch (JSONException e)
            {
                StringUtil.judgeMessage(ResetPassw.this, "网络问题，请稍后注册");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes the activity on the back key, then still lets the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
