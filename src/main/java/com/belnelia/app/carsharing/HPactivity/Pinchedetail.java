/*
 * Shows one carpool trip fetched from the server and lets the current user join it. onCreate binds
 * the views, then getTripInfo sends a GET whose response fills the screen and stores
 * carowner_status and str_weekdays. The join button runs checkBeforeJoin, which reads those stored
 * values together with userInfo. It either posts at once or first asks for a weekday or a price in
 * a dialog. joinPinChe posts to the trip's join endpoint with the session cookie and re-fetches
 * the trip on success. Whether TRIP_URL contains "static" selects the weekday-based path
 * throughout, including which tab the back actions return to.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.BitmapCache;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.ToastUtil;
import com.belnelia.app.carsharing.util.WeekUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseTitleActivity, whose titleFragment supplies the title bar set up in initialTitle.
 */
public class Pinchedetail extends BaseTitleActivity
{
	/**
	 * Static and read during onCreate, so it must already hold the trip path before the activity
	 * starts; it forms every request URL, and containing "static" switches to the weekday flow.
	 */
	public static String TRIP_URL="";   //拼车详情页URL
	private LinearLayout llayoutAllPrice,llayoutAllnum,llayoutMiddle;    
	private TextView [] textMiddle;
	private ImageView imgDriver;
	private ImageView imgUnfold;   //箭头
	private TextView textDriver,textIdentifier,textPhonenum,textStart,
	textDtnt,textTotnum,textNum,textPrice,textTime,textdateOrweek,textMiddle1,textMiddle2,textMiddle3,textMiddle4,
	textMiddle5;    
	private Button btnJoin;   //加入活动按钮
	private ProgressDialog progress;
	private FrameLayout imgTitleLeft,imgTitleRight;   
	private UserInfo userInfo=new UserInfo();  //获取用户信息，内含学生老师标识，供加入时进行判断使用
	/**
	 * Tested with contains("1") in checkBeforeJoin, getTripInfo and getParams; until the trip
	 * response arrives it stays empty, so an early join sees no owner.
	 */
	private String carowner_status="";   //接口返回是否为车主标识，未返回时为空
	/**
	 * Filled only when the trip response has no "date" key; while empty, the static branch of
	 * checkBeforeJoin shows neither dialog nor message.
	 */
	private String str_weekdays="";   //星期，"0,1,2,3"格式
	/**
	 * Holds the index of the checked radio button; this equals the weekday number because
	 * checkBeforeJoin makes radio_weeks[weekday] visible. getParams sends it as "weekday".
	 */
	static String upload_week="";    //用户选择周几的int值
	/**
	 * Set only from a non-empty dialog entry; getParams sends it as "price".
	 */
	private String strprice;   //私家车主加入活动接口用，存放用户填写加入金额
	/**
	 * Read once in initial and used only as the Cookie header of the join request.
	 */
	private String cookieMsgCode;
	/**
	 * Static; set to 0 before each count of the trip's weekdays still open this week.
	 */
	private static int int_week=0;   
	



	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initial();
	}
	
	private void initial()
	{
		// The title bar is set before the layout. bindId must follow setContentView because it
		// looks up views of activity_pinchedetail. It must also come before getTripInfo, whose
		// response writes into those views.
		initialTitle();
		setContentView(R.layout.activity_pinchedetail);
		bindId();
		if (TRIP_URL.contains("static")) 
		{
			// Static trips hide the total-number row.
			llayoutAllnum.setVisibility(View.GONE);
		}
		MainApplication mainApplication=(MainApplication) getApplication();
		cookieMsgCode = mainApplication.getCookie();
		Log.e("pinchdetail", cookieMsgCode);
		getTripInfo();
	}

	/**加入拼车前的判断*/
	public void checkBeforeJoin()
	{
		if(TRIP_URL.contains("static"))    //不用判是否为车主
		{
			// A user whose is_student value is "0" only gets a message here; no dialog is built.
			if(userInfo.getIs_student().equals("0"))
			{
			   StringUtil.judgeMessage(Pinchedetail.this, "只有学生才能加入");
			}
			else
			{
				AlertDialog.Builder builder_price=new AlertDialog.Builder(Pinchedetail.this);
				builder_price.setTitle("系统提示");
				View view = getLayoutInflater().inflate(R.layout.dialog_weekradio, null); 
				final RadioButton radio_week1=(RadioButton) view.findViewById(R.id.radiobtn_week1);
				final RadioButton radio_week2=(RadioButton) view.findViewById(R.id.radiobtn_week2);
				final RadioButton radio_week3=(RadioButton) view.findViewById(R.id.radiobtn_week3);
				final RadioButton radio_week4=(RadioButton) view.findViewById(R.id.radiobtn_week4);
				final RadioButton radio_week5=(RadioButton) view.findViewById(R.id.radiobtn_week5);
				final RadioButton radio_weeks[]={radio_week1,radio_week2,radio_week3,radio_week4,radio_week5};
				// All five weekday choices start hidden; the loop further down shows only the
				// trip's weekdays that are not yet past this week.
				for (int i = 0; i < radio_weeks.length; i++) 
				{
					radio_weeks[i].setVisibility(View.GONE);
				}
				builder_price.setPositiveButton("加入", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
                         // The checked button's index becomes upload_week before posting; if none
                         // is checked, nothing is sent.
                         for (int i = 0; i < radio_weeks.length; i++) 
                         {
							if (radio_weeks[i].isChecked()) 
							{
								upload_week=i+"";
								joinPinChe();					//加入拼车接口
							}
						}
					}
				}); 
				builder_price.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}); 
			 Calendar c = Calendar.getInstance();
			 c.setTimeInMillis(System.currentTimeMillis());
		     // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting two maps Monday to 0
		     // through Saturday to 5 and Sunday to -1, which lines up with the 0-based numbers in
		     // str_weekdays.
		     int int_nowdays = c.get(Calendar.DAY_OF_WEEK);                     //获取当前的星期
		     int_nowdays=int_nowdays-2;
		     Log.e("当前星期", int_nowdays+"");
		     //不小于今天的星期能加入，否则提示没有可用的星期加入
		        if(!str_weekdays.isEmpty()){
		        	String[] strarr_week=str_weekdays.split(",");
			    	int[]intarr_week=new int[strarr_week.length];
			    	int[]intarr_week2=new int[strarr_week.length];   //周几刚好为int值加一
 					for (int i = 0; i < strarr_week.length; i++) 
 					  {
					   intarr_week[i]=Integer.parseInt(strarr_week[i]);
					   intarr_week2[i]=intarr_week[i]+1;
					  }	 
					Log.e("获取星期int", intarr_week+"///"+WeekUtils.uploadToShowWeek(str_weekdays));
					// Reset because the static counter keeps its value from the previous tap.
					int_week=0;
						// Sunday is moved to 9, above every weekday value, so nothing is open. For
						// example, on a Sunday "0,2,4" leaves int_week at 0 and shows the message.
						if (int_nowdays==-1)    //今天为周日
						{
							int_nowdays=int_nowdays+10;
						}
					for (int i = 0; i < intarr_week.length; i++) 
					  {
						Log.e("hhh", intarr_week2[i]+"//"+intarr_week2.length);
						  // Example: on a Wednesday int_nowdays is 2. With "0,2,4", weekday 0 is
						  // skipped, radio buttons 2 and 4 become visible and int_week ends at 2.
						  if (intarr_week[i]<int_nowdays) //与今天的周几比较
						  {
							Log.e("wwwweee", intarr_week[i]+"//"+radio_weeks[i].getText().toString());
						  }
						  else
						  {
							Log.e("wwww", intarr_week[i]+"");
						    radio_weeks[intarr_week[i]].setVisibility(View.VISIBLE);
						    int_week++;
						  }
						  Log.e("int_week",int_week+"");
					  }
					Log.e("int_week2",int_week+"");
					// The dialog is shown only when at least one weekday remains; the view is
					// attached here, after its buttons' visibility is decided.
					if(int_week==0)   //没有可参加的星期
					{
						StringUtil.judgeMessage(Pinchedetail.this, "没有可参加拼车的星期");
					}
					else
					{
						builder_price.setView(view); 
						builder_price.setCancelable(false);  //点击输入框外，dialog不消失
						builder_price.create().show();
					}
			   }  
		    }
		}
		else
		{
			// On a non-static trip, any is_student value other than "0" joins directly, before
			// carowner_status is checked.
			if(!userInfo.getIs_student().equals("0"))        //如果为学生
			{
				joinPinChe();						//加入拼车接口
			}
			else if(carowner_status.contains("1"))     //已经有车主
			{
				StringUtil.judgeMessage(Pinchedetail.this, "已有车主，不能加入");
			}
			else               //需要车主填写价格
			{
				// Reached only when is_student is "0" and the owner status lacks "1". The typed
				// price goes into strprice for getParams. An empty entry just closes the dialog
				// without posting.
				AlertDialog.Builder builder_price=new AlertDialog.Builder(Pinchedetail.this);
				builder_price.setTitle("系统提示");
				View view = getLayoutInflater().inflate(R.layout.dialog_carprice, null); 
				final EditText editprice=(EditText) view.findViewById(R.id.edittext_dialog_price);
				builder_price.setView(view); 
				builder_price.setCancelable(false);  //点击输入框外，dialog不消失
				builder_price.setPositiveButton("加入", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if(!editprice.getText().toString().isEmpty())
						{
							strprice=editprice.getText().toString();
							joinPinChe();						//加入拼车接口
						}
					}
				}); 
				builder_price.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}); 
				builder_price.create().show();
			}
		}
}
	
	/**获取单一拼车信息*/
	private void getTripInfo()
	{
		// Plain GET; the getHeaders override below returns the base headers, so no cookie is sent
		// here.
		String tripUrl=CommonPara.URL+"trip/"+TRIP_URL+"/";
		RequestQueue requestQueue=((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringRequest=new StringRequest(Request.Method.GET,
				tripUrl,
				new Response.Listener<String>()
				{

					@Override
					public void onResponse(String response) 
					{
						Log.e("获取单一拼车信息", response);
						try {
							JSONObject jsonObject=new JSONObject(response);
							int status=jsonObject.getInt("status");
							String message=jsonObject.getString("message");
							// A non-200 status shows the message, but parsing still continues. A
							// missing key throws JSONException, which ends the handler and leaves
							// the views set so far.
							if (status!=200) 
							{
								ToastUtil.showToastInfo(message);
							}
								// results is read as text and parsed again; getString on a nested
								// object yields its JSON text, so this gives the same object.
								String results=jsonObject.getString("results");
								JSONObject resultsObject=new JSONObject(results);
								// Kept for checkBeforeJoin and getParams, not only for display.
								carowner_status=resultsObject.getString("status");
								textDriver.setText(resultsObject.getString("driver_name"));
								// These checks look for the keys themselves.
								if(resultsObject.has("identifier"))
								{
								switch (resultsObject.getString("identifier")) 
								{
								case "0":
									textIdentifier.setText("(学生)");
									break;
								case "1":
									textIdentifier.setText("(老师)");
									break;
								case "2":
									textIdentifier.setText("(私家车主)");
									break;
								default:
									break;
								}
								}
								textStart.setText(resultsObject.getString("start_point"));
								textDtnt.setText(resultsObject.getString("end_point"));
								// A "date" key marks a single-date trip. Otherwise the trip uses
								// weekdays, and its price row is made visible.
								if(resultsObject.has("date"))
								{
									textdateOrweek.setText("("+resultsObject.getString("date")+")");
								}
								else
								{	
									// Stored for the weekday check in checkBeforeJoin.
									str_weekdays=resultsObject.getString("weekdays");
									textdateOrweek.setText("(星期:"+ WeekUtils.uploadToShowWeek(str_weekdays)+")");
									llayoutAllPrice.setVisibility(View.VISIBLE);
									textPrice.setText(resultsObject.getString("price"));
								}
								String stringmiddle=resultsObject.getString("middle_points");
								String driver_avatar=resultsObject.getString("driver_avatar");
								if(!driver_avatar.isEmpty())
								{
									getDriver_avatar(driver_avatar);      //获取司机头像
								}
							    // Comma-separated middle points are shown one per line in the
							    // single middle TextView.
							    stringmiddle=stringmiddle.replaceAll(",", "\n");
								textMiddle1.setText(stringmiddle);
								textTime.setText(resultsObject.getString("time"));
								textNum.setText(resultsObject.getString("total_number"));
								textTotnum.setText(resultsObject.getString("current_number"));
								// Price is written again here whatever the date/weekday branch
								// did.
								textPrice.setText(resultsObject.getString("price"));
								// When "contact" exists, the owner status decides price-row
								// visibility, overriding the weekdays branch. Without it, the
								// phone comes from "phone" and the earlier visibility stays.
								if(resultsObject.has("contact"))
								{
								textPhonenum.setText(resultsObject.getString("contact"));
								if(carowner_status.contains("1"))
								{
									llayoutAllPrice.setVisibility(View.VISIBLE);
								}
								else
								{
									llayoutAllPrice.setVisibility(View.GONE);
								}
								}
								else
								{
									textPhonenum.setText(resultsObject.getString("phone"));
								}
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{                       //访问错误结果
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						// Network or HTTP failures only log and toast; the views keep their
						// previous content.
						Log.e("LoginError", error.getMessage(),error);
						ToastUtil.showToastInfo("网络连接异常");
					}
				})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				return super.getHeaders(); 
			}
		};
		requestQueue.add(stringRequest);
	}
	
	/**获取司机头像*/
	private void getDriver_avatar(String driver_avatar)
	{
		String imageUrl=CommonPara.URL+driver_avatar;
		Log.e("ImageUrl", imageUrl);
		RequestQueue queue=((MainApplication) getApplication()).getRequestQueue();
		// Each call builds its own ImageLoader and BitmapCache, so cached bitmaps are not shared
		// between calls.
		ImageLoader imageLoader=new ImageLoader(queue, new BitmapCache());
		// The same greyfork drawable serves as both the loading placeholder and the error image.
		ImageLoader.ImageListener listener=ImageLoader.getImageListener(imgDriver, R.drawable.greyfork, R.drawable.greyfork);     //加载图片时的图片，图片错误时显示图片
    	imageLoader.get(imageUrl, listener);
	}
	
	
	/**标题*/
	private void initialTitle()
	{
		titleFragment.setTitleName("拼车出行详细");
		imgTitleLeft=titleFragment.getView_titlefragment_left();
		imgTitleLeft.setBackgroundResource(R.drawable.common_back);
		imgTitleLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Returns to tab 0 of Pinche.tabhost for static trips and tab 1 otherwise. It then
				// resets CURRENT_TAB_FLAG to 0, opens Tabholder and finishes this screen;
				// onKeyDown repeats the same steps.
				if(TRIP_URL.contains("static"))
				{
					Pinche.tabhost.setCurrentTab(0);
				}
				else
				{
					Pinche.tabhost.setCurrentTab(1);
				}
				MainApplication mainApplication=(MainApplication) getApplicationContext();
				mainApplication.setCURRENT_TAB_FLAG(0);
				startActivity(new Intent(Pinchedetail.this,Tabholder.class));
				finish();
			}
		});
		imgTitleRight=titleFragment.getView_titlefragment_right();
		// The right title button gets a listener that does nothing.
		imgTitleRight.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		});
	}
	
	/**按键回调*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
		switch(keyCode)            //返回键
		{                                                             
		case KeyEvent.KEYCODE_BACK:   
			{
				// Same navigation as the title back button; after it, the method still returns the
				// result of super.onKeyDown.
				if(TRIP_URL.contains("static"))
				{
					Pinche.tabhost.setCurrentTab(0);
				}
				else
				{
					Pinche.tabhost.setCurrentTab(1);
				}
				MainApplication mainApplication=(MainApplication) getApplicationContext();
				mainApplication.setCURRENT_TAB_FLAG(0);
				startActivity(new Intent(Pinchedetail.this,Tabholder.class));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);   
	}   
	
	/**绑定id*/
	private void bindId()
	{
		imgDriver=(ImageView) findViewById(R.id.img_pinchedetail_driver);
		imgUnfold=(ImageView) findViewById(R.id.img_pinchedetail_unfold);
		btnJoin=(Button) findViewById(R.id.btn_pinchedetail_join);
		llayoutAllPrice=(LinearLayout) findViewById(R.id.llayout_pinchedetail_allprice);
		llayoutAllnum=(LinearLayout) findViewById(R.id.llayout_pinchedetail_allnum);
		llayoutMiddle=(LinearLayout) findViewById(R.id.llayout_pinchedetail_middle);
		textDriver=(TextView) findViewById(R.id.textview_pinchedetail_driver);
		textIdentifier=(TextView) findViewById(R.id.textview_pinchedetail_identifier);      //身份标识
		textPhonenum=(TextView) findViewById(R.id.textview_pinchedetail_phonenum);
		textStart=(TextView) findViewById(R.id.textview_pinchedetail_start);
		textDtnt=(TextView) findViewById(R.id.textview_pinchedetail_dtnt);
		textTotnum=(TextView) findViewById(R.id.textview_pinchedetail_totnum);
		textNum=(TextView) findViewById(R.id.textview_pinchedetail_num);
		textPrice=(TextView) findViewById(R.id.textview_pinchedetail_price);
		textTime=(TextView) findViewById(R.id.textview_pinchedetail_time);
		textdateOrweek=(TextView) findViewById(R.id.textview_pinchedetail_dateOrweek);
		textMiddle1=(TextView) findViewById(R.id.text_pinchedetail_middle1);
		// The array holds only textMiddle1, the view that getTripInfo fills with all middle
		// points.
		textMiddle=new TextView[]{textMiddle1};
		// Listeners are attached only after lookup, since they use btnJoin and imgUnfold.
		setListener();
	}

	private void setListener()
	{
		btnJoin.setOnClickListener(joinBtnListener);
		imgUnfold.setOnClickListener(unfoldImgListener);
	}
	
	private void joinPinChe()
	{
		// Join endpoint for the same trip path as getTripInfo.
		String joinurl=CommonPara.URL+"trip/"+TRIP_URL+"/join/";
		Log.e("出行的ID", TRIP_URL+"/"+joinurl);
		/******************************加入拼车**************************************************************/ 
		RequestQueue requestQueue=((MainApplication) getApplication()).getRequestQueue();
		StringRequest stringRequest=new StringRequest(Request.Method.POST,
				joinurl,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) 
					{
						Log.e("加入拼车", response);
						try {
							JSONObject jsonObject=new JSONObject(response);
							String message=jsonObject.getString("message");
							int status=jsonObject.getInt("status");
							// On status 200 the trip is fetched again, so counts and owner status
							// on screen reflect the join.
							if (status==200) 
							{
								StringUtil.judgeMessage(Pinchedetail.this, "加入成功");
								getTripInfo();
							}                    
							else
							{
								StringUtil.judgeMessage(Pinchedetail.this, message);
							}
						} catch (JSONException e) 
						   {
							e.printStackTrace();
						   }
					}
				},
				new Response.ErrorListener()
				{                       //访问错误结果
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						Log.e("LoginError", error.getMessage(),error);
						ToastUtil.showToastInfo("网络连接异常");
					}
				})
		{
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError 
	        {
	            Map<String, String> headers; 
	            // The stored cookie is sent only when non-empty; otherwise the request falls back
	            // to the base headers.
	            if(cookieMsgCode != null && cookieMsgCode.length() > 0)
	            {
	                headers = new HashMap<String, String>();    
	                headers.put("Cookie", cookieMsgCode);    
	            }
	            else
	            {
	                headers = super.getHeaders();    
	            }
	            return headers; 
	        }
	        
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError 
	        {
	        	Map<String, String> map=new HashMap<String, String>();
	    		// Price is sent only when all three hold: the owner status lacks "1", the
	    		// identifier label text is not "0", and is_student is "0".
	    		if(!carowner_status.contains("1")&&!textIdentifier.getText().toString().equals("0")&&userInfo.getIs_student().equals("0"))   //不是车主和不是学生
	    		{
	    			map.put("price", strprice);
	    		}
	    		else if(TRIP_URL.contains("static")&&!userInfo.getIs_student().equals("0"))
	    		{
	    			map.put("weekday", upload_week);
	    		}
	    		return map;
	        }
		}; requestQueue.add(stringRequest);
	}

	
	/**点击事件*/
	private View.OnClickListener joinBtnListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			checkBeforeJoin();
		}
	};
	
	private View.OnClickListener unfoldImgListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			// Toggles the middle-points panel and swaps the arrow between fold and unfold icons.
			if (llayoutMiddle.getVisibility()==View.GONE) 
			{
				llayoutMiddle.setVisibility(View.VISIBLE);
				imgUnfold.setImageResource(R.drawable.common_fold);
			}
			else
			{
				llayoutMiddle.setVisibility(View.GONE);
				imgUnfold.setImageResource(R.drawable.common_unfold);
			}
		}
	};
	@Override
	protected void onPostResume() 
	{
		super.onPostResume();
		Log.e("Tonpostresume", "onpostresume");
		MainApplication mainApplication=(MainApplication) getApplicationContext();
		Log.e("我的cookPinchedetail", mainApplication.getCookie());
		// An empty application cookie restarts the app's launch activity with
		// FLAG_ACTIVITY_CLEAR_TOP, checked on every resume.
		if (mainApplication.getCookie().isEmpty())
		{
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());  
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(i);  
		}
	}

}
