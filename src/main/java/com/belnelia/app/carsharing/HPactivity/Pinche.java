/*
 * Shows carpool trips from the server's "trip/" endpoint in a two-tab list, with fixed weekly
 * trips on tab 0 and dated dynamic trips on tab 1. onCreate binds the views, builds the tab host
 * over a LocalActivityManager and starts a fetch. getPincheMessage parses the response into
 * per-tab JSON and id lists, and getPincheFenLeiInfo turns the selected tab's list into
 * Chuxinginfo rows through PincheInfo. Rows and id lists are built in the same order, so a tapped
 * row's position picks the matching trip id for the detail screen. Pull-to-refresh, a tap on the
 * refresh view and the search icon each start a new fetch.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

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
import com.belnelia.app.carsharing.adapter.ChuxingInfoAdapter;
import com.belnelia.app.carsharing.base.BaseActivity;
import com.belnelia.app.carsharing.custom.Chuxinginfo;
import com.belnelia.app.carsharing.custom.RefreshableView;
import com.belnelia.app.carsharing.util.ToastUtil;
import com.belnelia.app.carsharing.util.WeekUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pinche extends BaseActivity implements View.OnClickListener{

	private ImageView imgSearch;
	private ListView listView;
	private RefreshableView refreshableView;
	private TabWidget tabWidget;
	/**
	 * Raw "static" and "dynamic" arrays from the last response whose status was 200.
	 */
	private JSONArray jsAr_static,jsAr_dynamic;
	private String cookieMsgCode;
	/**
	 * Rows bound to the list adapter, rebuilt from GuDingList or JiShiList whenever the tab or the
	 * data changes.
	 */
	private List<Chuxinginfo> chuxingList=new ArrayList<Chuxinginfo>();
	/**
	 * Also gets one row per built entry, carrying the trip path; it is cleared only when the
	 * search icon is pressed, so rows from every rebuild pile up in it until then.
	 */
	public static List<Chuxinginfo> chuxingList_search=new ArrayList<Chuxinginfo>();
	/**
	 * Static trips; GuDingidList holds their ids at the same positions.
	 */
	private List<JSONObject> GuDingList=new ArrayList<JSONObject>();
	/**
	 * Dynamic trips; idList holds their ids at the same positions.
	 */
	private List<JSONObject> JiShiList=new ArrayList<JSONObject>();
	private List<Integer> GuDingidList=new ArrayList<Integer>();
	private LocalActivityManager manager;
	/**
	 * Static, so the selected tab can be read through the class as well as the instance.
	 */
	public static TabHost tabhost;
	/**
	 * Tab indicator icons, indexed by tab number: 0 is the fixed tab, 1 the dynamic tab.
	 */
	private int[] mImageViewArray = new int[]{R.drawable.tab_guding,
            R.drawable.tab_jishi};
	public List<Integer> idList = new ArrayList<Integer>();
	/**
	 * 用于退出程序时候的计时器连续时长
	 */
    public long temptime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		MainApplication mainApplication=(MainApplication) getApplication();
		cookieMsgCode=mainApplication.getCookie();
		initial();
		//初始化的时候需要写activitymanager
		manager = new LocalActivityManager(Pinche.this, true);
		// 一定要加上，不然事件无法监听，方法无法执行等等；
		manager.dispatchCreate(savedInstanceState);
		inittabhost();
		// The fetch is asynchronous, so finishRefreshing runs before new data arrives; the list
		// changes later, inside the response callback.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e("下拉刷新", "成功啦");
				getPincheMessage();
				refreshableView.finishRefreshing();
			}
		},0);
		
		refreshableView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("点击刷新", "成功啦");
				getPincheMessage();
				refreshableView.finishRefreshing();
			}
		});
		
		setListener();
	}
	
	/**
	 * Picks the source list by the selected tab and rebuilds chuxingList from it; PincheInfo
	 * installs a fresh adapter per entry, so the notify here only matters when the source list is
	 * empty.
	 */
	public void getPincheFenLeiInfo(){
		if(tabhost.getCurrentTab()==0){
			chuxingList.clear();
			for(int i=0;i<GuDingList.size();i++){
			PincheInfo(GuDingList.get(i));
			}
		}else{
			chuxingList.clear();
			for(int i=0;i<JiShiList.size();i++){
				PincheInfo(JiShiList.get(i));
				}
			}
		if(listView.getAdapter()!=null){
			((ChuxingInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}
	/**
	 * 拼车界面的个人行程信息
	 */
	private void getPincheMessage() {
		// Fetches all trips and refills the four lists; the stored cookie is sent when present.
		String url=CommonPara.URL+"trip/";
		 RequestQueue mRequestQueue;
		    mRequestQueue = ((MainApplication) getApplication()).getRequestQueue();

		    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {

		                @Override
		                public void onResponse(String response) {
		                	Log.e("拼车",response);
		                	try {
								// All lists are cleared before parsing, so a non-200 status or a
								// malformed response leaves them empty, and the shown list with them.
								GuDingList.clear();
								JiShiList.clear();
								GuDingidList.clear();
								idList.clear();
								// Run with the lists just emptied, this clears the visible rows
								// before parsing starts.
								getPincheFenLeiInfo();
		                	JSONObject jsonObject=new JSONObject(response);
		                	int status=jsonObject.getInt("status");
		                	String message=jsonObject.getString("message");
		                	if(status!=200){
		                		ToastUtil.showToastInfo(message);
		                		ToastUtil.showToastInfo("加载失败");
		                	}else{
		                		String results=jsonObject.getString("results");
		                		Log.e("results",results);
		                		JSONObject jsO_results=new JSONObject(results);
		                		String str_static=jsO_results.getString("static");
		                		jsAr_static=new JSONArray(str_static);
		                		Log.e("str_static",str_static);
		                		String str_dynamic=jsO_results.getString("dynamic");
		                		jsAr_dynamic=new JSONArray(str_dynamic);
		                		Log.e("jsonArray", jsAr_dynamic.toString());
		                		// z counts up, so dynamic entries keep response order. j stays 0,
		                		// so each static entry is inserted at the front: ids 5, 7, 9 end
		                		// up as 9, 7, 5 in both GuDingList and GuDingidList, which keeps
		                		// the two aligned.
		                		int j=0,z=0;
							
								for (int i = 0; i <= jsAr_dynamic.length()-1; i++) {
									int jsAr_dy_id=jsAr_dynamic.getJSONObject(i).getInt("id");
								JiShiList.add(z,jsAr_dynamic.getJSONObject(i));
								idList.add(z,jsAr_dy_id);
								Log.e("值：", z+"/"+jsAr_dy_id);
								z++;
								
							}
								
								for (int i = 0; i <= jsAr_static.length()-1; i++) {
									int jsAr_sta_id=jsAr_static.getJSONObject(i).getInt("id");
									GuDingidList.add(j,jsAr_sta_id);
									GuDingList.add(j,jsAr_static.getJSONObject(i));
								}
								
								// Only the selected tab's rows are built here; a later tab switch
								// rebuilds from the stored lists.
								getPincheFenLeiInfo();
		                		}
		                	
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
		                	
		                	
		                }

		                
		            }, 
		                
		            new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    Log.e("LoginError", error.getMessage(), error);
		                    ToastUtil.showToastInfo("网络连接异常");
		                }
		            }
		    		) {
		        /**
		         * Passing some request headers
		         * */
		        @Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		        	Map<String,String> map;
			        // With a non-empty cookie the map holds only the Cookie header; otherwise the
			        // request's default headers are used.
			        if(cookieMsgCode!=null&&cookieMsgCode.length()>0){
			        	map=new HashMap<String, String>();
			        	map.put("Cookie", cookieMsgCode);
					}else{
			        map = super.getHeaders();
					}
		            return map;
	            
		        }
		 
		    }; 

		    
		    mRequestQueue.add(stringRequest);
	}

	private void inittabhost() {
		
		 tabhost.setup();
		 tabWidget = tabhost.getTabWidget();

	        tabhost.setup(manager);

	        for (int i = 0; i < 2; i++) {
	            // Both tabs show the same ListView; only the rows behind it change with the tab.
	            tabhost.addTab(tabhost.newTabSpec(String.valueOf(i)).setIndicator(getTabItemView(i)).setContent(R.id.listview_pinche_info));
	        }
	        // Starts on the dynamic tab.
	        tabhost.setCurrentTab(1);
		
		// The response has not arrived yet, so the next call shows the lists as they stand, which
		// are empty on first creation.
		getPincheMessage();
		getPincheFenLeiInfo();
		// Does the same rebuild as getPincheFenLeiInfo whenever the user switches tabs.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String arg0) {
				if(tabhost.getCurrentTab()==0){
					chuxingList.clear();
					for(int i=0;i<GuDingList.size();i++){
					PincheInfo(GuDingList.get(i));
					}
				}else{
					chuxingList.clear();
					for(int i=0;i<JiShiList.size();i++){
						PincheInfo(JiShiList.get(i));
						}
					}
				if(listView.getAdapter()!=null){
					((ChuxingInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Turns one trip object into two Chuxinginfo rows, one for chuxingList_search and one for
	 * chuxingList. Every key is read before anything is added, so a missing key throws
	 * JSONException, which is logged, and the entry adds no row.
	 */
	private void PincheInfo(JSONObject jsonObject){
		try { 
			int jsonid=jsonObject.getInt("id");
			String carowner_status = jsonObject.getString("status"),published = null,idurl = null;
			int numstatus = 0;
			
        	String start_point="",end_point="",middle_points="",price="",time="",current_number="",total_number="";
        	// An entry with a "date" key is a dynamic trip.
        	if(jsonObject.has("date")){
        		//动态拼车
        		published=jsonObject.getString("date");
        		// Dynamic trips use the bare id as their path, and static trips use "static/" plus
        		// the id, the same forms set in Pinchedetail.TRIP_URL on click.
        		idurl=""+jsonid;
        		numstatus=0;
        		
        	}else{
        		//固定拼车
        		 published="星期："+WeekUtils.uploadToShowWeek(jsonObject.getString("weekdays"));
        		 // Static trips always get status "2", whatever status the server sent.
        		 carowner_status="2";
        		 idurl="static/"+jsonid;
        		 numstatus=1;
        		 
        	}
        	start_point=jsonObject.getString("start_point");
        	end_point=jsonObject.getString("end_point");
        	middle_points=jsonObject.getString("middle_points");
        	// For example "A,B,C" becomes "A---B---C".
        	middle_points=middle_points.replaceAll(",", "---");
        	time=jsonObject.getString("time");
        	total_number=jsonObject.getString("total_number");
        	current_number=jsonObject.getString("current_number");
        	price=jsonObject.getString("price");
        	
        	Chuxinginfo pla_search=new Chuxinginfo(numstatus, carowner_status, idurl, published, start_point, end_point, middle_points, time, total_number, current_number, price);
			chuxingList_search.add(pla_search);
			Chuxinginfo pla=new Chuxinginfo(numstatus, carowner_status, published, start_point, end_point, middle_points, time, total_number, current_number, price);
			chuxingList.add(pla);
        	// A new adapter is set for each entry; after the last entry it covers the whole
        	// chuxingList.
        	ChuxingInfoAdapter adapter=new ChuxingInfoAdapter(Pinche.this, R.layout.chuxing_list_item, chuxingList);
        	listView.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {  
					Intent intent= new Intent(Pinche.this,Pinchedetail.class);
					
					// Tab 1 rows come from JiShiList, so the position indexes idList; tab 0 rows
					// come from GuDingList and index GuDingidList. This holds only while the rows
					// were built from the tab that is currently selected.
					if(tabhost.getCurrentTab()==1){
						Pinchedetail.TRIP_URL=""+idList.get(position);
						startActivity(intent);
						Pinche.this.finish(); 
					}else{
					
					Pinchedetail.TRIP_URL="static/"+GuDingidList.get(position);
					startActivity(intent); 
					Pinche.this.finish();
					}
				}	
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * index must be 0 or 1 to fit mImageViewArray.
	 */
	private  View getTabItemView(int index) {
        View viewTab = getLayoutInflater().inflate(R.layout.tabitem_tabholder, null);
        ImageView img = (ImageView) viewTab
                .findViewById(R.id.img_tabholder_tab);
        img.setImageResource(mImageViewArray[index]);
        return viewTab;
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
 	private void initial(){
	    setContentView(R.layout.activity_pinche);
		bindId();
	}

	private void bindId(){
		  imgSearch=(ImageView) findViewById(R.id.img_pinche_search);
		  listView=(ListView) findViewById(R.id.listview_pinche_info);
		  refreshableView=(RefreshableView) findViewById(R.id.refreshable_pinche_view);
		  tabhost=(TabHost) findViewById(R.id.tabhost_pinche);
	  }
	private void setListener(){
		 imgSearch.setOnClickListener(this);
		 
	  }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_pinche_search:
			// Empties the lists and queues a new fetch, then opens the search screen and finishes
			// this one.
			idList.clear();
			GuDingidList.clear();
			JiShiList.clear();
			GuDingList.clear();
			chuxingList_search.clear();
			
			Log.e("拼车的tab", tabhost.getCurrentTab()+"///"+tabhost.getCurrentTabTag());
			getPincheMessage();
			Intent intent=new Intent(Pinche.this,SearchPinCheActivity.class);
			startActivity(intent);
			Pinche.this.finish();
			break;

		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
 
        if (keyCode == KeyEvent.KEYCODE_BACK) {
 
            // temptime starts at 0, so the first press always shows the hint. Example: a press at
            // 10000 ms stores 10000; a second at 11500 ms is 1500 ms later and exits, while one at
            // 12500 ms shows the hint again and stores 12500.
            if ((System.currentTimeMillis() - temptime) > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
                ToastUtil.showToastInfo("再点击一次退出程序");// 显示提示信息
                temptime = System.currentTimeMillis();// 更新计时器
 
            } else {
            	((MainApplication)getApplicationContext()).setCURRENT_TAB_FLAG(0);
            	
            	SysApplication.getInstance().exitActivity();
            }
            // The back key is always consumed, so the default back action never runs on this
            // screen.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
 
        return flag;
    }
	
}
