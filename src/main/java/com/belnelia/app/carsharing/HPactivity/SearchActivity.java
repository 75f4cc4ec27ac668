/*
 * Filters the activities held in CampusActitivityList's static lists by title as the user types,
 * and shows the matches in a ListView. Each text change clears the seven static result lists,
 * refills them with the matching entries and sets a new MyAdapter that reads them. The lists run
 * in parallel, so one index describes the same activity in every list. Tapping a row hands the
 * matched activity's id to HuodongDetail through its static fields before starting it.
 * onPostResume relaunches the app's launch activity whenever the application cookie is empty.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	private EditText edittext_key;// 搜索框 关键字
	private TextView textview_cancel;// 取消

	private ListView listview_result;// 搜索结果列表
	private TextView textview_prompt;// 搜索结果提示（搜索失败时显示）

	private String strNickname;
	private String strKey;// 搜索框中的字符串

	// 用于列表显示的数组
	public static List<Integer> idList = new ArrayList<Integer>();
	/**
	 * Public static, so the contents outlive this activity and stay visible to other classes until
	 * the next text change; all seven lists must be cleared and added to together to keep their
	 * indexes aligned.
	 */
	public static List<String> titleList = new ArrayList<String>();
	public static List<String> full_timeList = new ArrayList<String>();
	public static List<String> numberList = new ArrayList<String>();
	public static List<String> startList = new ArrayList<String>();
	public static List<String> addressList = new ArrayList<String>();
	public static List<String> statusList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_search);
		getuserInfo();
		initId();// 找到标识符
		searchKeyDispose();
	}

	// 根据搜索框字符串搜索关键字
	private void searchKeyDispose() {
		// 关键字搜索
		edittext_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field clears the results and hides the prompt instead of searching, so
				// getSearchResult never receives an empty key.
				if (!edittext_key.getText().toString().isEmpty()) {
					idList.clear();
					titleList.clear();
					full_timeList.clear();
					addressList.clear();
					startList.clear();
					numberList.clear();
					statusList.clear();
					getSearchResult(s.toString());
					strKey = s.toString();// 获得搜索的关键字
					// A fresh adapter on each change makes the list show the refilled static
					// lists.
					listview_result.setAdapter(new MyAdapter());
					listview_result
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// 跳转到点击的活动的详细页面
									Intent intent = new Intent(
											SearchActivity.this,
											HuodongDetail.class);
									// position indexes idList in the same order the adapter
									// displays; the id and flag go through HuodongDetail's static
									// fields, not intent extras.
									HuodongDetail.activityId = idList
											.get(position);
									HuodongDetail.BACK_ACTIVITY_FLAG = 1;
									startActivity(intent);

								}
							});
					Log.e("s", s.toString());
				} else {
					idList.clear();
					titleList.clear();
					full_timeList.clear();
					addressList.clear();
					startList.clear();
					numberList.clear();
					statusList.clear();
					listview_result.setAdapter(new MyAdapter());
					textview_prompt.setText("");
					textview_prompt.setVisibility(View.GONE);
				}

			}
		});
		textview_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
	}

	// 获取搜索结果
	private void getSearchResult(String strKey) {
		// Walks CampusActitivityList.titleList and reads the other six source lists at the same
		// index, so each of them must be at least as long as titleList. Matching uses
		// String.contains, which is case-sensitive.
		boolean flag = false;
		for (int i = 0; i < CampusActitivityList.titleList.size(); i++) {
			Log.e("搜索Id", String.valueOf(CampusActitivityList.idList.get(i)));
			Log.e("搜索标题", CampusActitivityList.titleList.get(i));
			Log.e("搜索时间", CampusActitivityList.full_timeList.get(i));
			Log.e("搜索人数", CampusActitivityList.numberList.get(i));
			Log.e("搜索发起人", CampusActitivityList.startList.get(i));
			Log.e("搜索地址", CampusActitivityList.addressList.get(i));
			Log.e("活动发起人判断", CampusActitivityList.statusList.get(i));
			if (CampusActitivityList.titleList.get(i).contains(strKey)) {
				// 匹配成功
				Log.e("SearchActivity", "搜索到的字符串:" + strKey);
				flag = true;
				// j is reset to 0 for every match, so each hit goes to the front: matches at
				// source indexes 2 and 5 end up in the order 5, then 2.
				int j = 0;
				idList.add(j, CampusActitivityList.idList.get(i));
				titleList.add(j, CampusActitivityList.titleList.get(i));
				full_timeList.add(j, CampusActitivityList.full_timeList.get(i));
				numberList.add(j, CampusActitivityList.numberList.get(i));
				startList.add(j, CampusActitivityList.startList.get(i));
				addressList.add(j, CampusActitivityList.addressList.get(i));
				statusList.add(j, CampusActitivityList.statusList.get(i));
				j++;
			}
		}
		// The prompt shows only while nothing matches.
		if (!flag) {
			// 匹配失败，显示提示信息
			textview_prompt.setText("没有搜索到相关活动");
			textview_prompt.setVisibility(View.VISIBLE);
		} else {
			textview_prompt.setVisibility(View.GONE);
		}
	}

	private void initId() {
		edittext_key = (EditText) findViewById(R.id.edittext_search_key);
		textview_cancel = (TextView) findViewById(R.id.textview_search_cancal);
		listview_result = (ListView) findViewById(R.id.listview_search_result);
		textview_prompt = (TextView) findViewById(R.id.textview_search_prompt);
	}

	// 自定义Adapter
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows titleList, which is filled in step with the other six lists.
			return titleList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.hd_list_item, null);
			TextView textuser1 = (TextView) view
					.findViewById(R.id.text_huodong_user1);
			TextView textuser2 = (TextView) view
					.findViewById(R.id.text_huodong_user2);
			TextView textname = (TextView) view
					.findViewById(R.id.text_huodong_name);
			TextView textnum = (TextView) view
					.findViewById(R.id.text_huodong_num);
			TextView textspot = (TextView) view
					.findViewById(R.id.text_huodong_spot);
			TextView texttime = (TextView) view
					.findViewById(R.id.text_huodong_time);
			// 判断是不是发起人，“1”表示非发起人，“0”表示发起人

			if (statusList.get(position).equals("0")) {
				textuser1.setText(startList.get(position));
				textuser2.setVisibility(View.GONE);
			} else {
				textuser1.setVisibility(View.GONE);
				textuser2.setText(startList.get(position));
			}
			textname.setText(titleList.get(position));
			textnum.setText(numberList.get(position));
			textspot.setText(addressList.get(position));
			texttime.setText(full_timeList.get(position));
			return view;
		}
	}

	// 获取用户信息
	private void getuserInfo() {
		UserInfo userInfo = new UserInfo();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("Tonpostresume", "onpostresume");
		MainApplication mainApplication = (MainApplication) getApplicationContext();
		Log.e("我的cookSearchAc", String.valueOf(!mainApplication.getCookie().isEmpty()));
		// getCookie must not return null here, since isEmpty is called on its result.
		if (mainApplication.getCookie().isEmpty()) {// 未登录时
			// 如果cookie为空，重启应用
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above the launch activity when it
			// already exists in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
}
