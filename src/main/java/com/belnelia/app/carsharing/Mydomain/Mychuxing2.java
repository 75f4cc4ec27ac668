/*
 * Shows the user's trips in two tabs: fixed routes (tab 0) and instant routes (tab 1), each a
 * ListView inside a SwipeRefreshLayout. getMyGuDingInfo and getMyJiShiInfo fetch JSON with Volley,
 * sending the stored cookie, then refill parallel per-row lists held in fields and attach a fresh
 * adapter that reads those lists by position. Tapping a row toggles a nested joiner list, built by
 * a child adapter from activity fields set just before it, and may reveal a delete button. A
 * successful delete POST refetches both tabs through onRestart. onCreate must bind the views and
 * create the LocalActivityManager before the tab host is set up.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.RefreshableView;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.DateToWeekUtils;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response handlers write the fields below, and the adapters and click listeners read them by
 * row position at the moment they run, so a refetch changes what the listeners of rows already
 * built will see.
 */
public class Mychuxing2 extends BaseTitleActivity {

	/**
	 * Raw results arrays of the latest fixed and instant responses. Instant row views index
	 * jsoAr_jsresults directly, which relies on the instant lists holding one entry per result in
	 * the same order. jsoAr_joiners holds the joiners of the instant row expanded last.
	 */
	private JSONArray jsonArray,jsoAr_gdresults,jsoAr_jsresults,jsoAr_joiners;
	/**
	 * Parallel lists for the fixed tab, where entry k of each list describes row k: the parsed
	 * trip object here, the outer entry id, the entry date, and the trip's own id in
	 * MyGDdeleteIdList.
	 */
	private List<JSONObject> MyGuDingList = new ArrayList<JSONObject>();
	private List<Integer> MyGuDingIdList = new ArrayList<Integer>();                       //固定ID
	private List<String> MyGuDingDateList = new ArrayList<String>();
	private List<Integer> MyGDdeleteIdList = new ArrayList<Integer>();
	private List<String> phoneLists = new ArrayList<String>();
	private List<String> phoneList = new ArrayList<String>();
	/**
	 * Parallel lists for the instant tab, one entry per result: the parsed trip object, its
	 * status2 value (0 shows the 我的 label), the outer entry id used in the delete URL, and the
	 * trip's own id.
	 */
	private List<JSONObject> MyJiShiList = new ArrayList<JSONObject>();
	private List<Integer> MyJiShiMyList = new ArrayList<Integer>();                      //区分我的
	private List<Integer> MyJiShiIdList = new ArrayList<Integer>();                      //即时ID
	private List<Integer> MyJSdeleteIdList = new ArrayList<Integer>();
	/**
	 * Raw non-empty fixed entries, read on expand for their trip and joiners. Unlike the other
	 * lists it is never cleared; each response inserts its entries at indices 0..n-1, ahead of
	 * entries left from earlier responses.
	 */
	private List<JSONObject> MyGdJsoArList = new ArrayList<JSONObject>();
	
	/**
	 * Read once in onCreate; when it is non-empty, every request here sends a header map holding
	 * just this Cookie.
	 */
	private String cookieMsgCode;                                                        //Cookie
	private FrameLayout imgTitleLeft,imgTitleRight;
	private RefreshableView refreshable_myguding,refreshable_myjishi;
	private ListView listview_guding,listview_jishi;
	
	private LocalActivityManager manager;
    public static TabHost tabhost;
    /**
     * Tab indicator icons indexed by tab, 0 fixed and 1 instant; getTabItemView reads them.
     */
    private int[] mImageViewArray = {R.drawable.tab_guding,R.drawable.tab_jishi};
    private TabWidget tabWidget; 
    
    String price,time_interval,total_number,trip_time,current_number,start_point,end_point;
    String gd_price,gd_time,gd_total_number,gd_trip_time,gd_current_number,gd_start_point,gd_end_point;
    private JSONArray gd_jsoAr_joiners;
    private SwipeRefreshLayout swip_refresh,swip_refresh2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全局变量
		MainApplication mainApplication = (MainApplication) getApplication();
		// Captured only here, so a cookie the application stores later is not seen by this
		// activity's requests, though onPostResume reads the application's cookie afresh.
		cookieMsgCode = mainApplication.getCookie();
		// 初始化
		initialTitle();
		setContentView(R.layout.activity_mychuxing2);
		bindId();

		// 刷新数据
		getMyJiShiInfo();
		getMyGuDingInfo();
		
