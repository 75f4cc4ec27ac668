/*
 * Binds Chuxinginfo items to rows inflated from the constructor's layout id, showing date, time,
 * num, start, dtnt, totnum and price. These views are cached in a JiShiViewHolder tag. Each
 * inflated row also gets a click listener on its layout that toggles a delete button. The toggle
 * count is kept in that listener, so it follows the view through recycling rather than the data
 * item.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.Chuxinginfo;

import java.util.List;

public class MyChuXingJiShiAdapter extends ArrayAdapter<Chuxinginfo> {
	private  int reId;
	public MyChuXingJiShiAdapter(Context context, int textViewReId,List<Chuxinginfo> objects) {
		super(context, textViewReId, objects);
		reId=textViewReId;
	}

	public View getView(int position,View convertView,ViewGroup parent){
		final Chuxinginfo chuxinginfo=getItem(position);
		View view;
		JiShiViewHolder viewHolder;
		if (convertView==null) {
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder=new JiShiViewHolder();
			viewHolder.date=(TextView) view.findViewById(R.id.text_mychuxingjishi_date);
			viewHolder.time=(TextView) view.findViewById(R.id.text_mychuxingjishi_time);
			viewHolder.num=(TextView) view.findViewById(R.id.text_mychuxingjishi_num);
			viewHolder.start=(TextView) view.findViewById(R.id.text_mychuxingjishi_start);
			viewHolder.dtnt=(TextView) view.findViewById(R.id.text_mychuxingjishi_dtnt);
			viewHolder.totnum=(TextView) view.findViewById(R.id.text_mychuxingjishi_totnum);
			viewHolder.price=(TextView) view.findViewById(R.id.text_mychuxingjishi_price);
			final Button button=(Button) view.findViewById(R.id.btn_mychuxing_jishidetele);
			LinearLayout llayout_jishi=(LinearLayout) view.findViewById(R.id.llayout_chuxing_jishi);
			// The listener is attached only when a view is inflated, so each row view has exactly
			// one, with its own count.
			llayout_jishi.setOnClickListener(new View.OnClickListener() {
				int count;
				@Override
				public void onClick(View view) {
					count++;
					// Odd clicks show the button and even clicks hide it. Example: the first click
					// makes count 1 and shows it, the second makes 2 and hides it, and the third
					// shows it again.
					if (count%2==0) {
						Log.e("llayout_jishi", "nono");
						button.setVisibility(View.GONE);
					}else {
						button.setVisibility(View.VISIBLE);
						Log.e("llayout_jishi","yesyes");
						// Each odd click sets a new listener on the button, replacing the one set
						// before.
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}
				}
			});
			view.setTag(viewHolder);
		}else {
			view=convertView;
			viewHolder=(JiShiViewHolder) view.getTag();
		}
		// All seven fields are rebound on every call so a recycled row shows only the current
		// item's values.
		viewHolder.num.setText(chuxinginfo.getNum());
		viewHolder.date.setText(chuxinginfo.getDate());
		viewHolder.time.setText(chuxinginfo.getTime());
		viewHolder.totnum.setText(chuxinginfo.getTotnum());
		viewHolder.price.setText(chuxinginfo.getPrice());
		viewHolder.start.setText(chuxinginfo.getStart());
		viewHolder.dtnt.setText(chuxinginfo.getDtnt());
		return view;
	}
}
