/*
 * Screen that filters the trips already loaded in Pinche.chuxingList_search by a typed keyword and
 * lists the matches. Each edit of the search box clears ten parallel static lists, refills them
 * with the trips whose start, middle or destination text contains the keyword, and binds a fresh
 * MyAdapter that reads those lists by index. Tapping a row hands that trip's id to Pinchedetail
 * through its static TRIP_URL and opens it. Cancel and Back both set tab flag 0 and return to
 * Tabholder. On resume, an empty session cookie relaunches the app's launch activity.
 */
package com.belnelia.app.carsharing.HPactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.app.carsharing.MainApplication;
import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.Chuxinginfo;
import com.belnelia.app.carsharing.custom.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no result data of its own: matches live in the static lists below, so they outlast this
 * instance and are seen by any other instance.
 */
public class SearchPinCheActivity extends Activity {
    private String strNickname;
    private String strKey;

    private EditText edittext_key;
    private ListView listview_result;
    private TextView textview_cancel, textview_prompt;

    /**
     * Parallel lists, one per trip field: the same index in every list describes the same trip, so
     * they must always be cleared and filled together.
     */
    public static List<String> idList = new ArrayList<>();
    public static List<String> startList = new ArrayList<>();
    public static List<String> middleList = new ArrayList<>();
    public static List<String> dtntList = new ArrayList<>();
    public static List<String> dateList = new ArrayList<>();
    public static List<String> timeList = new ArrayList<>();
    public static List<String> numList = new ArrayList<>();
    public static List<String> totnumList = new ArrayList<>();
    public static List<String> priceList = new ArrayList<>();
    public static List<String> ownerstatusList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate so the screen is laid out in portrait from
        // the start.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initId must run before searchKeyDispose, which attaches listeners to the views it looks
        // up.
        getuserInfo();
        initId();
        searchKeyDispose();

    }

    /**
     * Wires the keyword box to changeData and the cancel text to a return to Tabholder with tab
     * flag 0.
     */
    private void searchKeyDispose(){
        edittext_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            // 当内容改变时触发
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged run changeData for one edit. Since
                // changeData clears the lists first, the second pass rebuilds the same result
                // instead of adding duplicates.
                changeData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
                changeData(s.toString());
            }});

        textview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(0);
                Intent intent = new Intent(SearchPinCheActivity.this,Tabholder.class);
                startActivity(intent);
                SearchPinCheActivity.this.finish();
            }
        });
    }

    /**
     * Rebuilds the result list for keyword s. An empty keyword only clears the lists and hides the
     * prompt, so clearing the box shows an empty list and no "not found" text.
     */
    private void changeData(String s){
        if (!s.isEmpty()) {
            idList.clear();
            startList.clear();
            middleList.clear();
            dtntList.clear();
            dateList.clear();
            timeList.clear();
            numList.clear();
            totnumList.clear();
            priceList.clear();
            ownerstatusList.clear();
            // Fills the lists before the new adapter is set, so getCount sees the new matches when
            // the list first draws.
            getSearchResult(s);
            listview_result.setAdapter(new MyAdapter());
            listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes idList, which is in the same order as the rows the
                    // adapter draws, so the tapped row's trip id is passed on.
                    Pinchedetail.TRIP_URL = "" + idList.get(position);
                    Intent intent = new Intent(SearchPinCheActivity.this,Pinchedetail.class);
                    startActivity(intent);
                    SearchPinCheActivity.this.finish();
                }
            });
        }else {
            idList.clear();
            startList.clear();
            middleList.clear();
            dtntList.clear();
            dateList.clear();
            timeList.clear();
            numList.clear();
            totnumList.clear();
            priceList.clear();
            ownerstatusList.clear();
            listview_result.setAdapter(new MyAdapter());
            textview_prompt.setText("");
            textview_prompt.setVisibility(View.GONE);
        }
    }



    /**
     * Scans every loaded trip and appends each one whose start, destination or middle text
     * contains strKey. The match is case-sensitive and uses String.contains. Any field that is
     * null is skipped rather than tested.
     */
    private void getSearchResult(String strKey){
        // 0 means no match yet, 1 means the current trip matched, and 2 means at least one trip
        // matched earlier. Trace for trips A (match), B (no match), C (match): A sets 1, is added,
        // becomes 2. B leaves it at 2 and is not added. C sets 1, is added, becomes 2.
        int SearchResultFlag = 0;
        for (int i = 0; i < Pinche.chuxingList_search.size(); i++){
            Log.e("搜索Id",Pinche.chuxingList_search.get(i).getId());
            Log.e("搜索开始",Pinche.chuxingList_search.get(i).getStart());
            Log.e("搜索中间",Pinche.chuxingList_search.get(i).getMiddle());
            Log.e("搜索结束",Pinche.chuxingList_search.get(i).getDtnt());
            Log.e("搜索时间",Pinche.chuxingList_search.get(i).getDate());
            Log.e("搜索发起时间",Pinche.chuxingList_search.get(i).getTime());
            Log.e("搜索当前人数",Pinche.chuxingList_search.get(i).getNum());
            Log.e("搜索总人数",Pinche.chuxingList_search.get(i).getTotnum());
            Log.e("搜索价格",Pinche.chuxingList_search.get(i).getPrice());
            Log.e("搜索车主",Pinche.chuxingList_search.get(i).getOwner_status());

            String searchstart = Pinche.chuxingList_search.get(i).getStart();
            String searchdtnt = Pinche.chuxingList_search.get(i).getDtnt();
            String searchmiddle = Pinche.chuxingList_search.get(i).getMiddle();
            if (searchstart!=null && searchstart.contains(strKey)){
                SearchResultFlag = 1;
            }else if (searchdtnt!=null && searchdtnt.contains(strKey) ){
                SearchResultFlag = 1;
            }else if (searchmiddle!=null && searchmiddle.contains(strKey)){
                SearchResultFlag = 1;
            }


            if (SearchResultFlag == 1){
                searchResultDispose(i);
                SearchResultFlag = 2;
            }
        }
        // The flag is 0 here only if no trip matched, which is when the "no related stations
        // found" prompt is shown.
        if (SearchResultFlag == 0){
            textview_prompt.setText("没有搜索到相关站点");
            textview_prompt.setVisibility(View.VISIBLE);
        } else {
            textview_prompt.setVisibility(View.GONE);
        }
    }

    /**
     * Reads rows straight from the static lists, so it must be rebuilt or refreshed whenever they
     * change.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return idList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a trip. Callers needing data must index the lists
            // with it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.chuxing_list_item, null);
            TextView tv_start = (TextView)view.findViewById(R.id.text_pinche_start);
            TextView tv_middle = (TextView)view.findViewById(R.id.text_pinche_middle);
            TextView tv_dtnt = (TextView)view.findViewById(R.id.text_pinche_dtnt);
            TextView tv_date = (TextView)view.findViewById(R.id.text_pinche_date);
            TextView tv_time = (TextView)view.findViewById(R.id.text_pinche_time);
            TextView tv_num = (TextView)view.findViewById(R.id.text_pinche_num);
            TextView tv_totnum = (TextView)view.findViewById(R.id.text_pinche_totnum);
            TextView tv_price = (TextView)view.findViewById(R.id.text_pinche_price);
            TextView tv_ownerstatus = (TextView)view.findViewById(R.id.text_pinche_carowner);
            LinearLayout llayout_allnum = (LinearLayout)view.findViewById(R.id.llayout_pinche_allnum);
            LinearLayout llayout_allprice = (LinearLayout)view.findViewById(R.id.llayout_pinche_allprice);
            LinearLayout llayout_jsallprice = (LinearLayout)view.findViewById(R.id.llayout_pinchejs_allprice);
            TextView chezhuprice = (TextView)view.findViewById(R.id.text_pinche_chuzhuprice);

            tv_start.setText(startList.get(position));
            tv_middle.setText(middleList.get(position));
            tv_dtnt.setText(dtntList.get(position));
            tv_date.setText(dateList.get(position));
            tv_time.setText(timeList.get(position));
            tv_num.setText(totnumList.get(position));
            tv_totnum.setText(numList.get(position));
            tv_price.setText(priceList.get(position));

            // A new Chuxinginfo is built for each row. Its getNumstatus decides the layout: a
            // value of 1 hides the whole count block, and any other value shows it along with the
            // owner status.
            Chuxinginfo chuxinginfo = new Chuxinginfo();
            if (chuxinginfo.getNumstatus() == 1){
                llayout_allnum.setVisibility(View.GONE);
            }else {
                llayout_allnum.setVisibility(View.VISIBLE);
                // Owner status "1" shows the total price block, and "0" hides it and shows the
                // owner price instead. Any other value only blanks the status text and leaves both
                // price views as the layout defines them.
                switch (ownerstatusList.get(position)){
                    case "1":
                        tv_ownerstatus.setText("车主已存在");
                        llayout_jsallprice.setVisibility(View.VISIBLE);
                        break;
                    case "0":
                        tv_ownerstatus.setText("车主寻觅中");
                        llayout_jsallprice.setVisibility(View.GONE);
                        chezhuprice.setVisibility(View.VISIBLE);
                        break;
                    default:
                        tv_ownerstatus.setText("");
                }
            }

            return view;
        }

    }



    /**
     * Inserts the trip at index 0 of every list, so each new match goes before the earlier ones.
     * Matches A then C end up listed as C, A.
     */
    private void searchResultDispose(int i){
        int j = 0;
        idList.add(j,Pinche.chuxingList_search.get(i).getId());
        startList.add(j,Pinche.chuxingList_search.get(i).getStart());
        middleList.add(j,Pinche.chuxingList_search.get(i).getMiddle());
        dtntList.add(j,Pinche.chuxingList_search.get(i).getDtnt());
        dateList.add(j,Pinche.chuxingList_search.get(i).getDate());
        timeList.add(j,Pinche.chuxingList_search.get(i).getTime());
        numList.add(j,Pinche.chuxingList_search.get(i).getNum());
        totnumList.add(j,Pinche.chuxingList_search.get(i).getTotnum());
        priceList.add(j,Pinche.chuxingList_search.get(i).getPrice());
        ownerstatusList.add(j,Pinche.chuxingList_search.get(i).getOwner_status());
        j++;
    }

    /**
     * Looks up the four views the search screen uses. It must run after setContentView, or every
     * lookup returns null.
     */
    private void initId(){
        edittext_key = (EditText)findViewById(R.id.edittext_search_key);
        textview_cancel = (TextView)findViewById(R.id.textview_search_cancal);
        listview_result = (ListView)findViewById(R.id.listview_search_result);
        textview_prompt = (TextView)findViewById(R.id.textview_search_prompt);
    }

    /**
     * Takes the nickname from a freshly built UserInfo and keeps it in strNickname.
     */
    private void getuserInfo(){
        UserInfo Profile = new UserInfo();
        strNickname = Profile.getNickname();
    }

    /**
     * Back switches to Tabholder on tab flag 0 and finishes this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            ((MainApplication) getApplicationContext()).setCURRENT_TAB_FLAG(0);
            Intent it = new Intent(SearchPinCheActivity.this,Tabholder.class);
            startActivity(it);
            SearchPinCheActivity.this.finish();
        }
        // The key event is still passed to super afterwards, including Back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        Log.e("Tonpostresume","onpostresume");
        MainApplication myIndexApp=(MainApplication)getApplicationContext();
        // the session cookie itself is not written to the log
        Log.e("我的cookSearchPic",myIndexApp.getCookie().isEmpty() ? "empty" : "set");
        // With no session cookie, the app's launch intent is started again.
        if (myIndexApp.getCookie().isEmpty()) {
            Intent intent = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage( getBaseContext().getPackageName() );
            // FLAG_ACTIVITY_CLEAR_TOP makes the launch activity's task go back to that activity if
            // it is already running, instead of a copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


}
