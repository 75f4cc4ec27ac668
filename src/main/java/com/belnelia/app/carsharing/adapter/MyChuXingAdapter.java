/*
 * Shows route rows, each a map with "from" and "to" entries, and nests a ListView under each row.
 * That ListView's adapter is built from the child list at the same index, so the two lists are
 * parallel and index i of both must describe the same route. The constructor copies both outer
 * lists into its own ArrayLists. clearList and updateList change only these copies, and neither
 * calls notifyDataSetChanged. Tapping a row's layout toggles its delete button through a listener
 * whose click count is kept per view.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyChuXingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HashMap<String, Object>> list_mychuxing;//固定出行的起点终点
    private List<List<HashMap<String, Object>>> list_mychuxing_child;//对应于固定出行的起点终点
    /**
     * This field is overwritten on every getView call and only means anything during that call.
     * The click listener captures its own final holder instead, because this field will point to
     * another row's holder later.
     */
    private MyViewHolder viewHolder;
    private Context context;
    private View.OnClickListener myOnitemclistener;
    private MyChuXingDetailAdapter myChuXingDetailAdapter;

    public MyChuXingAdapter(Context context, List<HashMap<String, Object>> list_mychuxing, List<List<HashMap<String, Object>>> list_mychuxing_child, View.OnClickListener myOnitemclistener, MyChuXingDetailAdapter myChuXingDetailAdapter) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.myChuXingDetailAdapter = myChuXingDetailAdapter;
        // The copy is shallow. The inner child lists are the caller's own objects, so maps
        // appended to them here also appear in the caller's inner lists.
        this.list_mychuxing = new ArrayList<HashMap<String, Object>>();
        this.list_mychuxing_child = new ArrayList<List<HashMap<String, Object>>>();
        this.myOnitemclistener = myOnitemclistener;
        this.list_mychuxing.addAll(list_mychuxing);
        this.list_mychuxing_child.addAll(list_mychuxing_child);
    }

    /**
     * Both lists are cleared together so their indices stay aligned. Call this before updateList
     * to replace the contents rather than append.
     */
    public void clearList() {
        this.list_mychuxing.clear();
        this.list_mychuxing_child.clear();
    }

    /**
     * Appends to the current content instead of replacing it. Both lists grow together, so the new
     * route and child lists must have equal lengths to keep index i of each in step.
     */
    public void updateList(List<HashMap<String, Object>> list_mychuxing, List<List<HashMap<String, Object>>> list_mychuxing_child) {
        this.list_mychuxing.addAll(list_mychuxing);
        this.list_mychuxing_child.addAll(list_mychuxing_child);
    }

    @Override
    public int getCount() {
        // The count comes from the route list alone. The child list must be at least as long, or
        // the lookup by position in getView throws IndexOutOfBoundsException.
        return list_mychuxing.size();
    }

    @Override
    public Object getItem(int position) {
        return list_mychuxing.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mychuxing_guding_groupview, null);
            viewHolder = new MyViewHolder();
            // A final local is needed so the anonymous listener can use the holder created for
            // this view.
            final MyViewHolder holder = viewHolder;
            viewHolder.StartPoint = (TextView) convertView.findViewById(R.id.tv_chuxing_fromguding);
            viewHolder.EndPoint = (TextView) convertView.findViewById(R.id.tv_chuxing_toguding);
            viewHolder.lv_mychuxing_detail = (ListView) convertView.findViewById(R.id.myListView_mychuxing_detail);
            final LinearLayout llayout_guding = (LinearLayout) convertView.findViewById(R.id.llayout_mychuxing_guding);
            final Button button_delete = (Button) convertView.findViewById(R.id.btn_mychuxing_detele);
            llayout_guding.setOnClickListener(new View.OnClickListener() {
                // count belongs to this listener, and there is one listener per inflated view. The
                // toggle state therefore follows the view through recycling, not the data row; the
                // row it adds to is the one the view is bound to now.
                int count;

                @Override
                public void onClick(View v) {
                    count++;
                    // Odd clicks show the delete button and append one detail map to the child
                    // list for the bound row. Even clicks only hide the button.
                    if (count % 2 == 0) {
                        button_delete.setVisibility(View.GONE);
                    } else {
                        button_delete.setVisibility(View.VISIBLE);
                        HashMap<String,Object> chuxingMap=new HashMap<String, Object>();
                        chuxingMap.put("date","19.34");
                        chuxingMap.put("time","13:28");
                        chuxingMap.put("num","7");
                        chuxingMap.put("phone","13800000000");
                        chuxingMap.put("totnum","30");
                        chuxingMap.put("price","24");
                        // holder.position is the row this view is bound to at click time, because
                        // getView rewrites it on every bind. The nested detail adapter wraps this
                        // same inner list without copying, so the new map becomes part of its
                        // data.
                        list_mychuxing_child.get(holder.position).add(chuxingMap);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // This is written on every bind, including recycled views, so the listener created at the
        // first inflation acts on whichever row the view now shows.
        viewHolder.position = position;
        // Each route map must contain non-null "from" and "to" values, because toString is called
        // on them directly.
        viewHolder.StartPoint.setText(list_mychuxing.get(position).get("from").toString());
        viewHolder.EndPoint.setText(list_mychuxing.get(position).get("to").toString());
        Log.i("我的出行", viewHolder.StartPoint.getText().toString() + "/" + String.valueOf(list_mychuxing_child.get(position)));
        // A null child entry skips setting an adapter, so the nested ListView keeps whatever
        // adapter it already had.
        if (list_mychuxing_child.get(position) != null) {
                // A new detail adapter is built on each bind around the child list for this
                // position, so the detail rows always follow the current row.
                viewHolder.lv_mychuxing_detail.setAdapter(new MyChuXingDetailAdapter(context, list_mychuxing_child.get(position)));
        }
        return convertView;
    }

    /**
     * Stored as the row view's tag. Its position field links the row's click listener to a data
     * index.
     */
    public class MyViewHolder {
        private TextView StartPoint;//起点
        private TextView EndPoint;//终点
        private ListView lv_mychuxing_detail;//固定出行的时间日期
        private int position;//当前绑定的行
    }
}
