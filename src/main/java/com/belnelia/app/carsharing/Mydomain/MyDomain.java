/*
 * Shows the signed-in user's profile summary: nickname, role label, avatar, and counts of trips
 * and joined activities. onCreate reads the session cookie from the application object and binds
 * the views. When the network is available, it fills the labels from UserInfo, picks an avatar
 * source and sends Volley GET requests. The trip count is chained: the length of the first trip
 * list is passed to getStatictrip, which adds the non-empty static-trip entries and writes "(n)"
 * into the trips label. Pull-to-refresh repeats the same three steps, row clicks open other
 * screens, and two back presses exit the process.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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
import com.belnelia.app.carsharing.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDomain extends BaseTitleActivity implements View.OnClickListener {
	private ImageView imgUser;
	private TextView textName,textId,textChuxing,textHuodong;
	/**
	 * Public static so other classes can read them; the values use the "(n)" format the labels
	 * display.
	 */
	public static String str_mychuxingnum = "(0)",str_myhuodongnum = "(0)";	
	private LinearLayout llayoutInfo;
	private RelativeLayout llayoutChuxing,llayoutHuodong,llayoutJifen,llayoutSet;
	public static int int_mychuxingnum1 = 0,int_mychuxingnum2= 0;
	/**
	 * Evaluated once, when the instance is created, from whatever the two static fields hold then;
	 * later changes to them do not update it.
	 */
	public int  int_mychuxingnum = int_mychuxingnum1+int_mychuxingnum2;
	private FrameLayout imgTitleRight;
	/**
	 * Raw length of the static-trip list, empty entries included; it only feeds a log line.
	 */
	private int int_myguding_num = 0;
	/**
	 * cookieMsgCode is read once in onCreate and sent as the Cookie header of every request,
	 * refreshes included.
	 */
	private String username,password,cookieMsgCode;
	private String strAvatar;
	private ProgressDialog progress;
	private SwipeRefreshLayout swipe_refresh;
	
	public  static BitmapDrawable drawable;
	
	/**
	 * Time in ms of the last back press that showed the toast; starting at 0 means the first press
	 * always exceeds the 2000 ms window.
	 */
	public long temptime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a placeholder before any network result; getStatictrip overwrites it once the
		// counts arrive.
		str_mychuxingnum  = "("+int_mychuxingnum+")";
		MainApplication mApplication  = (MainApplication) getApplication();
		cookieMsgCode = mApplication.getCookie();
		Log.e("logi", String.valueOf(mApplication.getLOGIN_FLAG()));
		// The layout must be set before initial(), because bindId() looks the views up with
		// findViewById and would get null otherwise.
		setContentView(R.layout.activity_mydomain);
		initial();
	}

	private void initial(){
		titleFragment.setTitleName("我的地盘");
		imgTitleRight = titleFragment.getView_titlefragment_right();
		//绑定各个控件的id
		bindId();
		// Offline, no request is sent and the labels keep their layout defaults, but the refresh
		// listener below is still installed.
		if (isNetworkAvailable(this)) {
			// Must run before judgeImage(), because it sets strAvatar, which judgeImage() reads.
			getPersonInfo();
			judgeImage();
			getAllChuXing();
		}
		
		swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The Runnable runs on the main thread 3000 ms later; the spinner is switched off
				// right after the requests are queued, not when their responses arrive.
				swipe_refresh.setRefreshing(true);
				(new Handler()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if (isNetworkAvailable(MyDomain.this)) {
							// getPersonInfo() sets strAvatar, which judgeImage() reads
							getPersonInfo();
							judgeImage();
							getAllChuXing();
						}
						swipe_refresh.setRefreshing(false);
					}
				}, 3000);
				
			}
		});
	}
	
	//先获取所有的 行程  个数（包括即时出行和给定出行的总个数）
	private void getAllChuXing(){
		// Only the length of the "results" array from this endpoint is used, as the instant-trip
		// count.
		String url = CommonPara.URL + "trip/user/";
		RequestQueue queue = ((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
           Log.e("所有活动", response); 
           try {
	           JSONObject jsonObject=new JSONObject(response);
	           int status=jsonObject.getInt("status");
	           if(status == 200){
	        	   JSONArray results = jsonObject.getJSONArray("results");
                   Log.e("JSONArray", String.valueOf(results.length()));
                   // The static-trip request is sent only after this one succeeds with status 200;
                   // on an error or a parse failure the trips label keeps its old text.
                   getStatictrip(results.length());
                   Log.e("得到即时出行的个数jsTA", results.length()+"");
	           }
           }catch(JSONException e){
        	   e.printStackTrace();
           }
	    }
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("LoginError", error.getMessage(), error);
				
			}
		}) {			
			// With a non-empty cookie the request carries only the Cookie header; otherwise
			// Volley's default headers are used.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				// 创建一个HashMap对象用于存储http头部的内容  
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
		
		//参加的活动个数
		
		String myactivityurl = CommonPara.URL + "activity/user/";
		StringRequest stringRequestactivity = new StringRequest(Method.GET, myactivityurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
                  Log.e("所有活动", response); 
                  try {
        	         JSONObject jsonObject=new JSONObject(response);
        	         int status=jsonObject.getInt("status");
        	         if(status == 200){
        	         JSONArray jsonArray = jsonObject.getJSONArray("results");
                     Log.e("JSONArray", String.valueOf(jsonArray.length()));
                     // Stored in UserInfo so getPersonInfo shows it on the next fill; for example,
                     // 3 results give "(3)".
                     UserInfo.setMyhuodongnum("("+jsonArray.length()+")");
                     Log.e("得到活动的个数TA", UserInfo.getMyhuodongnum());
                     Log.e("我的活动1111",UserInfo.getMyhuodongnum());
                     textHuodong.setText(UserInfo.getMyhuodongnum());
		           }
                 }catch(JSONException e){
               	   e.printStackTrace();
                 }
			    }
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("LoginError", error.getMessage(), error);
						// Only this error path shows a toast; the two trip requests just log their
						// errors.
						ToastUtil.showToastInfo("网络连接异常");
						
					}
				}) {			
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError{
						// 创建一个HashMap对象用于存储http头部的内容  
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
			// Both requests are queued together, so their responses can arrive in any order; each
			// one updates its own label.
			queue.add(stringRequest);
			queue.add(stringRequestactivity);
	}
	
	/**

	 * 获取固定出行的个数

	 *

	 * @param int_myjishi_num

	 *            这里指即时出行的行程个数

	 */

	private void getStatictrip(final int int_myjishi_num) {

		RequestQueue queue = ((MainApplication) getApplication()).getRequestQueue();

		String mygudingurl = CommonPara.URL + "trip/user/static/";

		StringRequest stringRequestguding = new StringRequest(Method.GET,

		mygudingurl, new Response.Listener<String>() {

			@Override

			public void onResponse(String response) {

				Log.e("所有活动", response);

				try {

					JSONObject jsonObject = new JSONObject(response);

					int status = jsonObject.getInt("status");

					if (status == 200) {

						UserInfo user = new UserInfo();

						JSONArray results = jsonObject.getJSONArray("results");

						Log.e("JSONArray", String.valueOf(results.length()));
						//去除空data的date
						int int_num = 0;
						
						// Counts only entries that are non-empty JSON objects. Example: results
						// [{}, {"id":1}, {"id":2}] with 4 instant trips gives int_num = 2 + 4 = 6,
						// label "(6)", and int_myguding_num = 3.
						for(int i = 0;i <results.length();i ++){
							JSONObject jsonObject_is_activity = results.getJSONObject(i);
							if (jsonObject_is_activity.length() != 0) {
								int_num ++;
							}
						}						

						int_num+=int_myjishi_num;
						int_myguding_num = results.length();

							Log.e("得到即时出行的个数Static",

							String.valueOf(results.length())+"///"+int_num);
							// Also updates the static string so other screens read the same
							// combined total.
							str_mychuxingnum = "("+int_num+")";
							user.setMychuxingnum("("+int_num+")");
							textChuxing.setText(user.getMychuxingnum());
							Log.e("jis", int_myguding_num+"::"+int_myjishi_num+"::"+user.getMychuxingnum());

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

		}, new Response.ErrorListener() {

			@Override

			public void onErrorResponse(VolleyError error) {

				Log.e("LoginError", error.getMessage(), error);

			}

		}) {

			@Override

			public Map<String, String> getHeaders() throws AuthFailureError {

				// 创建一个HashMap对象用于存储http头部的内容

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
		queue.add(stringRequestguding);
	}

	/**
	 * Null avatar gives the default background; HeadPortrait.IMAGE_FLAG == 1 loads the locally
	 * saved file; any other flag downloads from the server.
	 */
	public void judgeImage(){
		if(strAvatar == null){
			//默认头像背景
			imgUser.setBackgroundResource(R.drawable.head_background);
		} else {
			if(HeadPortrait.IMAGE_FLAG == 1){
				// BitmapFactory.decodeFile returns null when the file is missing or undecodable,
				// and a null bitmap leaves the view without an image.
				imgUser.setImageBitmap(getImageToHead());
			}else {
				getHeadImage(strAvatar);
			}
		}
	}
	
	private void getHeadImage(String picture){
		// The avatar value is appended to the base URL, so it is expected to be a relative path.
		String imageUrl =CommonPara.URL+picture;
		Log.e("ImageUrl", imageUrl);
		// Stub images cover loading and failure, results are cached in memory and on disk, and
		// RGB_565 uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.common_imageloader_stub)
		.showImageForEmptyUri(R.drawable.common_imageloder_empty)
		.showImageOnFail(R.drawable.common_imageloder_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();		
		ImageLoader.getInstance()
		.displayImage(imageUrl, imgUser, options);	
	}

	/**
	 * Fills the labels from UserInfo without any network call. The role checks run in order and a
	 * later match overwrites an earlier one: a user flagged both student and private car owner
	 * shows "私家车主". If all three flags are "0", textId keeps its previous text.
	 */
	private void getPersonInfo(){
			UserInfo user = new UserInfo();
			textName.setText(user.getNickname());
			strAvatar = UserInfo.getAvatar();
			textChuxing.setText(user.getMychuxingnum());
			textHuodong.setText(UserInfo.getMyhuodongnum());
			if(!user.getIs_student().equals("0")){
				textId.setText("学生");
			}
			if (!user.getIs_teacher().equals("0")) {
				textId.setText("老师");
			}
			if (!user.getIs_personal().equals("0")) {
				textId.setText("私家车主");
			}
	}
	
	/**
	 * setListener is called last, so the click listeners are attached only after every field has
	 * been assigned.
	 */
	private void bindId(){
		imgUser = (ImageView)findViewById(R.id.img_mydomain_user);
		textChuxing = (TextView)findViewById(R.id.textview_mydomain_chuxing);
		textHuodong = (TextView)findViewById(R.id.textview_mydomain_huodong);
		textName = (TextView)findViewById(R.id.textview_mydomain_name);
		textId = (TextView)findViewById(R.id.textview_mydomain_id);	
		llayoutInfo = (LinearLayout)findViewById(R.id.llayout_mydomain_info);
		llayoutChuxing = (RelativeLayout)findViewById(R.id.llayout_mydomain_chuxing);
		llayoutHuodong = (RelativeLayout)findViewById(R.id.llayout_mydomain_huodong);
		llayoutJifen = (RelativeLayout)findViewById(R.id.llayout_mydomain_jifen);
		llayoutSet = (RelativeLayout)findViewById(R.id.llayout_mydomain_set);
		swipe_refresh = (SwipeRefreshLayout)findViewById(R.id.swipe_myDomain_refresh);
		setListener();
	}
	private String newPath;
	private void setListener(){
		llayoutChuxing.setOnClickListener(this);
		llayoutInfo.setOnClickListener(this);
		llayoutHuodong.setOnClickListener(this);
		llayoutJifen.setOnClickListener(this);
		llayoutSet.setOnClickListener(this);
		
	}
	/**
	 * The info, trips and points rows finish this screen, so going back from them does not return
	 * here; the activities and settings rows keep it on the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llayout_mydomain_info:
			Intent infoIntent = new Intent(this,MyInfo1.class);
			startActivity(infoIntent);
			
			finish();
			break;
		case R.id.llayout_mydomain_chuxing:
                Intent chuxingIntent = new Intent(this, Mychuxing2.class);
                finish();
                startActivity(chuxingIntent);			
			break;
		case R.id.llayout_mydomain_huodong:
                Intent huodongIntent = new Intent(this,MyHuodong.class);
                startActivity(huodongIntent);			
			break;
		case R.id.llayout_mydomain_jifen:
                Intent jifenIntent = new Intent(this,MyJifen1.class);
                startActivity(jifenIntent);
                finish();			
			break;
		case R.id.llayout_mydomain_set:
                Intent setIntent = new Intent(this,Myset.class);
                startActivity(setIntent);			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Opens the avatar screen only for the avatar view's id; clicks from any other view are
	 * ignored.
	 */
	public void ImageClick(View v){ 
		switch (v.getId()) {
		case R.id.img_mydomain_user:
			Intent intent = new Intent(MyDomain.this, HeadPortrait.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	/** 
	* 获取头像的Bitmap源文件
	*/
	public Bitmap getImageToHead(){
		// Always the same fixed file under the external storage root; it is read only when
		// HeadPortrait.IMAGE_FLAG is 1.
		String path=Environment.getExternalStorageDirectory()+"/meida/images/accounts/avatars/head.png";
		return BitmapFactory.decodeFile(path);
	}
	
	
	//作的两次击back键便退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 10,000 ms with temptime 0 differs by more than 2000, so it shows the
		// toast, stores 10,000 and consumes the event. A second press at 11,500 (difference 1,500)
		// resets the tab flag to 0, closes the tracked activities and ends the process. A second
		// press at 13,000 would show the toast again instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - temptime > 2000) {
				ToastUtil.showToastInfo("再点击一次退出程序");
				temptime = System.currentTimeMillis();
				return true;
			}else{
				MainApplication application = (MainApplication)getApplicationContext();
				application.setCURRENT_TAB_FLAG(0);
			SysApplication.getInstance().exitActivity();
			System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * These lifecycle overrides call super first and only add a log line.
	 */
	protected void onStart() {
		super.onStart();
		Log.e("MyDomain.this", "onstart is call");
	};
	
	protected void onStop() {
		super.onStop();
		Log.e("MyDomain.this", "onstop is call");
	};
	
	protected void onPostResume() {
		super.onPostResume();
		Log.e("MyDomain.this", "onpostman is call");
	};
	
	protected void onPause() {
		super.onPause();
		Log.e("MyDomain.this", "onpause is call");
	};
	
	protected void onRestart() {
		super.onRestart();
		Log.e("MyDomain.this", "onrestart is call");
	};
}
