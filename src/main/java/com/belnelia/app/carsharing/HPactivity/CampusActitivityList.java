/*
 * Shows the campus activity list. It sends a Volley GET to the activity/ path under
 * CommonPara.URL, with the Cookie kept by MainApplication, and parses the JSON results into
 * parallel static lists that MyAdapter reads by position. The list reloads on pull-to-refresh, on
 * a tap on the refresh view, and on onRestart when a network is available. Tapping a row passes
 * its id to HuodongDetail through static fields, opens that screen and finishes this one. Two back
 * presses within two seconds end the whole process.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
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
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.Hd;
import com.belnelia.app.carsharing.custom.RefreshableView;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusActitivityList extends BaseTitleActivity {

    /**
     * These static lists are parallel. Index j in each one holds a field of the j-th item in the
     * last successful response. They are cleared and refilled together, so they always have the
     * same length once a parse completes.
     */
    public static List<Integer> idList = new ArrayList<Integer>();
    private List<Hd> hdList = new ArrayList<Hd>();
    public static List<String> titleList = new ArrayList<String>();
    public static List<String> full_timeList = new ArrayList<String>();
    public static List<String> numberList = new ArrayList<String>();
    public static List<String> startList = new ArrayList<String>();
    public static List<String> addressList = new ArrayList<String>();
    public static List<String> statusList = new ArrayList<String>();

    private ListView listView;
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    private RefreshableView refreshableView;

    private String strNickname;
    /**
     * Only ever holds the id of the item parsed last, because each loop pass overwrites it.
     */
    private int activityId;

    /**
     * Read once in initial() before the first request. getHeaders sends it as the Cookie header
     * when it is non-empty.
     */
    private String cookieMsgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // User info is loaded before initial() builds the views and sends the first request.
        getuserInfo();
        initial();
    }

    private void getuserInfo() {
        UserInfo userInfo = new UserInfo();
        strNickname = userInfo.getNickname();
    }

    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_campus_actitivitylist);

        listView = (ListView) findViewById(R.id.list_view);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);

        bindId();
        MainApplication app = (MainApplication) getApplication();
        // The cookie must be read here, before getAllCampusActivity at the end of this method, or
        // the first request would go out without it.
        cookieMsgCode = app.getCookie();
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("下拉刷新", "成功啦");
                getAllCampusActivity();
                // The request only queues work and returns, so the refresh indicator closes before
                // the new data arrives.
                refreshableView.finishRefreshing();
            }
        }, 0);

        refreshableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("点击刷新", "成功啦");
                getAllCampusActivity();
                refreshableView.finishRefreshing();
            }
        });

        // Initial load. Later loads come from refresh, click or onRestart.
        getAllCampusActivity();
    }


    //获取所有校园活动
    private void getAllCampusActivity() {
        String myURL = CommonPara.URL + "activity/";

        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, myURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("所有活动", response);
                        // The response is expected as an object with message, status and a results
                        // array. A missing key throws JSONException, which is only printed.
                        // Because the lists are cleared first, a bad item leaves them holding just
                        // the items before it, and the adapter is not replaced.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");
                            int status = jsonObject.getInt("status");
                            // Only status 200 refreshes the list. Any other status just toasts the
                            // server's message and keeps the current rows.
                            if (status == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();// 列表对象-活动
                                listitem.clear();
                                // Clearing before refilling stops each refresh from appending
                                // duplicates of rows already shown.
                                idList.clear();
                                titleList.clear();
                                full_timeList.clear();
                                addressList.clear();
                                startList.clear();
                                numberList.clear();
                                statusList.clear();
                                Log.e("JSONArray", String.valueOf(jsonArray.length()));
                                // Runs from 0 to length-1. add(j, ...) on just-cleared lists
                                // appends, so with three results each list gets indices 0, 1 and 2
                                // in the same order.
                                for (int j = 0; j <= jsonArray.length() - 1; j++) {
                                    activityId = jsonArray.getJSONObject(j).getInt("id");
                                    idList.add(j, activityId);

                                    String title = jsonArray.getJSONObject(j).getString("title");
                                    // This is the item's own status, kept as a string. It is
                                    // separate from the response status and decides which starter
                                    // field getView shows.
                                    String status1 = jsonArray.getJSONObject(j).getString("status");
                                    String contact = jsonArray.getJSONObject(j).getString("contact");
                                    String full_time = jsonArray.getJSONObject(j).getString("full_time");
                                    String address = jsonArray.getJSONObject(j).getString("address");
                                    String number = jsonArray.getJSONObject(j).getString("number");
                                    String starter = jsonArray.getJSONObject(j).getString("starter");

                                    Log.e("获取活动一的信息", "/" + contact + "/" + full_time + "/" + address + "/"
                                            + number + "/" + starter);
                                    addressList.add(j, address);
                                    titleList.add(j, title);
                                    numberList.add(j, number);
                                    full_timeList.add(j, full_time);
                                    startList.add(j, starter);
                                    statusList.add(j, status1);
                                }
                                // A new adapter is set on every successful load instead of
                                // updating the old one. Row clicks are re-bound each time too.
                                listView.setAdapter(new MyAdapter());
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                            long id) {

                                        Intent intent = new Intent(getApplicationContext(), HuodongDetail.class);
                                        //将activityId传过去
                                        HuodongDetail.activityId = idList.get(position);
                                        HuodongDetail.BACK_ACTIVITY_FLAG = 1;
                                        startActivity(intent);
                                        // This list is finished after the detail opens, so
                                        // returning needs a new instance, which loads the data
                                        // again in initial().
                                        CampusActitivityList.this.finish();
                                    }
                                });

                            } else {
                                ToastUtil.showToastInfo(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginError", error.getMessage(), error);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map;
                // The Cookie header is sent only when a non-empty cookie exists. Otherwise
                // Volley's default header map is used.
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

    private void initialTitle() {
        // The left title button opens SearchActivity and the right one opens HuodongActivity, with
        // search and plane icons.
        titleFragment.setTitleName("校园活动");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_search);
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setBackgroundResource(R.drawable.white_plane);
        //点击搜索按钮事件
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CampusActitivityList.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        //点击发起活动按钮时间
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CampusActitivityList.this, HuodongActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindId() {
        setListener();
    }

    private void setListener() {

    }

    //监听返回按键
    public long temptime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a warning at time t is followed by a press at t+1500, which exits. A press
            // at t+2500 warns again and resets temptime.
            if ((System.currentTimeMillis() - temptime) > 2000) {
                ToastUtil.showToastInfo("再点击一次退出程序");
                temptime = System.currentTimeMillis();
            } else {
                MainApplication app = (MainApplication) getApplicationContext();
                // The tab flag is set to 0 in MainApplication, then SysApplication closes its
                // tracked activities before the process is killed.
                app.setCURRENT_TAB_FLAG(0);
                SysApplication.getInstance().exitActivity();
                System.exit(0);
            }
            // The back key is consumed in both branches, so the default back behaviour never
            // finishes this screen.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //有网络时重新加载
        if (isNetworkAvailable(this)) {
            getuserInfo();
            getAllCampusActivity();
        }
    }

    /**
     * Row count comes from titleList alone. The other lists are read at the same index, which
     * works because the parse loop keeps them aligned.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row's data.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call. The recycled view passed in is not reused.
            View view_list_item = getLayoutInflater().inflate(
                    R.layout.hd_list_item, null);

            TextView textuser1 = (TextView) view_list_item.findViewById(R.id.text_huodong_user1);
            TextView textuser2 = (TextView) view_list_item.findViewById(R.id.text_huodong_user2);
            TextView textname = (TextView) view_list_item.findViewById(R.id.text_huodong_name);
            TextView textnum = (TextView) view_list_item.findViewById(R.id.text_huodong_num);
            TextView textspot = (TextView) view_list_item.findViewById(R.id.text_huodong_spot);
            TextView texttime = (TextView) view_list_item.findViewById(R.id.text_huodong_time);
            // Example: status "0" puts the starter in text_huodong_user1 and hides user2. Any
            // other value, such as "1", hides user1 and shows the starter in user2.
            if (statusList.get(i).equals("0")) {
                textuser1.setText(startList.get(i));
                textuser2.setVisibility(View.GONE);

            } else {
                textuser1.setVisibility(View.GONE);
                textuser2.setText(startList.get(i));
            }

            textname.setText(titleList.get(i));
            textnum.setText(numberList.get(i));
            textspot.setText(addressList.get(i));
            texttime.setText(full_timeList.get(i));

            return view_list_item;
        }

    }
}
