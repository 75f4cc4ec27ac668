/*
 * Shows the signed-in user's trip records by fetching them from the server and listing them.
 * onCreate calls initial, which sets up the title bar, reads the session cookie, inflates the
 * layout, binds views and queues a GET request. Volley calls the response listener later. It
 * splits the returned trips on their "static" flag into two pairs of lists, then
 * getMyChuXingInfoguding rebuilds the row lists from the "false" entries. initCommentData adds one
 * row per entry and rebinds listview_guding each time. Tapping a row appends a detail map to that
 * row's child list and refreshes the adapter.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.belnelia.app.carsharing.adapter.MyChuXingAdapter;
import com.belnelia.app.carsharing.adapter.MyChuXingDetailAdapter;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.Chuxinginfo;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的出行
 */
public class Mychuxing1 extends BaseTitleActivity {

	/**
	 * Session cookie read from MainApplication in initial; getHeaders sends it as the Cookie
	 * header only when it is non-null and non-empty.
	 */
	private String cookieMsgCode;

	private FrameLayout imgTitleLeft;// 顶部导航栏左侧图标
	private LinearLayout llayout_guding;
	private RelativeLayout rlayout_guding;
	private ListView listview_guding;
	private ListView listview_jishi;
	private Button btn_delete;
	private TextView textview_from_guding;
	private TextView textview_to_guding;
	private ExpandableListView Exlistview_guding;
	private ExpandableListView Exlistview_jishi;
	private ExpandableListView EListView_guding;
	/**
	 * Row maps shown in listview_guding; index i here pairs with index i of list_chuxing_child.
	 */
	private ArrayList<HashMap<String, Object>> list_chuxing;
	/**
	 * One child list per row, kept in step with list_chuxing so a clicked position can index it
	 * directly.
	 */
	private ArrayList<List<HashMap<String, Object>>> list_chuxing_child;
	private MyChuXingDetailAdapter mychuxingdetailAdapter;
	private MyChuXingAdapter mychuxingAdapter;
	/**
	 * Filled only by the response handler; the x/y counters there equal each list's size because
	 * the lists start empty and one request is sent per onCreate.
	 */
	private List<JSONObject> MyGuDingList = new ArrayList<JSONObject>();
	private List<Integer> MyGuDingIdList = new ArrayList<Integer>();
	private List<JSONObject> MyJiShiList = new ArrayList<JSONObject>();
	private List<Integer> MyJiShiIdList = new ArrayList<Integer>();
	private List<Chuxinginfo> chuxinggudingList = new ArrayList<Chuxinginfo>();
	private List<Chuxinginfo> chuxingjishiList = new ArrayList<Chuxinginfo>();
	private org.json.JSONArray jsonArray;
	private int jsonid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initial();
	}

	/**
	 * Initial title and other information.
	 */
	private void initial() {
		initialTitle();

		MainApplication mainApplication = (MainApplication) getApplication();
		cookieMsgCode = mainApplication.getCookie();

		// Must come before bindId, because findViewById searches only the content view; earlier
		// lookups would return null and the adapter calls would fail.
		setContentView(R.layout.activity_mychuxing1);

		bindId();

		getMyChuXingInfo();
	}

	/**
	 * Resets both row lists, then turns every entry in MyJiShiList (the trips whose "static" is
	 * "false") into one row. Because initList runs first, calling it again replaces the rows
	 * instead of adding to them.
	 */
	private void getMyChuXingInfoguding() {
		initList();
		Log.e("好打", MyJiShiList.toString());
			for (int i = 0; i < MyJiShiList.size(); i++) {
				parseMyChuXingInfo(MyJiShiList.get(i));
			}
		}

	/**
	 * A missing "time_interval" or "total_number" key throws here; the catch skips only this
	 * entry, and the loop in getMyChuXingInfoguding goes on with the next one.
	 */
	private void parseMyChuXingInfo(JSONObject jsonobject) {
		try {
			String time=jsonobject.getString("time_interval");
			String total_number=jsonobject.getString("total_number");
			Log.e("time", time+"/"+total_number);
			initCommentData(time,total_number);
			Log.e("time33", time+"/"+total_number);
		} catch (JSONException e) {	
			e.printStackTrace();
		}
}
	/**
	 * Callers pass time_interval as from and total_number as to; both become one row map plus an
	 * empty child list.
	 */
	private void initCommentData(String from,  String to) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		//获取信息
		map.put("from", from);
		map.put("to", to);
		
		// 初始化数据
		Chuxinginfo chuxinginfo = new Chuxinginfo(from, to);
		Log.e("chuxinginfo", chuxinginfo.getStart());
		list_chuxing.add(map);
		
		Log.e("my", list_chuxing.toString());
		// Appending the child list together with the row keeps both lists the same length, which
		// the click handler's get(position) relies on.
		list_chuxing_child.add(new ArrayList<HashMap<String, Object>>());
		mychuxingdetailAdapter = null;
		// A new adapter over the full lists is built on every call, so after the last entry the
		// list shows every row; the detail adapter is passed as null.
		mychuxingAdapter = new MyChuXingAdapter(Mychuxing1.this,list_chuxing,list_chuxing_child,myOnitemcListener,mychuxingdetailAdapter);
		// 设置数据
		listview_guding.setAdapter(mychuxingAdapter);
		// Replaced on each call; every copy does the same thing, so the last one set is the one
		// that runs.
		listview_guding.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		    @Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		        //parent表示adapterview  
		        //view表示点击的item  
		        //position表示点击的是第几个item  
		        HashMap<String, Object> chuxingMap = new HashMap<String, Object>();
				//获取信息
				chuxingMap.put("date", "19.34");
				chuxingMap.put("time", "13:28");
				chuxingMap.put("num", "7");
				chuxingMap.put("phone", "13800000000");
				chuxingMap.put("totnum", "30");
				chuxingMap.put("price", "24");
				// position is the clicked row; e.g. tapping the second row adds a map to
				// list_chuxing_child.get(1).
				list_chuxing_child.get(position).add(chuxingMap);
				// The adapter is cleared and given the same lists again, then redrawn so the new
				// child entry appears.
				mychuxingAdapter.clearList();
				mychuxingAdapter.updateList(list_chuxing,list_chuxing_child);
				mychuxingAdapter.notifyDataSetChanged();
		    }  
		}); 
		Log.e("my", "OK");
	}

	private void initList() {
		list_chuxing=new ArrayList<HashMap<String, Object>>();
		list_chuxing_child=new ArrayList<List<HashMap<String, Object>>>();
	}

	/**
	 * 获取所有信息
	 */
	private void getMyChuXingInfo() {
		// Trip records endpoint, appended to the server base URL in CommonPara.
		final String chuxingUrl = CommonPara.URL + "trip/user/records/";

		RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, chuxingUrl,
				new Response.Listener<String>() {

					
					@Override
					public void onResponse(String response) {
						Log.e("拼车", response);
						JSONObject responseJson;
						try {
							responseJson = new JSONObject(response);
							int status = responseJson.getInt("status");
							String message = responseJson.getString("message");
							// The server's message is always shown, even when status is 200.
							ToastUtil.showToastInfo(message);
							if (status != 200) {
								ToastUtil.showToastInfo("加载失败");
							} else {
								// "results" holds one JSON object per trip.
								jsonArray = responseJson.getJSONArray("results");
								Log.e("JSONArray",
										String.valueOf(jsonArray.length()));

								int x = 0;// 固定出行数组变量
								int y = 0;// 即时出行数组变量

								// First pass keeps only trips whose "static" string is "true";
								// each object and its trip_id are stored at the same index in the
								// two lists.
								for (int i = 0; i < jsonArray.length(); i++) {

									String strstatic = jsonArray
											.getJSONObject(i).getString(
													"static");
									int jsonid=jsonArray.getJSONObject(i)
									.getInt("trip_id");
									// Plain string comparison: a value other than "true" or
									// "false" lands in neither list.
									if (strstatic.equals("true")) {
									

										MyGuDingList.add(x, jsonArray
												.getJSONObject(i));
										MyGuDingIdList.add(x, jsonid);
										Log.e("值：",
												 x+"/"+jsonid);
										x++;
									}
								
									}
								
								//分离循环
								for (int i = 0; i < jsonArray.length(); i++) {
									
									
									// Second pass collects the "false" trips and reads the detail
									// fields of every trip for logging.
									int jsonid=jsonArray.getJSONObject(i)
									.getInt("trip_id");	
									String strtime=jsonArray.getJSONObject(i)
											.getString("trip_time");
									
									
									String strstatic = jsonArray.getJSONObject(i)
											.getString("static");

									if (strstatic.equals("false")) {

										MyJiShiList.add(y, jsonArray
												.getJSONObject(i));
										MyJiShiIdList.add(y, jsonid);
										
										Log.e("myjishi",
												MyJiShiList.get(y).toString());
										y++;
									}

									// 出行信息解析
									Log.e("单一出行", jsonArray.getJSONObject(i)
											.toString());
									// Each trip must carry all of these keys. A missing one
									// throws, and the single catch below then ends the whole
									// parse, which also skips getMyChuXingInfoguding.
									String start_point = jsonArray
											.getJSONObject(i).getString(
													"start_point");
									String end_point = jsonArray
											.getJSONObject(i).getString(
													"end_point");
									String time_interval = jsonArray
											.getJSONObject(i).getString(
													"time_interval");
									String total_number = jsonArray
											.getJSONObject(i).getString(
													"total_number");
									String current_number = jsonArray
											.getJSONObject(i).getString(
													"current_number");
								    String price=jsonArray
											.getJSONObject(i).getString(
													"price");
									Log.e("出行信息", start_point + "/" + end_point
											+ "/" + time_interval + "/"
											+ total_number + "/"
											+ current_number + "/"+price+"/"+jsonid);

						        }
								Log.e("time", MyJiShiList.toString());
								// Runs only after both passes finish, so every "false" trip is
								// already in MyJiShiList.
								getMyChuXingInfoguding();
								
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToastInfo("请检查您的网络");

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// With no cookie, the default headers from Volley's Request are used, so the
				// request goes out without a session.
				if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", cookieMsgCode);
					return headers;
				} else {
					return super.getHeaders();
				}

			}
		};

		requestQueue.add(stringRequest);
		// Runs right after queuing, before the asynchronous response arrives, so this logs the
		// list as it was before the fetch.
		Log.e("timeqweaqwrqw", MyJiShiList.toString());
	}

	/**
	 * Initial titile.
	 */
	private void initialTitle() {
		titleFragment.setTitleName("我的出行");

		imgTitleLeft = titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		imgTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();

			}
		});

	}

	/**
	 * Binding id.
	 */
	private void bindId() {

		listview_guding=(ListView)findViewById(R.id.listview_mychuxing_guding);
		rlayout_guding = (RelativeLayout) findViewById(R.id.rlayout_mychuxing_guding);
		Exlistview_jishi = (ExpandableListView) findViewById(R.id.Exlistview_mychuxing_jishi);

	}
	/**
	 * Given to MyChuXingAdapter. The unboxing cast needs an Integer tag on the clicked view; a
	 * null tag throws NullPointerException.
	 */
	private View.OnClickListener myOnitemcListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			System.out.println("-----------" + position);
		
			 showDialog(position);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, yet still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
