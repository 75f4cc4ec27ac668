/*
 * Settings screen with text items for version info, about-us, clearing and logging off, dispatched
 * by the view id in textClick. onCreate inflates the layout before initial, which sets up the
 * title bar, binds the views and reads the session cookie. Each time the screen resumes,
 * onPostResume relaunches the app's launcher activity if the session cookie is empty.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnelia.app.carsharing.HPactivity.DengluActivity;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.util.InfoUtils;
import com.belnelia.app.carsharing.util.StringUtil;

/**
 * @description 设置activity
 */
public class Myset extends BaseTitleActivity {

	private String cookieMsgCode;

	private FrameLayout imgTitleLeft;// 顶部导航栏左侧图标
	private FrameLayout imgTitleRight;// 顶部导航栏右侧图标
	private TextView textVersioninfo;
	private TextView textAboutus;
	private TextView textClear;
	private TextView textLogoff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated before initial so the findViewById calls in bindId find the text views.
		setContentView(R.layout.activity_myset);

		initial();
	}

	/**
	 * Initial title and other information.
	 */
	private void initial() {
		initialTitle();
		bindId();

		MainApplication mainApplication = (MainApplication) getApplication();
		cookieMsgCode = mainApplication.getCookie();
	}

	/**
	 * Initial titile.
	 */
	private void initialTitle() {
		titleFragment.setTitleName("设置");

		imgTitleLeft = titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		imgTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		imgTitleRight = titleFragment.getView_titlefragment_right();

		imgTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Binding id.
	 */
	private void bindId() {
		textVersioninfo = (TextView) findViewById(R.id.text_myset_versioninfo);
		textAboutus = (TextView) findViewById(R.id.text_myset_aboutus);
		textClear = (TextView) findViewById(R.id.text_myset_clear);
		textLogoff = (TextView) findViewById(R.id.text_myset_logoff);
	}

	/**
	 * textview click.
	 */
	public void textClick(View view) {
		InfoUtils infoUtils = new InfoUtils();
		switch (view.getId()) {
		case R.id.text_myset_versioninfo:
			// Only shows a fixed message; no version check is made here.
			StringUtil.judgeMessage(this, "已是最新版本");
			break;
		case R.id.text_myset_aboutus:
			Intent aboutmeIntent = new Intent(Myset.this, AboutMe.class);
			startActivity(aboutmeIntent);
			break;
		case R.id.text_myset_clear:
			StringUtil.judgeMessage(this, "成功清除");
			break;
		case R.id.text_myset_logoff:
			// Cached info is cleared before the login screen starts, then exitActivity is called
			// after startActivity so the new screen is already requested.
			infoUtils.clearCacheInfo();
			
			Intent dengluIntent = new Intent(Myset.this, DengluActivity.class);
			startActivity(dengluIntent);
			
			SysApplication.getInstance().exitActivity();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("Tonpostresume", "onpostresume");
		MainApplication mainApplication = (MainApplication) getApplicationContext();
		// 会话为空时重新启动应用
		if (mainApplication.getCookie().isEmpty()) {
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
}
