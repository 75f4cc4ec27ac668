/*
 * Shows the user's credit balance and a grid of goods that can be redeemed for credits, both
 * loaded by one GET to the award endpoint. The reply fills four parallel lists (id, title,
 * picture, credit) at the same index. The grid adapter reads title, credit and picture by
 * position. A grid click reads the id at that same position and passes it to MyJifen2 through its
 * static GoodsId before starting it. Pull-to-refresh and onRestart both run the load again, and
 * back navigation returns to Tabholder with tab flag 3.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;
import com.belnelia.app.carsharing.custom.BitmapCache;
import com.belnelia.app.carsharing.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJifen1 extends BaseTitleActivity {

    private GridView gridView;
    private FrameLayout imgTitleLeft;
    private FrameLayout imgTitleRight;
    private String[] titles = new String[100];
    private String[] images = new String[100];
    private String[] jifen = new String[100];
    private ImageView testImageId = null;
    private TextView myjifen;
    private SwipeRefreshLayout swip_refresh;
    /**
     * Read from MainApplication once in initial(), and only there; every later load sends this
     * stored value, so a cookie changed after creation is not used here.
     */
    private String cookieMsgCode;
    /**
     * These four lists run in parallel: index n of each belongs to the same good. The adapter and
     * the click listener both depend on that shared order.
     */
    private List<String> imgList = new ArrayList<>();//图片资源路径
    private List<String> titleList = new ArrayList<>();//商品标题名
    private List<String> creditList = new ArrayList<>();//需要的积分数
    private List<Integer> idList = new ArrayList<>();//定义一个商品id的列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial();
    }

    private void initial() {
        initialTitle();
        setContentView(R.layout.activity_my_jifen1);
        gridView = (GridView) findViewById(R.id.gridview);
        myjifen = (TextView) findViewById(R.id.textview_myjifen1_totjifen);
        swip_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_myjifen1_refresh);
        MainApplication mainApplication = (MainApplication) getApplication();
        cookieMsgCode = mainApplication.getCookie();
        // The first load starts before the refresh and scroll listeners are set. Volley delivers
        // the reply on the main thread after onCreate returns, so the views are ready by then.
        getCreditsGoods();

        //数据更新
        swip_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is shown for a fixed 3000 ms and then hidden. The reload is only
                // issued after that delay, so the spinner does not track the network request.
                swip_refresh.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip_refresh.setRefreshing(false);
                        getCreditsGoods();
                    }
                }, 3000);
            }
        });

        //gridview跟父控件滑动事件冲突；
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only allowed while the first grid cell is at the top. For
                // example, with cell 4 first visible, a downward drag scrolls the grid instead of
                // starting a refresh.
                if (firstVisibleItem == 0) {
                    swip_refresh.setEnabled(true);
                } else {
                    swip_refresh.setEnabled(false);
                }
            }
        });

    }

    private void initialTitle() {
        titleFragment.setTitleName("我的积分");
        imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleRight = titleFragment.getView_titlefragment_right();
        imgTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApplication) MyJifen1.this.getApplicationContext()).setCURRENT_TAB_FLAG(3);
                startActivity(new Intent(MyJifen1.this, Tabholder.class));
                MyJifen1.this.finish();

            }
        });
    }

    //根据接口获取商品积分列表
    private void getCreditsGoods() {
        String url = CommonPara.URL + "award/";
        RequestQueue mQueue = ((MainApplication) getApplication()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {// 请求成功返回的数据在response中
                Log.e("我的积分1", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    Log.e("message", jsonObject.getString("message"));
                    // Only status 200 clears and refills the lists. Any other status shows the
                    // server's message and leaves the grid as it was.
                    if (status == 200) {
                        // The lists are cleared before refilling, so a refresh or onRestart reload
                        // does not append a second copy of every good.
                        idList.clear();
                        titleList.clear();
                        imgList.clear();
                        creditList.clear();
                        String myresult = jsonObject.getString("results");
                        Log.e("结果", myresult);
                        JSONObject resultsObject = new JSONObject(myresult);
                        String credits = resultsObject.getString("credits");
                        Log.e("credits1", credits);
                        // The balance string from the reply is inserted into HTML as is, with the
                        // number wrapped in a coloured font tag.
                        myjifen.setText(Html.fromHtml("已有：<font color='#ff0ff0'>" + credits + "</font>分"));
                        JSONArray jsonArray = resultsObject.getJSONArray("awards");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Right after clearing, i equals each list's size, so add(i, …)
                            // appends. The four lists stay the same length.
                            idList.add(i, jsonArray.getJSONObject(i).getInt("id"));
                            titleList.add(i, jsonArray.getJSONObject(i).getString("title"));
                            imgList.add(i, jsonArray.getJSONObject(i).getString("picture"));
                            creditList.add(i, jsonArray.getJSONObject(i).getString("credit"));
                            // A new adapter is built on each pass over the lists filled so far.
                            // The adapter from the last pass covers every good in the reply.
                            gridView.setAdapter(null);
                            gridView.setAdapter(new MyGridViewAdapter());//自定义的GridView适配器
                            initgrid();
                        }

                    } else {
                        ToastUtil.showToastInfo(message);
                    }

                } catch (JSONException e) {
                    // A non-JSON body or a missing key ends up here and shows a load-failure
                    // toast. Lists cleared before the error stay cleared.
                    e.printStackTrace();
                    ToastUtil.showToastInfo("加载失败");
                }
            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {// 请求失败，在此处处理错误。
                // Network or HTTP errors only show a toast; lists and grid are not touched.
                ToastUtil.showToastInfo("网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A Cookie header is sent only when the stored cookie is non-null and non-empty.
                // Otherwise the base request's headers are used.
                Map<String, String> header;
                if (cookieMsgCode != null && cookieMsgCode.length() > 0) {
                    header = new HashMap<>();
                    header.put("Cookie", cookieMsgCode);
                } else {
                    header = super.getHeaders();
                }
                return header;
            }
        };
        mQueue.add(stringRequest);

    }

    //设置按键监听
    private void initgrid() {
        // The listener is registered again on each load. Position i indexes idList, which lines up
        // with the adapter's positions because both read the same lists.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //需要设置跳转页面参数；
                Intent intent = new Intent(MyJifen1.this, MyJifen2.class);
                // The id goes through a static field, not an intent extra. MyJifen2 reads GoodsId
                // in onCreate to build its request URL.
                MyJifen2.GoodsId = idList.get(i);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads titleList, creditList and imgList by position, so getCount must match their shared
     * length.
     */
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // convertView is not reused, so a fresh cell is inflated on every call.
            View view = View.inflate(MyJifen1.this, R.layout.griditem_myjifen1, null);
            TextView tv_title = (TextView) view.findViewById(R.id.txt_griditem_name);
            ImageView img_picture = (ImageView) view.findViewById(R.id.img_griditem_goods);
            TextView tv_credit = (TextView) view.findViewById(R.id.txt_griditem_jifen);

            tv_title.setText(titleList.get(i));
            tv_credit.setText(creditList.get(i));
            //找到ImageView控件并且设置图片：
            String picture = imgList.get(i);
            // The picture loads asynchronously, so the cell is returned before its image arrives.
            getGoodsImage(picture, img_picture);
            return view;
        }

        private void getGoodsImage(String picture, ImageView imageView) {
            // The picture path from the reply is appended to CommonPara.URL unchanged.
            String imageUrl = CommonPara.URL + picture;
            Log.e("ImageUrl", imageUrl);
            RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
            // A new ImageLoader and a new BitmapCache are created per cell, so cells do not share
            // a cache instance.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
            // 0 for both resource ids means no placeholder and no error image are set.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, 0, 0);
            imageLoader.get(imageUrl, imageListener);

        }
    }



    /*生命周期*/
    //onRestart
    @Override
    protected void onRestart() {
        super.onRestart();
        // The page reloads when the user returns to it, but only if a network is available.
        if (isNetworkAvailable(this)) {
            getCreditsGoods();//刷新该页面
        }
    }

    //返回键回到主页标签
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(3);
            startActivity(new Intent(this, Tabholder.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //在页面发生改变时，获得cookie的值；
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e("Tonpostresume","onpostresume");
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        // With an empty cookie, the app's launch activity is started with FLAG_ACTIVITY_CLEAR_TOP.
        // This screen does not finish itself here.
        if (mainApplication.getCookie().isEmpty()) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
