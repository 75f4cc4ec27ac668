/*
 * Lets a user post a carpool trip: the form collects start, destination, up to five middle points,
 * a date, a start time, a phone number and, for users whose student flag is "0", a fare and a seat
 * limit. A tap on the submit button checks the form; then showProgressAndStart shows a blocking
 * spinner, and one second later faqiPinChe posts the fields through Volley as form parameters,
 * with the stored cookie. The date and time dialogs write into the label views that the checks and
 * getParams later read. A successful reply opens Tabholder on its first tab.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起拼车界面
 */
public class StartPin extends BaseTitleActivity implements View.OnClickListener{

	private FrameLayout imgTitleLeft;	/*返回键*/
	private Button btnFaqi;		/*确认发起按钮*/
	private EditText [] editTextMiddle;	/*中间点还有5个*/
	private EditText edittextStart,edittextDtnt,edittextCMaxnum,edittextFee,edittextPhonenum;
	private EditText edittextMiddle1,edittextMiddle2,edittextMiddle3,edittextMiddle4,edittextMiddle5;
	private LinearLayout llayoutMiddle,llayoutifstudent;
	private ImageView imgUnfold;
	private TextView textDate,textTime1;
	private TimePickerDialog tpdialog = null;
	/**
	 * cookieMsgCode is read once from the application in initial and is later sent as the Cookie
	 * header. strDate holds the confirmed date in dotted form and stays null until the date dialog
	 * is confirmed.
	 */
	private String cookieMsgCode,strDate;