        // Made after the fetches are queued and before inittabhost; the true argument puts the
        // manager in single-activity mode.
        manager = new LocalActivityManager(Mychuxing2.this,true);
        manager.dispatchCreate(savedInstanceState);
        // tabhost设置
        inittabhost();
        // Pulling the instant list shows the spinner, then after a fixed 3000 ms delay hides it
        // and refetches both tabs; the spinner does not wait for the responses.
        swip_refresh2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swip_refresh2.setRefreshing(true);
                // A new Handler is made for each pull; it posts to the looper of the thread
                // running onRefresh.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip_refresh2.setRefreshing(false);
                        if (isNetworkAvailable(Mychuxing2.this)) {
                            getMyJiShiInfo();
            				getMyGuDingInfo();
                        } else {
                            StringUtil.judgeMessage(Mychuxing2.this,"请检查您的网络连接");
                        }
                    }
                }, 3000);
            }
        });
        // Pulling the fixed list refetches only the fixed tab, after the same 3000 ms delay.
        swip_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swip_refresh.setRefreshing(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip_refresh.setRefreshing(false);
                        if (isNetworkAvailable(Mychuxing2.this)) {
                        	getMyGuDingInfo();
                        } else {
                            StringUtil.judgeMessage(Mychuxing2.this,"请检查您的网络连接");
                        }
                    }
                }, 3000);
            }
        });
        // Pull-to-refresh is enabled only while the first visible row is row 0, so a downward
        // swipe in a scrolled list scrolls it instead of refreshing. Example: with row 3 at the
        // top, firstVisibleItem is 3 and the layout is disabled.
        listview_guding.setOnScrollListener(new OnScrollListener() {
           public void onScrollStateChanged(AbsListView view, int scrollState) {
           }

           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               if (firstVisibleItem == 0){
            	   swip_refresh.setEnabled(true);
               }else{
            	   swip_refresh.setEnabled(false);
               }
           }
        });
        // Same rule for the instant list and its refresh layout.
        listview_jishi.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0){
                	swip_refresh2.setEnabled(true);
                }else{
                	swip_refresh2.setEnabled(false);
                }
            }
         });
	}
	
	private void  inittabhost(){
		tabhost.setup();
		tabWidget = tabhost.getTabWidget();
		// TabHost.setup(manager) needs the LocalActivityManager that onCreate creates and
		// dispatches before calling inittabhost. bindId must also have run, because tabhost is
		// assigned there.
		tabhost.setup(manager);
		// Each tab's content is one of the two list views already in the layout, found by id; the
		// tabs are tagged "0" and "1".
		int[] int_lists = {R.id.listview_mychuxing2_guding,R.id.listview_mychuxing2_jishi};
        for(int i=0;i<2;i++){
        	tabhost.addTab(tabhost.newTabSpec(String.valueOf(i))
        			.setIndicator(getTabItemView(i)).setContent(int_lists[i]));
        }
        // Starts on the instant tab. The change listener is attached only after this, so the
        // initial selection triggers neither the visibility changes nor a refetch; onCreate has
        // already queued both fetches.
        tabhost.setCurrentTab(1);
        tabhost.setOnTabChangedListener(new OnTabChangeListener() {	
			@Override
			public void onTabChanged(String arg0) {
				// A tab switch shows that tab's refresh layout and list, hides the other tab's,
				// and refetches just that tab.
				if(tabhost.getCurrentTab() == 0){
					swip_refresh.setVisibility(View.VISIBLE);
					swip_refresh2.setVisibility(View.GONE);
					listview_guding.setVisibility(View.VISIBLE);
					listview_jishi.setVisibility(View.GONE);
					getMyGuDingInfo();
				}else{
					swip_refresh2.setVisibility(View.VISIBLE);
					swip_refresh.setVisibility(View.GONE);
					listview_guding.setVisibility(View.GONE);
					listview_jishi.setVisibility(View.VISIBLE);
					getMyJiShiInfo();
				}
			}
		});
	}

	/**
	 * Builds a tab indicator holding only the icon for that index; index must be 0 or 1, the
	 * length of mImageViewArray.
	 */
	private View getTabItemView(int index) {
        View viewTab = getLayoutInflater().inflate(R.layout.tabitem_tabholder, null);
        ImageView img = (ImageView) viewTab.findViewById(R.id.img_tabholder_tab);
        img.setImageResource(mImageViewArray[index]);
        return viewTab;
    }

	private void getMyGuDingInfo() {
		// Fetches the user's fixed-route entries with a GET and rebuilds the fixed list from them.
		String gudingUrl = CommonPara.URL + "trip/user/static/";
		// Every call, including every refresh and tab switch, uses the app's one RequestQueue.
		RequestQueue requestGDQueue = ((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringGDRequest = new StringRequest(Request.Method.GET,
				gudingUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("我的固定路线", s);
						try {
							// static_empty and empty_guding both count the kept entries.
							// static_empty only controls whether a new adapter gets attached; the
							// one shown is told at once that the lists were cleared.
							int static_empty = 0;
							MyGuDingIdList.clear();
					    	MyGuDingDateList.clear();
					    	MyGuDingList.clear();
					    	MyGDdeleteIdList.clear();
					    	// The adapter shown reads the lists just emptied, so it is notified at
					    	// once to match their new count of zero.
					    	if (listview_guding.getAdapter() != null) {
					    		((BaseAdapter) listview_guding.getAdapter()).notifyDataSetChanged();
					    	}
					    	int empty_guding = 0;
					    	
							// A body that is not JSON, or one with no status, throws
							// JSONException, which is caught below with the lists already cleared.
							JSONObject jsoOb_gdall = new JSONObject(s);
							int status = jsoOb_gdall.getInt("status");
							// Success is judged by the "status" field in the body, not the HTTP
							// code. On any other status the cleared lists stay empty and so does
							// the list view.
							if (status == 200) {
								jsoAr_gdresults = jsoOb_gdall.getJSONArray("results");
								for (int i = 0; i < jsoAr_gdresults.length(); i++) {
									
									// Example: results [{id 7, …}, {}, {id 9, …}] give two rows.
									// The empty object is only logged, so rows 0 and 1 hold ids 7
									// and 9, and empty_guding ends at 2.
									if(jsoAr_gdresults.getJSONObject(i).length()==0){
										Log.e("static_empty",jsoAr_gdresults.getJSONObject(i).toString());
									}else{
										Log.e("static_no_empty",jsoAr_gdresults.getJSONObject(i).toString());

										// Example: with [A, B] left from an earlier response,
										// entries C and D give add(0, C) and then add(1, D), so
										// the list becomes [C, D, A, B] and rows 0 and 1 still
										// match the cleared lists.
										MyGdJsoArList.add(empty_guding,jsoAr_gdresults.getJSONObject(i));
										int jsonid = jsoAr_gdresults.getJSONObject(i).getInt("id");
										String jsondata = jsoAr_gdresults.getJSONObject(i).getString("date");
										// trip is read as a string and parsed again; the trip's
										// own id goes to MyGDdeleteIdList, while the outer id goes
										// to MyGuDingIdList.
										String trip = jsoAr_gdresults.getJSONObject(i).getString("trip");
										JSONObject jsoOb_trip = new JSONObject(trip);
										
										MyGuDingIdList.add(empty_guding,jsonid);
										MyGuDingDateList.add(empty_guding,jsondata);
										MyGuDingList.add(empty_guding,jsoOb_trip);
										MyGDdeleteIdList.add(empty_guding,jsoOb_trip.getInt("id"));
										Log.e("删除固定ID", jsoOb_trip.getInt("id") + "");
										static_empty ++;
										empty_guding++;
									}
								}
								// The adapter is attached only if at least one non-empty entry was
								// kept. An empty or all-empty result leaves the list view with its
								// previous adapter, which was told that the lists were cleared.
								if(static_empty != 0){
									getMyinfoguding();
								}
							}
						} catch (JSONException e1) {
							// Reached on bad JSON or a missing field; rows added before the
							// failure stay in the lists, and no new adapter is attached.
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed request shows a toast; the lists and adapter stay as they were
						// before the call.
						ToastUtil.showToastInfo("网络连接异常");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map;
				// With a non-empty cookie the request gets a new map holding just the Cookie
				// header; otherwise it keeps Volley's default header map.
				if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
					map = new HashMap<String, String>();
					map.put("Cookie", cookieMsgCode);
				} else {
					map = super.getHeaders();
				}
				return map;
			}
		};
		requestGDQueue.add(stringGDRequest);

	}                                        // 固定路线数据

	private void getMyJiShiInfo() {
		// Fetches the instant-route entries with a GET. Empty entries are not skipped here, so row
		// k always matches jsoAr_jsresults entry k, which the row views rely on.
		String jishiUrl = CommonPara.URL + "trip/user/";
		RequestQueue requestJSQueue = ((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringJSRequest = new StringRequest(Request.Method.GET,
				jishiUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("我的即时路线", s);
						try {
							MyJiShiIdList.clear();
					    	MyJiShiMyList.clear();
					    	MyJSdeleteIdList.clear();
					    	MyJiShiList.clear();
					    	if (listview_jishi.getAdapter() != null) {
					    		((BaseAdapter) listview_jishi.getAdapter()).notifyDataSetChanged();
					    	}
							
							JSONObject jsoOb_jsall = new JSONObject(s);
							int status = jsoOb_jsall.getInt("status");
							// A status-200 response attaches a new adapter even when results is
							// empty, which shows an empty list; any other status leaves the old
							// adapter, already notified, over empty lists.
							if (status == 200) {
								jsoAr_jsresults = jsoOb_jsall.getJSONArray("results");
								for (int i = 0; i < jsoAr_jsresults.length(); i++) {
									// Each entry needs id, status2 and trip. A missing one throws
									// and ends the loop before the adapter is attached, leaving
									// the rows read so far in the lists.
									int jsonid = jsoAr_jsresults.getJSONObject(i).getInt("id");
									int jsonmy = jsoAr_jsresults.getJSONObject(i).getInt("status2");
									String trip = jsoAr_jsresults.getJSONObject(i).getString("trip");
									JSONObject jsoOb_trip = new JSONObject(trip);
									
									// On the cleared lists, add(i, …) appends, which keeps index i
									// aligned with jsoAr_jsresults.
									MyJiShiMyList.add(i,jsonmy);
									MyJiShiIdList.add(i,jsonid);
									MyJiShiList.add(i,jsoOb_trip);
									MyJSdeleteIdList.add(i,jsoOb_trip.getInt("id"));
									Log.e("删除即时ID", jsoOb_trip.getInt("id")+ "");
								}
								getMyinfojishi();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Errors on this fetch are dropped with no message; only the fixed fetch shows
					// a toast.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map;
				if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
					map = new HashMap<String, String>();
					map.put("Cookie", cookieMsgCode);
				} else {
					map = super.getHeaders();
				}
				return map;
			}
		};
		requestJSQueue.add(stringJSRequest);

	}                           // 即时路线数据

	/**
	 *  适配器--固定
	 */
	private void getMyinfoguding() {
		// listView设置数据适配器
		MyChuXingGDAdapter mcx_gd_adapter = new MyChuXingGDAdapter();
		// A fresh adapter is attached after each fetch that kept at least one entry; it counts
		// MyGuDingIdList and reads the other fixed lists by position.
		listview_guding.setAdapter(mcx_gd_adapter);
	}

	/**
	 * Fixed-route rows. getItem and getItemId just return the position, and getView inflates a new
	 * row on every call without reusing convertView, so the toggle counters below start again
	 * whenever a row is rebuilt.
	 */
	private class MyChuXingGDAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The other fixed lists must be the same length as this one; getMyGuDingInfo fills
			// them together.
			return MyGuDingIdList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 加载条目
			View view = getLayoutInflater().inflate(R.layout.mychuxing_guding_groupview, null);
			// 初始化控件
			TextView from = (TextView) view.findViewById(R.id.tv_chuxing_fromguding);
			TextView to = (TextView) view.findViewById(R.id.tv_chuxing_toguding);
			TextView date = (TextView) view.findViewById(R.id.tv_chuxing_date);
			TextView driver_name = (TextView) view.findViewById(R.id.tv_chuxing_drivername);
			TextView phone = (TextView) view.findViewById(R.id.tv_chuxing_phone);
			TextView my_cx_price = (TextView) view.findViewById(R.id.tv_chuxing_price);
			final ListView listview_guding_child = (ListView) view.findViewById(R.id.myListView_mychuxing_detail); 
			final Button button_delete = (Button) view.findViewById(R.id.btn_mychuxing_detele);
			final LinearLayout llayout_guding = (LinearLayout) view.findViewById(R.id.llayout_mychuxing_guding);
			
			try {
				// 填充控件内容
				from.setText(MyGuDingList.get(position).getString("start_point"));
				to.setText(MyGuDingList.get(position).getString("end_point"));
				Log.e("固定时间hehe", MyGuDingDateList.get(position));
				String strDate = MyGuDingDateList.get(position);
				date.setText(DateToWeekUtils.dateToWeek(strDate));
				driver_name.setText(MyGuDingList.get(position).getString("driver_name"));
				phone.setText(MyGuDingList.get(position).getString("phone"));
				my_cx_price.setText(MyGuDingList.get(position).getString("price"));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// count and count1 belong to this listener, so each built row has its own pair. Odd
			// counts expand and even counts collapse: the first tap (count 1) expands, the second
			// (count 2) collapses.
			llayout_guding.setOnClickListener(new OnClickListener() {
				int count,count1;
				@Override
				public void onClick(View v) {
					// A new UserInfo is made on each tap. When getIs_student returns "0", the
					// delete button stays hidden and only the joiners are shown; any other value
					// also offers delete, using count1.
					UserInfo userInfo = new UserInfo();
					Log.e("学生", userInfo.getIs_student());
					if(userInfo.getIs_student().equals("0")){
						count++;
						button_delete.setVisibility(View.GONE);
						if(count %2 == 0){
							listview_guding_child.setVisibility(View.GONE);
						}else{
									listview_guding_child.setVisibility(View.VISIBLE);
									try {
										// The gd_* fields are shared by the whole activity and
										// hold the most recently expanded row. GudingChildAdapter
										// copies them when it is made, so they must be set before
										// it is created.
										String str_trip = MyGdJsoArList.get(position).getString("trip");
										JSONObject gd_jsoOb_trip = new JSONObject(str_trip);
										gd_start_point = gd_jsoOb_trip.getString("start_point");
										gd_end_point = gd_jsoOb_trip.getString("end_point");
										gd_time = gd_jsoOb_trip.getString("time");
										gd_total_number = gd_jsoOb_trip.getString("total_number");
										gd_current_number = gd_jsoOb_trip.getString("current_number");
										gd_price = gd_jsoOb_trip.getString("price");
										gd_trip_time = DateToWeekUtils.dateToWeek(MyGuDingDateList.get(position));
										Log.e("price",gd_price);
										
										// joiners is read as a string and parsed into the array
										// whose length the child adapter uses as its count.
										String gd_str_joiner = MyGdJsoArList.get(position).getString("joiners");
										gd_jsoAr_joiners = new JSONArray(gd_str_joiner);
										Log.e("gd_jsoAr_joiner", MyGdJsoArList.get(position).toString()+"//"+MyGdJsoArList.get(position).length());
										GudingChildAdapter gd_adapter = new GudingChildAdapter();
										listview_guding_child.setAdapter(gd_adapter);
										
									} catch (JSONException e3) {
										e3.printStackTrace();
									}	
								}
					}else{
						count1++;
						if(count1 %2 == 0){
							button_delete.setVisibility(View.GONE);
							listview_guding_child.setVisibility(View.GONE);
						}else{
							button_delete.setVisibility(View.VISIBLE);
							listview_guding_child.setVisibility(View.VISIBLE);
							// Each expand sets a new click listener, which replaces the one
							// before, so a tap on the button queues one delete request.
							button_delete.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Deletes by the outer entry id in MyGuDingIdList, looked up
									// when the button is tapped rather than when the row was
									// built.
									String deleteurl = CommonPara.URL + "trip/record/static/"
									+ MyGuDingIdList.get(position) + "/delete/";
									RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
									StringRequest stringRequest = new StringRequest(Request.Method.POST, deleteurl,  
										    new  Response.Listener<String>(){  
										     @Override  
										     public  void onResponse(String str) {     
										    	  Log.e("删除",str);
										    	  try {
													JSONObject jsonObject = new JSONObject(str);
													
													String message = jsonObject.getString("message");
													Log.e("删除信息", message);
													int status = jsonObject.getInt("status");
													// Success is again judged by the body's status. On
													// 200, onRestart is called directly, super call
													// included, which refetches both tabs; any other
													// status shows the server's message.
													if(status == 200){
														StringUtil.judgeMessage(Mychuxing2.this,"删除成功");
														if (isNetworkAvailable(Mychuxing2.this)) {
                                                            onRestart();
                                                        }
													}else{
														StringUtil.judgeMessage(Mychuxing2.this,message);
													}
												} catch (JSONException e1) {
													e1.printStackTrace();
												} 
										     }   
										    }, new  Response.ErrorListener() {
										        @Override  
										        public void onErrorResponse(VolleyError arg0) {
										        	// Shown for any Volley failure, with nothing removed
										        	// from the lists.
										        	StringUtil.judgeMessage(Mychuxing2.this,"网络连接异常");
										        }  
										    })   
										    { 
											    @Override  
											    public Map<String, String> getHeaders() throws AuthFailureError {  
											     Map<String, String> map;     
											     if (cookieMsgCode != null && cookieMsgCode.length() > 0) {  
											      map = new HashMap<String, String>();  
											      map.put("Cookie", cookieMsgCode);
											     } else {                  
											    	 map = super.getHeaders();  
											     }        
											     return map;       
											    }     
									        };   
									        requestQueue.add(stringRequest);
								}
							});
							// Same field setup as in the view-only branch, so the joiner list
							// under the delete button shows this row's joiners.
							try {
								String str_trip = MyGdJsoArList.get(position).getString("trip");
								JSONObject gd_jsoOb_trip = new JSONObject(str_trip);
								gd_start_point = gd_jsoOb_trip.getString("start_point");
								gd_end_point = gd_jsoOb_trip.getString("end_point");
								gd_time = gd_jsoOb_trip.getString("time");
								gd_total_number = gd_jsoOb_trip.getString("total_number");
								gd_current_number = gd_jsoOb_trip.getString("current_number");
								gd_price = gd_jsoOb_trip.getString("price");
								gd_trip_time = DateToWeekUtils.dateToWeek(MyGuDingDateList.get(position));
								
								String gd_str_joiner = MyGdJsoArList.get(position).getString("joiners");
								gd_jsoAr_joiners = new JSONArray(gd_str_joiner);
								Log.e("gd_jsoAr_joiner", gd_jsoAr_joiners.toString()+"//"+gd_jsoAr_joiners.length());
								GudingChildAdapter gd_adapter = new GudingChildAdapter();
								listview_guding_child.setAdapter(gd_adapter);
								
							} catch (JSONException e3) {
								e3.printStackTrace();
							}	
							}
						
					}
				}
			});
			return view;
		}

	}

	/**
	 * Lists the joiners of one fixed row. Each row shows a joiner's phone, nickname and driver
	 * flag, and repeats the trip-wide date, time, counts and price.
	 */
	private class GudingChildAdapter extends BaseAdapter{
		// this row's values, as the expand that made the adapter set them
		private final JSONArray gd_jsoAr_joiners = Mychuxing2.this.gd_jsoAr_joiners;
		private final String gd_trip_time = Mychuxing2.this.gd_trip_time, gd_time = Mychuxing2.this.gd_time,
				gd_total_number = Mychuxing2.this.gd_total_number, gd_current_number = Mychuxing2.this.gd_current_number,
				gd_price = Mychuxing2.this.gd_price;
		
		@Override
		public int getCount() {
			// gd_jsoAr_joiners must be set before this adapter is created. Both expand branches
			// assign it just before.
			return gd_jsoAr_joiners.length();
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
			View view_child  = getLayoutInflater().inflate(R.layout.mychuxing_guding_listview, null);
			TextView tv_date = (TextView) view_child.findViewById(R.id.text_mychuxingguding_date);
			TextView tv_phone = (TextView) view_child.findViewById(R.id.text_mychuxingguding_phone);
			TextView tv_time = (TextView) view_child.findViewById(R.id.text_mychuxingguding_time);
			TextView tv_totnum = (TextView) view_child.findViewById(R.id.text_mychuxingguding_totnum);
			TextView tv_num = (TextView) view_child.findViewById(R.id.text_mychuxingguding_num);
			TextView tv_price = (TextView) view_child.findViewById(R.id.text_mychuxingguding_price);
			TextView tv_joiner = (TextView) view_child.findViewById(R.id.text_mychuxingguding_joiner);
			TextView tv_driver = (TextView) view_child.findViewById(R.id.text_mychuxingguding_driver);
			
			tv_date.setText(gd_trip_time);
			try {
				// Each joiner needs phone, nickname and driver; a missing field leaves this row
				// with only the trip-wide values set. A driver value of 1 shows the 司机 label, and
				// any other value shows an empty label.
				String phone = gd_jsoAr_joiners.getJSONObject(position).getString("phone");
				String joiner = gd_jsoAr_joiners.getJSONObject(position).getString("nickname");
				int driver = gd_jsoAr_joiners.getJSONObject(position).getInt("driver");
				if(driver == 1){
					tv_driver.setText("司机");
				}else{
					tv_driver.setText("");
				}
				tv_joiner.setText(joiner);
				tv_phone.setText(phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_time.setText(gd_time);
			tv_num.setText(gd_total_number);
			tv_totnum.setText(gd_current_number);
			tv_price.setText(gd_price);
			return view_child;
		}
	}
	
	
	/**
	 * 适配器--即时
	 */
	
	private void getMyinfojishi() {
		// listView设置数据适配器
		MyChuXingJSAdapter mcx_js_adapter = new MyChuXingJSAdapter();
		// Attached after every status-200 instant response, even one with no results.
		listview_jishi.setAdapter(mcx_js_adapter);
	}
	
	/**
	 * Instant-route rows. They are built like the fixed rows, but a single toggle counter shows
	 * the delete button on every expand, whatever the user type.
	 */
	private class MyChuXingJSAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return MyJiShiIdList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// 加载条目
			View view = getLayoutInflater().inflate(R.layout.mychuxing_jishi_groupview, null);
			// 初始化控件
			TextView from = (TextView) view.findViewById(R.id.tv_chuxingjs_fromjishi);
			TextView to = (TextView) view.findViewById(R.id.tv_chuxingjs_tojishi);
			TextView date = (TextView) view.findViewById(R.id.tv_chuxingjs_date);
			TextView driver_name = (TextView) view.findViewById(R.id.tv_chuxingjs_drivername);
			TextView phone = (TextView) view.findViewById(R.id.tv_chuxingjs_phone);
			TextView my = (TextView) view.findViewById(R.id.tv_chuxingjs_my);
			LinearLayout llayout_price = (LinearLayout) view.findViewById(R.id.llayout_mychuxing2_price);
			TextView my_js_price = (TextView) view.findViewById(R.id.tv_chuxingjs_price);
			final ListView listview_jishi_child = (ListView) view.findViewById(R.id.myListView_mychuxingjs_detail);
			final Button button_delete = (Button) view.findViewById(R.id.btn_mychuxingjs_detele);
			LinearLayout llayout_jishi = (LinearLayout) view.findViewById(R.id.llayout_mychuxingjs_jishi);
			
			try {
				// The price comes from the raw results entry at this position and the rest from
				// MyJiShiList; both describe the same trip because getMyJiShiInfo keeps one row
				// per result. A price of exactly "0" hides the price block, but its text is still
				// set.
				String str_trip = jsoAr_jsresults.getJSONObject(position).getString("trip");
				JSONObject jsoOb_trip = new JSONObject(str_trip);
				if(jsoOb_trip.getString("price").equals("0")){
					llayout_price.setVisibility(View.GONE);
				}else{
					llayout_price.setVisibility(View.VISIBLE);
				}
				my_js_price.setText(jsoOb_trip.getString("price"));
				// 填充控件内容
				from.setText(MyJiShiList.get(position).getString("start_point"));
				to.setText(MyJiShiList.get(position).getString("end_point"));
				// Unlike the fixed rows, the date comes from the trip object and is shown as
				// received, with no dateToWeek conversion; the phone comes from its contact field.
				date.setText(MyJiShiList.get(position).getString("date"));
				driver_name.setText(MyJiShiList.get(position).getString("driver_name"));
				phone.setText(MyJiShiList.get(position).getString("contact"));
				if(MyJiShiMyList.get(position)==0){
					my.setText("我的");
				}else{
					my.setText("");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			llayout_jishi.setOnClickListener(new OnClickListener() {
				// Toggles as in the fixed rows: odd counts expand and even counts collapse.
				int count;
				@Override
				public void onClick(View v) {
					count ++;
					if(count%2 == 0){
						button_delete.setVisibility(View.GONE);
						listview_jishi_child.setVisibility(View.GONE);
					}else{
						button_delete.setVisibility(View.VISIBLE);
						listview_jishi_child.setVisibility(View.VISIBLE);
						// Replaced on each expand, like the fixed rows' delete listener.
						button_delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Deletes by the entry id in MyJiShiIdList, using a path without
								// the static segment of the fixed delete.
								String deleteurl = CommonPara.URL + "trip/record/" + MyJiShiIdList.get(position) + "/delete/";
								RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
								StringRequest stringRequest = new StringRequest(Request.Method.POST, deleteurl,  
									    new  Response.Listener<String>(){  
									     @Override  
									     public  void onResponse(String str) {     
									    	 Log.e("删除",str);
									    	  try {
												JSONObject jsonObject = new JSONObject(str);
												
												String message = jsonObject.getString("message");
												Log.e("删除信息", message);
												int status = jsonObject.getInt("status");
												// Handled as in the fixed delete: on status 200 both
												// tabs are refetched through onRestart, otherwise
												// the server's message is shown.
												if(status == 200){
													StringUtil.judgeMessage(Mychuxing2.this,"删除成功");
													if (isNetworkAvailable(Mychuxing2.this)) {
                                                        onRestart();
                                                    }
												}else{
													StringUtil.judgeMessage(Mychuxing2.this,message);
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											} 
									     }   
									    }, new  Response.ErrorListener() {
									        @Override  
									        public void onErrorResponse(VolleyError error) {
									        	StringUtil.judgeMessage(Mychuxing2.this,"网络连接异常");
									        }  
									    })   
									    { 
										    @Override  
										    public Map<String, String> getHeaders() throws AuthFailureError {  
										     Map<String, String> map;     
										     if (cookieMsgCode != null && cookieMsgCode.length() > 0) {  
										      map = new HashMap<String, String>();  
										      map.put("Cookie", cookieMsgCode);
										     } else {                  
										    	 map = super.getHeaders();  
										     }        
										     return map;       
										    }     
								        };   
								        requestQueue.add(stringRequest);
							}
						});	

					// As with the fixed tab, time_interval, price and the other fields are shared
					// across the activity. JiShiChildAdapter copies them when it is made, so they
					// must be assigned before it is created.
					try {
						String str_trip = jsoAr_jsresults.getJSONObject(position).getString("trip");
						JSONObject jsoOb_trip = new JSONObject(str_trip);
						start_point = jsoOb_trip.getString("start_point");
						end_point = jsoOb_trip.getString("end_point");
						time_interval = jsoOb_trip.getString("time");
						total_number = jsoOb_trip.getString("total_number");
						current_number = jsoOb_trip.getString("current_number");
						price = jsoOb_trip.getString("price");
						trip_time = jsoOb_trip.getString("date");
						
						// joiners is read as a string and parsed; its length becomes the child
						// list's row count.
						String str_joiner = jsoAr_jsresults.getJSONObject(position).getString("joiners");
						jsoAr_joiners = new JSONArray(str_joiner);
						Log.e("jsoAr_joiner", jsoAr_joiners.toString()+"//"+jsoAr_joiners.length());
						JiShiChildAdapter js_adapter = new JiShiChildAdapter();
						listview_jishi_child.setAdapter(js_adapter);
						
					} catch (JSONException e2) {
						e2.printStackTrace();
					}	
				}
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Lists one instant row's joiners from the values copied when it is made, using the same
	 * joiner layout and text views as the fixed child rows.
	 */
	private class JiShiChildAdapter extends BaseAdapter{
		// this row's values, as the expand that made the adapter set them
		private final JSONArray jsoAr_joiners = Mychuxing2.this.jsoAr_joiners;
		private final String trip_time = Mychuxing2.this.trip_time, time_interval = Mychuxing2.this.time_interval,
				total_number = Mychuxing2.this.total_number, current_number = Mychuxing2.this.current_number,
				price = Mychuxing2.this.price;

		@Override
		public int getCount() {
			// jsoAr_joiners must be set before this adapter is created. The expand branch assigns
			// it just before.
			return jsoAr_joiners.length();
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
			View view_child  = getLayoutInflater().inflate(R.layout.mychuxing_guding_listview, null);
			TextView tv_date = (TextView) view_child.findViewById(R.id.text_mychuxingguding_date);
			TextView tv_phone = (TextView) view_child.findViewById(R.id.text_mychuxingguding_phone);
			TextView tv_time = (TextView) view_child.findViewById(R.id.text_mychuxingguding_time);
			TextView tv_totnum = (TextView) view_child.findViewById(R.id.text_mychuxingguding_totnum);
			TextView tv_num = (TextView) view_child.findViewById(R.id.text_mychuxingguding_num);
			TextView tv_price = (TextView) view_child.findViewById(R.id.text_mychuxingguding_price);
			TextView tv_joiner = (TextView) view_child.findViewById(R.id.text_mychuxingguding_joiner);
			TextView tv_driver = (TextView) view_child.findViewById(R.id.text_mychuxingguding_driver);
			
			// The trip date here is the raw string, whereas the fixed child rows show it after
			// dateToWeek.
			tv_date.setText(trip_time);
			try {
				String phone = jsoAr_joiners.getJSONObject(position).getString("phone");
				String joiner = jsoAr_joiners.getJSONObject(position).getString("nickname");
				int driver = jsoAr_joiners.getJSONObject(position).getInt("driver");
				if(driver == 1){
					tv_driver.setText("司机");
				}else{
					tv_driver.setText("");
				}
				tv_joiner.setText(joiner);
				tv_phone.setText(phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_time.setText(time_interval);
			tv_num.setText(total_number);
			tv_totnum.setText(current_number);
			tv_price.setText(price);
			return view_child;
		}
	}

	/**
	 * Sets the title bar. The back arrow does what the hardware back key does: it sets the
	 * application's tab flag to 3, starts Tabholder and finishes this activity.
	 */
	private void initialTitle() {
		titleFragment.setTitleName("我的出行");
		imgTitleLeft = titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		imgTitleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainApplication) (Mychuxing2.this.getApplicationContext()))
				.setCURRENT_TAB_FLAG(3);
				startActivity(new Intent(Mychuxing2.this,
						Tabholder.class));
				finish();
				}
		});
		imgTitleRight = titleFragment.getView_titlefragment_right();
		imgTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Must run after setContentView because it looks views up in the inflated layout; onCreate and
	 * inittabhost use every field set here.
	 */
	private void bindId() {
		swip_refresh = (SwipeRefreshLayout)findViewById(R.id.swipe_mychuxing2_refresh);
		swip_refresh2 = (SwipeRefreshLayout)findViewById(R.id.swipe_mychuxing2_refresh2);
		tabhost = (TabHost)findViewById(R.id.tabhost_pinche);
		listview_guding = (ListView)findViewById(R.id.listview_mychuxing2_guding);
		listview_jishi = (ListView)findViewById(R.id.listview_mychuxing2_jishi);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: same steps as the title's back arrow. The event still goes on to
		// super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			((MainApplication) (Mychuxing2.this.getApplicationContext()))
					.setCURRENT_TAB_FLAG(3);
			startActivity(new Intent(Mychuxing2.this,
					Tabholder.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPostResume() {
		// After every resume, an empty cookie in the application starts the app's launch activity
		// with FLAG_ACTIVITY_CLEAR_TOP; this activity does not finish itself here.
		super.onPostResume();
		Log.e("Tonpostresume", "onpostresume");
			MainApplication mainApplication = (MainApplication) this.getApplicationContext();
			if (mainApplication.getCookie().isEmpty()) {
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
	}
	
	@Override
	protected void onRestart() {
		// Runs on return from another activity, and also when called directly after a successful
		// delete; in both cases both tabs are refetched if the network is available.
		super.onRestart();
        if (isNetworkAvailable(Mychuxing2.this)) {
            getMyJiShiInfo();
			getMyGuDingInfo();
        }
	}

}
