/*
 * Shows the user's profile from a UserInfo object and, only when its is_student value is "0", also
 * fills a block of trip fields. onCreate builds the title, layout and view bindings, fills the
 * texts through myInfo, then hides the trip block for any other value; that check relies on myInfo
 * having set idString first. Each of the eight modify rows opens MyInfo2 and closes this screen,
 * while back, from the title button or the key, returns to Tabholder with tab flag 3. On resume,
 * an empty cookie restarts the app at its launch activity.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.UserInfo;

public class MyInfo1 extends BaseTitleActivity implements View.OnClickListener {
	private FrameLayout imgTitleLeft;
	private LinearLayout llayoutchuxing;
	private TextView textName;
	private TextView textSex;
	private TextView textPhone;
	private TextView textDate;
	private TextView textStaticStatus;
	private TextView textStart;
	private TextView textMiddle;
	private TextView textDtnt;
	private TextView textPrice;
	private TextView textMyTriptime;
	private TextView textWeekdays;
	private String idString;
	private RelativeLayout rlayoutmodify1;
	private RelativeLayout rlayoutmodify2;
	private RelativeLayout rlayoutmodify3;
	private RelativeLayout rlayoutmodify4;
	private RelativeLayout rlayoutmodify5;
	private RelativeLayout rlayoutmodify6;
	private RelativeLayout rlayoutmodify7;
	private RelativeLayout rlayoutmodify8;
	private String cookieMsgCode;

	/**
	 * The order matters: initial() binds the views that myInfo() writes to, and myInfo() sets
	 * idString, which the visibility check below reads.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		initial();
		myInfo();
		// Trip details are only shown when the user is not a student
		if (!idString.equals("0"))
			llayoutchuxing.setVisibility(View.GONE);
	}

	/**
	 * Profile fields are always set from a new UserInfo; the trip fields are set only for an
	 * is_student value of "0".
	 */
	private void myInfo() {
		UserInfo userInfo = new UserInfo();

		textName.setText(userInfo.getNickname());
		textSex.setText(userInfo.getGender());
		textPhone.setText(userInfo.getContact_phone());
		textDate.setText(userInfo.getRegister_time());
		textStaticStatus.setText(userInfo.getStatic_status());
		idString = userInfo.getIs_student();
		Log.e("idString", idString);
		if (userInfo.getIs_student().equals("0")) {
			try {
				textStart.setText(userInfo.getStart_point());
				textMiddle.setText(userInfo.getMiddle_points());
				textDtnt.setText(userInfo.getEnd_point());
				
				Log.e("idString", textDtnt.getText().toString());
				
				textWeekdays.setText(userInfo.getWeekly());
				textPrice.setText(userInfo.getPrice());
				textMyTriptime.setText(userInfo.getMytriptime());
			} catch (java.lang.NullPointerException n) {
				n.getMessage();
			}
		}
	}

	private void initial() {
		initialTitle();
		setContentView(R.layout.activity_my_info1);
		bindId();
		MainApplication myApplication = (MainApplication) getApplication();
		cookieMsgCode = myApplication.getCookie();
	}

	private void initialTitle() {
		titleFragment.setTitleName("我的信息");
		imgTitleLeft = titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		// Sets tab flag 3 before starting Tabholder, then finishes so this screen does not stay
		// below it.
		imgTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainApplication app = (MainApplication) getApplicationContext();
				app.setCURRENT_TAB_FLAG(3);
				startActivity(new Intent(MyInfo1.this, Tabholder.class));
				finish();
			}
		});
	}

	private void bindId() {
		llayoutchuxing = (LinearLayout) findViewById(R.id.llayout_myinfo1_chuxing);
		rlayoutmodify1 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify1);
		rlayoutmodify2 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify2);
		rlayoutmodify3 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify3);
		rlayoutmodify4 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify4);
		rlayoutmodify5 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify5);
		rlayoutmodify6 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify6);
		rlayoutmodify7 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify7);
		rlayoutmodify8 = (RelativeLayout) findViewById(R.id.rlayout_myinfo1_modify8);
		textPrice = (TextView) findViewById(R.id.textview_myinfo1_CXprice);
		textStart = (TextView) findViewById(R.id.textview_myinfo1_start);
		textDtnt = (TextView) findViewById(R.id.textview_myinfo1_dtnt);
		textName = (TextView) findViewById(R.id.textview_myinfo1_name);
		textSex = (TextView) findViewById(R.id.textview_myinfo1_sex);
		textPhone = (TextView) findViewById(R.id.textview_myinfo1_phone);
		textDate = (TextView) findViewById(R.id.textview_myinfo1_date);
		textMiddle = (TextView) findViewById(R.id.textview_myinfo1_middle);
		textMyTriptime = (TextView) findViewById(R.id.textview_myinfo1_CXtime);
		textWeekdays = (TextView) findViewById(R.id.textview_myinfo1_CXweekly);
		textStaticStatus = (TextView) findViewById(R.id.text_myinfo1_static_status);
		setListener();
	}

	private void setListener() {
		rlayoutmodify1.setOnClickListener(this);
		rlayoutmodify2.setOnClickListener(this);
		rlayoutmodify3.setOnClickListener(this);
		rlayoutmodify4.setOnClickListener(this);
		rlayoutmodify5.setOnClickListener(this);
		rlayoutmodify6.setOnClickListener(this);
		rlayoutmodify7.setOnClickListener(this);
		rlayoutmodify8.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All eight rows do the same thing: open MyInfo2 with no extras, so MyInfo2 cannot tell
		// which row was tapped, then finish this screen.
		switch (v.getId()) {
		case R.id.rlayout_myinfo1_modify1:
			Intent intent1 = new Intent(this, MyInfo2.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify2:
			Intent intent2 = new Intent(this, MyInfo2.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify3:
			Intent intent3 = new Intent(this, MyInfo2.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify4:
			Intent intent4 = new Intent(this, MyInfo2.class);
			startActivity(intent4);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify5:
			Intent intent5 = new Intent(this, MyInfo2.class);
			startActivity(intent5);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify6:
			Intent intent6 = new Intent(this, MyInfo2.class);
			startActivity(intent6);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify7:
			Intent intent7 = new Intent(this, MyInfo2.class);
			startActivity(intent7);
			finish();
			break;
		case R.id.rlayout_myinfo1_modify8:
			Intent intent8 = new Intent(this, MyInfo2.class);
			startActivity(intent8);
			finish();
			break;
		default:
			break;

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to Tabholder with tab flag 3 rather than to whatever activity lies below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainApplication app = (MainApplication) getApplicationContext();
			app.setCURRENT_TAB_FLAG(3);
			startActivity(new Intent(this, Tabholder.class));
			finish();
		}
		// After the back handling above, super.onKeyDown still runs for the same key.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("Tonpostresume", "onpostresume");
		MainApplication myApplication = (MainApplication) getApplicationContext();
		// Same check as in the other screens: an empty cookie starts the app's launch intent with
		// FLAG_ACTIVITY_CLEAR_TOP, and this activity is not finished here.
		if (myApplication.getCookie().isEmpty()) {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
}