	/**
	 * Student flag read in bindId; when it is "0", the fare and seat fields are shown, required
	 * and sent.
	 */
	private String stuString = null;
	private ProgressDialog progress;
	/**发起拼车监听接口*/
	private View.OnClickListener faqiBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Checks stop at the first failing field and show its message, so submission starts
			// only when every check passes. Users flagged "0" must also give a fare and a seat
			// count that StringUtil.isperson accepts.
			if(stuString.equals("0")){
				if(edittextStart.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "出发地不能为空");
				}
				else if(edittextDtnt.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "目的地不能为空");
				}
				else if(textDate.getText().equals("选择日期")){
					StringUtil.judgeMessage(StartPin.this, "日期不能为空");
				}
				else if(textTime1.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "开始时间不能为空");
				}
				else if(edittextCMaxnum.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "最大拼车人数不能为空");
				}
				else if(!StringUtil.isperson(edittextCMaxnum.getText().toString())){
					StringUtil.judgeMessage(StartPin.this, "最大拼车人数应在1到6之间");
				}
				else if(edittextFee.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "全车价格不能为空");
				}else if(!StringUtil.isPhonenum(edittextPhonenum.getText().toString())){
					StringUtil.judgeMessage(StartPin.this, "请填写正确的电话号码");
				}
				else{
					showProgressAndStart();
				}
			}else{
				// Other users skip the seat-count and fare checks. This matches the hidden
				// llayoutifstudent section and getParams, which sends those two fields only for
				// flag "0".
				if(edittextStart.getText().toString().isEmpty()){
					StringUtil.judgeMessage(StartPin.this, "出发地不能为空");
				}else{
					if(edittextDtnt.getText().toString().isEmpty()){
						StringUtil.judgeMessage(StartPin.this, "目的地不能为空");
					}else{
						if(textDate.getText().equals("选择日期")){
							StringUtil.judgeMessage(StartPin.this, "日期不能为空");
						}else{
							if(textTime1.getText().toString().isEmpty()){
								StringUtil.judgeMessage(StartPin.this, "开始时间不能为空");
							}else{
								if(!StringUtil.isPhonenum(edittextPhonenum.getText().toString())){
									StringUtil.judgeMessage(StartPin.this, "请填写正确的电话号码");
								}
								else{
									showProgressAndStart();
								}

							}
						}
					}
				}
			}
		}
	};
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			// faqiPinChe only enqueues the request; the progress dialog stays until its answer
			// arrives, so the trip cannot be sent twice.
			faqiPinChe();
		}
	};
	//展开按钮
	private View.OnClickListener unfoldImgListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles the block of five middle-point boxes and swaps the icon between its fold and
			// unfold images.
			if(llayoutMiddle.getVisibility()==View.GONE){
				llayoutMiddle.setVisibility(View.VISIBLE);
				imgUnfold.setImageResource(R.drawable.common_fold);
			}else{
				llayoutMiddle.setVisibility(View.GONE);
				imgUnfold.setImageResource(R.drawable.common_unfold);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with SysApplication, whose exitActivity is called from onKeyDown just before
		// the process exits.
		SysApplication.getInstance().addActivity(this);
		initial();
	}
	private void initial(){
		initialTitle();
		setContentView(R.layout.activity_startpin);
		setTitle("和任何人");
		bindId();
		MainApplication application = (MainApplication)getApplication();
		// The cookie is captured only here, so it is fixed for the life of this screen.
		cookieMsgCode = application.getCookie();
	}
	private void initialTitle(){
		titleFragment.setTitleName("发起拼车");
	}
	private void bindId(){
		btnFaqi = (Button)findViewById(R.id.btn_startpin_faqi);
		llayoutMiddle = (LinearLayout)findViewById(R.id.llayout_startpin_middle);
		llayoutifstudent = (LinearLayout)findViewById(R.id.llayout_startpin_ifstudent);
		imgUnfold = (ImageView)findViewById(R.id.img_startpin_unfold);
		textDate = (TextView)findViewById(R.id.text_startpin_date);
		textTime1 = (TextView)findViewById(R.id.text_startpin_time1);
		edittextStart = (EditText)findViewById(R.id.edittext_startpin_start);
		edittextDtnt = (EditText)findViewById(R.id.edittext_startpin_dtnt);
		edittextCMaxnum = (EditText)findViewById(R.id.edittext_startpin_maxnum);
		edittextFee = (EditText)findViewById(R.id.edittext_startpin_fee);
		edittextPhonenum = (EditText)findViewById(R.id.edittext_startpin_phonenum);
		/*中间地址*/
		edittextMiddle1 = (EditText)findViewById(R.id.edittext_startpin_middle1);
		edittextMiddle2 = (EditText)findViewById(R.id.edittext_startpin_middle2);
		edittextMiddle3 = (EditText)findViewById(R.id.edittext_startpin_middle3);
		edittextMiddle4 = (EditText)findViewById(R.id.edittext_startpin_middle4);
		edittextMiddle5 = (EditText)findViewById(R.id.edittext_startpin_middle5);
		// The array order sets the order of the middle points in the request.
		editTextMiddle = new EditText[]{edittextMiddle1,edittextMiddle2,edittextMiddle3,edittextMiddle4,edittextMiddle5};

		UserInfo userInfo = new UserInfo();
		stuString = userInfo.getIs_student();
		// Any flag other than "0" hides the fare and seat section.
		if(!stuString.equals("0")){
			llayoutifstudent.setVisibility(View.GONE);
		}
		setListener();
	}
	private void setListener(){
		btnFaqi.setOnClickListener(faqiBtnListener);
		imgUnfold.setOnClickListener(unfoldImgListener);
		textTimeClick();
		textDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textDateClick();
			}
		});
	}
	private void textDateClick(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_layout, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		// The shared date/time layout is reused with its time section hidden, so only the date
		// picker shows.
		LinearLayout llayoutEmpty = (LinearLayout)view.findViewById(R.id.llayout_time_select);
		llayoutEmpty.setVisibility(View.GONE);
		// The dialog cannot be cancelled and has only a confirm button, so it closes only through
		// confirm.
		builder.setCancelable(false);
		builder.setView(view);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The picker opens at today's date. No change listener is set because the value is read
		// only on confirm.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		builder.setTitle("选取日期");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the +1. For example, month index 2 and
				// day 5 give a label ending -03-05, and strDate then ends .03.05.
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				textDate.setText(sb);
				strDate = sb.toString().replaceAll("-", ".");
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
	 * always prompts.
	 */
	public long temptime = 0;

	public void showProgressAndStart(){
		progress = new ProgressDialog(this);
		progress.setTitle("系统提示");
		progress.setMessage("正在发起拼车");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		// The user cannot dismiss the spinner; only the response or error listener in faqiPinChe
		// closes it.
		progress.setCancelable(false);
		handler.postDelayed(runnable, 1000);
	}
	/**发起拼车请求*/
	private void faqiPinChe(){
		String posturl = CommonPara.URL+"trip/post/";
		// Every submission goes through the app's one request queue.
		RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, posturl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("发起拼车", response);
						// The spinner is dismissed before parsing, so every outcome, including a
						// parse failure, closes it.
						progress.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							String message = jsonObject.getString("message");
							int status = jsonObject.getInt("status");
							// Status 200 means the trip was posted. The tab flag is set to 0
							// before Tabholder starts, and finish removes this form. Any other
							// status shows the server's message.
							if(status==200){
								MainApplication mainApp = (MainApplication)getApplicationContext();
								mainApp.setCURRENT_TAB_FLAG(0);
								startActivity(new Intent(StartPin.this, Tabholder.class));
								StartPin.this.finish();
							}else{
								ToastUtil.showToastInfo(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToastInfo("网络连接异常");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				ToastUtil.showToastInfo("网络连接异常");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				UserInfo userInfo =new UserInfo();

				// The flag is read again from a new UserInfo rather than from stuString.
				if(userInfo.getIs_student().equals("0")){
					map.put("price", edittextFee.getText().toString());
					map.put("total_number", edittextCMaxnum.getText().toString());
				}
				/*中间路径*/
				StringBuilder StrBufMiddle = new StringBuilder();
				// Empty boxes are skipped, and a comma is added after each filled one.
				for(int i=0;i<editTextMiddle.length;i++){
					if(!editTextMiddle[i].getText().toString().isEmpty()){
						StrBufMiddle.append(editTextMiddle[i].getText().toString()+",");
					}
				}
				if(StrBufMiddle.toString().isEmpty()){
					// With no middle points, a single space is sent rather than leaving out the
					// key.
					map.put("middle_points", " ");
				}else{
					String stringMiddle = StrBufMiddle.toString();
					// This drops the trailing comma: "A,B," becomes "A,B" plus the last character
					// "," with its comma removed, which gives "A,B".
					stringMiddle = stringMiddle.substring(0, stringMiddle.length()-1)+
							stringMiddle.substring(stringMiddle.length()-1, stringMiddle.length()).replaceAll(",", "");
					map.put("middle_points", stringMiddle);
				}
				// The date goes in dotted form and the time as the HH:mm text of the label.
				map.put("date", strDate);
				map.put("start_point", edittextStart.getText().toString());
				map.put("end_point", edittextDtnt.getText().toString());
				map.put("time", textTime1.getText().toString());
				map.put("contact", edittextPhonenum.getText().toString());
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers;
				// When a cookie is present, the header map holds only the Cookie entry. Otherwise
				// Volley's default headers are used.
				if(cookieMsgCode != null && cookieMsgCode.length()>0){
					headers = new HashMap<String, String>();
					headers.put("Cookie", cookieMsgCode);
				}else{
					headers = super.getHeaders();
				}
				return headers;
			}
		};
		requestQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			default:
				break;
		}
	}
	private void textTimeClick(){
		textTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is rebuilt on each tap, so it always opens at the current time.
				initTimePicker(textTime1);	/*定义开始时间*/
				tpdialog.show();
			}
		});

	}
	/**定义开始时间*/
	private void initTimePicker(final TextView txt){
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour,min;
				// Pads to two digits: hour 9 and minute 5 give "09:05".
				if(hourOfDay < 10)
					hour = "0" + String.valueOf(hourOfDay);
				else
					hour = String.valueOf(hourOfDay);
				if(minute < 10)
					min = "0" + String.valueOf(minute);
				else
					min = String.valueOf(minute);
				txt.setText(hour + ":" + min);
				tpdialog.dismiss();
			}
		};
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// The true argument selects 24-hour mode, which matches the 00 to 23 hours written by the
		// listener.
		tpdialog = new TimePickerDialog(StartPin.this, otsl, hourOfDay, minute, true);
	}
	//监听系统按钮的点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press at time t prompts, a second press at t+1500 ms exits, and a press at t+2500
			// ms would prompt again and reset the timer.
			if(System.currentTimeMillis()-temptime>2000){
				ToastUtil.showToastInfo("再点击一次退出程序");
				temptime = System.currentTimeMillis();
			}else{
				MainApplication app = (MainApplication)getApplicationContext();
				// Resets the tab flag to the first tab before every registered activity is closed
				// and the process ends.
				app.setCURRENT_TAB_FLAG(0);
				SysApplication.getInstance().exitActivity();
				System.exit(0);
			}
			// Back is consumed in both branches, so this screen is never simply finished by the
			// key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
