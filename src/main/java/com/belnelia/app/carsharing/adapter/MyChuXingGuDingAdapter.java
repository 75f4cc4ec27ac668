/*
 * Binds Chuxinginfo items to fixed-trip detail rows inflated from the constructor's layout id. It
 * uses the same view ids as MyChuXingDetailAdapter but reads the values from Chuxinginfo getters
 * instead of maps. The views are looked up once for each inflated row and cached in a
 * GuDingViewHolder tag, which a recycled row reads back.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.Chuxinginfo;

import java.util.List;

public class MyChuXingGuDingAdapter extends ArrayAdapter<Chuxinginfo> {
	private  int reId;
	public MyChuXingGuDingAdapter(Context context,int textViewReId, List<Chuxinginfo> objects){
		super(context,textViewReId,objects);
		reId=textViewReId;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		Chuxinginfo chuxinginfo=getItem(position);
		View view;
		GuDingViewHolder viewHolder;
		if (convertView==null) {
			// The layout given to the constructor must contain the six text_mychuxingguding ids.
			// Otherwise findViewById returns null and the setText calls below fail.
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder=new GuDingViewHolder();
			viewHolder.date=(TextView) view.findViewById(R.id.text_mychuxingguding_date);
			viewHolder.time=(TextView) view.findViewById(R.id.text_mychuxingguding_time);
			viewHolder.num=(TextView) view.findViewById(R.id.text_mychuxingguding_num);
			viewHolder.phone=(TextView) view.findViewById(R.id.text_mychuxingguding_phone);
			viewHolder.totnum=(TextView) view.findViewById(R.id.text_mychuxingguding_totnum);
			viewHolder.price=(TextView) view.findViewById(R.id.text_mychuxingguding_price);
			view.setTag(viewHolder);
		}else {
			view=convertView;
			viewHolder=(GuDingViewHolder) view.getTag();
		}
		// All six fields are set on every call because a recycled view still carries the previous
		// row's text.
		viewHolder.num.setText(chuxinginfo.getNum());
		viewHolder.phone.setText(chuxinginfo.getPhone());
		viewHolder.date.setText(chuxinginfo.getDate());
		viewHolder.time.setText(chuxinginfo.getTime());
		viewHolder.totnum.setText(chuxinginfo.getTotnum());
		viewHolder.price.setText(chuxinginfo.getPrice());
		return view;
	}
}
