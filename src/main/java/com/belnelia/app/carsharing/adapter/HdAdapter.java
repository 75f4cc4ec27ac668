/*
 * Binds Hd items to rows inflated from the constructor's layout id and reuses row views through an
 * HdViewHolder tag. The judge string given at construction decides, for each row, which of two
 * user text views shows the item's user. A match shows user1 and hides user2, and any other value
 * does the reverse. Name, spot, time and num are filled the same way in both cases.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.Hd;

import java.util.List;

public class HdAdapter extends ArrayAdapter<Hd> {
	private int reId;
	/**
	 * This value is compared with each item's user on every bind and stays fixed for the adapter's
	 * lifetime.
	 */
	private String judge;
	public HdAdapter(Context context, int textViewReId, List<Hd> objects, String judge) {
		super(context, textViewReId, objects);
		reId=textViewReId;
		this.judge=judge;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		Hd hd = getItem(position);
		View view;
		HdViewHolder viewHolder;
		if (convertView==null) {
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder=new HdViewHolder();
			viewHolder.name=(TextView)view.findViewById(R.id.text_huodong_name);
			viewHolder.spot=(TextView)view.findViewById(R.id.text_huodong_spot);
			viewHolder.time=(TextView)view.findViewById(R.id.text_huodong_time);
			viewHolder.num=(TextView)view.findViewById(R.id.text_huodong_num);
			viewHolder.user1=(TextView)view.findViewById(R.id.text_huodong_user1);
			viewHolder.user2=(TextView)view.findViewById(R.id.text_huodong_user2);
			view.setTag(viewHolder);
		}else {
			view=convertView;
			viewHolder=(HdViewHolder)view.getTag();
		}
		// hd.getUser() must be non-null because equals is called on it. A null judge just sends
		// every row to the else branch, since equals(null) is false.
		if (hd.getUser().equals(judge)) {
			// Both visibilities are set in each branch because a recycled row may still have the
			// other label showing. Example: with judge "a" and user "a", user1 shows "a" and user2
			// is gone.
			viewHolder.user2.setVisibility(View.GONE);
			viewHolder.user1.setVisibility(View.VISIBLE);
			viewHolder.name.setText(hd.getName());
			viewHolder.spot.setText(hd.getSpot());
			viewHolder.time.setText(hd.getTime());
			viewHolder.num.setText(hd.getNum());
			viewHolder.user1.setText(hd.getUser());
		}else {
			viewHolder.user1.setVisibility(View.GONE);
			viewHolder.user2.setVisibility(View.VISIBLE);
			viewHolder.name.setText(hd.getName());
			viewHolder.spot.setText(hd.getSpot());
			viewHolder.time.setText(hd.getTime());
			viewHolder.num.setText(hd.getNum());
			viewHolder.user2.setText(hd.getUser());
		}
		return view;
	}
	
	
}
