/*
 * Lists the activities returned by the server's activity/user/ endpoint, requested with the cookie
 * stored in MainApplication. getAllHuoDong runs once on create and again on each pull-to-refresh.
 * Its response handler clears and refills a set of parallel lists, one entry per result at the
 * same index, then installs a fresh MyAdapter and item-click listener over them. Each row can be
 * expanded to show its joiners: the row's joiners string is parsed into jsoAr_join and handed to a
 * new MyHdDetailAdapter. Tapping a row passes that row's two ids to HuodongDetail through its
 * static fields, and on resume an empty cookie sends the user back to the app's launch activity.
 */
package com.belnelia.app.carsharing.Mydomain;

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
import com.belnelia.app.carsharing.HPactivity.HuodongDetail;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.SysApplication;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.Hd;
import com.belnelia.app.carsharing.custom.RefreshableView;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuodong extends BaseTitleActivity {

    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    /**
     * Read once in onCreate and sent as the Cookie header by every request this screen makes.
     */
    private String cookieMsgCode;
    private List<Hd> hdList = new ArrayList<Hd>();
    /**
     * idList holds each result's id and deleteIdList holds the id of its nested record, both
     * indexed by row position so they line up with the static lists below.
     */
    private List<Integer> idList = new ArrayList<Integer>();
    private List<Integer> deleteIdList = new ArrayList<Integer>();
    private ListView listView;
    private RefreshableView refreshableView;
    /**
     * The joiners array of the row expanded last; it is replaced on each expansion.
     */
    private JSONArray jsoAr_join;
    /**
     * These lists are public static, so they outlive this activity and are shared by every
     * instance; index i always describes the i-th result of the last successful response.
     */
    public static List<String> titleList = new ArrayList<String>();
    public static List<String> full_timeList = new ArrayList<String>();
    public static List<String> numberList = new ArrayList<String>();
    public static List<String> startList = new ArrayList<String>();
    public static List<String> addressList = new ArrayList<String>();
    public static List<String> statusList = new ArrayList<String>();
    public static List<String> str_joiners = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        MainApplication mainApplication = (MainApplication) getApplication();
        cookieMsgCode = mainApplication.getCookie();
        // cookieMsgCode is set before initial() so the first request's headers already carry it.
        initial();
    }

    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_my_huodong);
        bindId();
        getAllHuoDong();
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // finishRefreshing runs right after the request is queued, so the pull indicator
                // closes before the response arrives; the list changes later, when the response
                // handler runs.
                getAllHuoDong();
                refreshableView.finishRefreshing();
            }
        }, 0);

    }

    private void getAllHuoDong() {

        // Each call goes through the app's one Volley RequestQueue, and the response arrives later
        // on the main thread.
        String url = CommonPara.URL + "activity/user/";
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("所有活动", response);
                try {
                    JSONObject jso_all = new JSONObject(response);
                    // A response missing status or message throws JSONException, which is only
                    // printed; any status other than 200 leaves the lists and adapter as they
                    // were.
                    int status = jso_all.getInt("status");
                    String message = jso_all.getString("message");
                    if (status == 200) {
                        hdList.clear();
                        JSONArray jsoAr_all = jso_all.getJSONArray("results");
                        int j = 0;
                        idList.clear();
                        titleList.clear();
                        full_timeList.clear();
                        addressList.clear();
                        startList.clear();
                        numberList.clear();
                        statusList.clear();
                        str_joiners.clear();
                        deleteIdList.clear();
                        Log.e("JSONArray", String.valueOf(jsoAr_all.length()));
                        // j is incremented once per pass, so it always equals i, and after the
                        // clears above every add appends; with two results, each list ends up
                        // holding entries at index 0 and 1.
                        for (int i = 0; i < jsoAr_all.length(); i++) {
                            int id = jsoAr_all.getJSONObject(i).getInt("id");
                            // The record value is read as a string and parsed again to reach its
                            // own id. Any missing key in a result throws, which skips the
                            // remaining results, the new adapter and the click listener.
                            String str_record = jsoAr_all.getJSONObject(i).getString("record");
                            JSONObject jso_record = new JSONObject(str_record);
                            int record_id = jso_record.getInt("id");
                            idList.add(i, id);
                            deleteIdList.add(i, record_id);
                            String title = jsoAr_all.getJSONObject(i).getString("title");
                            String contact = jsoAr_all.getJSONObject(i).getString("contact");
                            String full_time = jsoAr_all.getJSONObject(i).getString("full_time");
                            String address = jsoAr_all.getJSONObject(i).getString("address");
                            String number = jsoAr_all.getJSONObject(i).getString("number");
                            String starter_status = jsoAr_all.getJSONObject(i).getString("status");
                            String starter = jsoAr_all.getJSONObject(i).getString("starter");
                            // Joiners stay a raw string here and are only parsed into a JSONArray
                            // when their row is expanded.
                            String joiner = jsoAr_all.getJSONObject(i).getString("joiners");
                            str_joiners.add(j, joiner);

                            Log.e("获取活动一的信息", joiner + "/" + contact + "/" + full_time + "/" + address + "/" + number
                                    + "/" + starter);
                            addressList.add(j, address);
                            titleList.add(j, title);
                            numberList.add(j, number);
                            full_timeList.add(j, full_time);
                            startList.add(j, starter);
                            statusList.add(j, starter_status);
                            j++;
                        }
                        // set after the lists are refilled, also when they are now empty
                        listView.setAdapter(new MyAdapter());
                        Log.e("我的活动", str_joiners.toString());

                        // The listener is replaced on each successful response and looks up the
                        // ids by position when clicked, so it always uses the lists as they are at
                        // that moment.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // HuodongDetail receives these ids through static fields rather
                                // than intent extras, so they must be assigned before
                                // startActivity.
                                HuodongDetail.activityId = idList.get(position);
                                HuodongDetail.activitydeleteId = deleteIdList.get(position);
                                Intent intent = new Intent(MyHuodong.this, HuodongDetail.class);
                                HuodongDetail.BACK_ACTIVITY_FLAG = 0;
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs and shows a toast; the lists and adapter keep their
                // previous contents.
                Log.e("LoginError", error.getMessage(), error);
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // With a non-empty cookie the map carries only the Cookie header; a null or empty
                // cookie falls back to Volley's default headers.
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    headers = new HashMap<String, String>();

                    headers.put("Cookie", cookieMsgCode);
                } else
                    headers = super.getHeaders();
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void initialTitle() {
        titleFragment.setTitleName("我的活动");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    private void bindId() {
        listView = (ListView) findViewById(R.id.list_myhuodong);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view_myhuodong);

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from titleList, which is filled in the same loop as the other
            // lists.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so whenever the
            // list rebuilds a row, its toggle counter below starts again at zero.
            View view = getLayoutInflater().inflate(R.layout.hd_list_item, null);

            TextView textuser1 = (TextView) view.findViewById(R.id.text_huodong_user1);
            TextView textuser2 = (TextView) view.findViewById(R.id.text_huodong_user2);
            TextView textname = (TextView) view.findViewById(R.id.text_huodong_name);
            TextView textnum = (TextView) view.findViewById(R.id.text_huodong_num);
            TextView textspot = (TextView) view.findViewById(R.id.text_huodong_spot);
            TextView texttime = (TextView) view.findViewById(R.id.text_huodong_time);

            final TextView textdetail = (TextView) view.findViewById(R.id.text_huodong_detail);
            final ListView listView_detail = (ListView) view.findViewById(R.id.myListView_huodong_detail);
            textdetail.setVisibility(View.VISIBLE);
            // Each tap toggles the joiner list of this item
            textdetail.setOnClickListener(new View.OnClickListener() {
                // Counts this row's taps: odd shows the joiner list, even hides it, so the first
                // tap (count 1) opens it and the second (count 2) closes it.
                int count;

                @Override
                public void onClick(View v) {

                    count++;
                    if (count % 2 == 0) {
                        listView_detail.setVisibility(View.GONE);
                    } else {
                        listView_detail.setFocusable(false);
                        listView.setFocusableInTouchMode(false);
                        listView_detail.setVisibility(View.VISIBLE);
                        try {
                            // jsoAr_join holds the array of the row opened last; each detail
                            // adapter keeps the array it was made with. If parsing fails, the
                            // previous array is used.
                            jsoAr_join = new JSONArray(str_joiners.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listView_detail.setAdapter(new MyHdDetailAdapter());
                    }
                }
            });

            // A status of "0" puts the starter in textuser1 and hides textuser2; any other value
            // does the reverse. Because the view is freshly inflated, no visibility needs
            // resetting.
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

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen is finished before the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume", "onpostresume");
        MainApplication myApplication = (MainApplication) getApplicationContext();
        // An empty cookie starts the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP; this
        // activity is not finished here.
        if (myApplication.getCookie().isEmpty()) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                    getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Lists the nickname and phone of each entry in jsoAr_join as it was when this adapter was
     * made: the joiners of the row that was being opened.
     */
    private class MyHdDetailAdapter extends BaseAdapter {
        private final JSONArray jsoAr_join = MyHuodong.this.jsoAr_join;

        @Override
        public int getCount() {
            return jsoAr_join.length();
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
            View view = getLayoutInflater().inflate(R.layout.myhuodong_listview_detail, null);
            TextView tv_joiner = (TextView) view.findViewById(R.id.text_myhuodong_joiner);
            TextView tv_phone = (TextView) view.findViewById(R.id.text_myhuodong_phone);
            try {
                Log.e("jsoAr_join", jsoAr_join.getJSONObject(position).toString());
                // Any exception, such as a missing nickname or phone, is caught, and the row is
                // returned with whatever text was set before it.
                tv_joiner.setText(jsoAr_join.getJSONObject(position).getString("nickname"));
                tv_phone.setText(jsoAr_join.getJSONObject(position).getString("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
