/*
 * Lists the detail maps for one route. Each map needs date, time, num, phone, totnum and price
 * entries, which getView reads with toString. The adapter keeps the caller's list itself, not a
 * copy. clearList and updateList therefore change that list for every other holder of it, such as
 * the parent route adapter's child list. Each inflated row keeps its text views in a
 * MyDetailViewHolder tag.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;

import java.util.HashMap;
import java.util.List;

public class MyChuXingDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HashMap<String,Object>> list;
    /**
     * Reassigned on every getView call and only used within that call.
     */
    private MyDetailViewHolder viewHolder;

    public MyChuXingDetailAdapter(Context context,List<HashMap<String,Object>> list){
        this.inflater= LayoutInflater.from(context);
        // Kept by reference, so outside changes to this list show here once the ListView next asks
        // for data.
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    /**
     * Empties the shared list itself, and the caller's list with it. The adapter does not notify
     * its ListView on its own.
     */
    public void clearList(){
        this.list.clear();
    }
    /**
     * Appends to the current rows. Call clearList first to replace them.
     */
    public void updateList(List<HashMap<String, Object>> list_chuxing){
        this.list.addAll(list_chuxing);
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mychuxing_guding_listview, null);
            viewHolder = new MyDetailViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.text_mychuxingguding_date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_mychuxingguding_time);
            viewHolder.num = (TextView) convertView.findViewById(R.id.text_mychuxingguding_num);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.text_mychuxingguding_phone);
            viewHolder.totnum = (TextView) convertView.findViewById(R.id.text_mychuxingguding_totnum);
            viewHolder.price = (TextView) convertView.findViewById(R.id.text_mychuxingguding_price);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder=(MyDetailViewHolder) convertView.getTag();
        }
        // All six keys must be present and non-null, or toString throws NullPointerException.
        // Example: a map holding date "19.34", time "13:28", num "7", totnum "30", price "24" and
        // a phone value binds without error.
        viewHolder.date.setText(list.get(position).get("date").toString());
        viewHolder.time.setText(list.get(position).get("time").toString());
        viewHolder.num.setText(list.get(position).get("num").toString());
        viewHolder.phone.setText(list.get(position).get("phone").toString());
        viewHolder.totnum.setText(list.get(position).get("totnum").toString());
        viewHolder.price.setText(list.get(position).get("price").toString());
        return convertView;
    }

    /**
     * Tag object for one detail row. getView looks up and fills six of these text views.
     */
    private class MyDetailViewHolder {
        TextView num;
        public TextView phone;
        TextView date;
        TextView time;
        TextView start;
        TextView middle;
        TextView dtnt;
        TextView totnum;
        TextView price;
    }
}
