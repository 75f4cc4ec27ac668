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

/**
 * ArrayAdapter over Chuxinginfo for fixed trip detail rows. The layout passed in must contain the
 * text_mychuxingguding_* ids.
 */
public class MyChuXingGuDingAdapter extends ArrayAdapter<Chuxinginfo> {
	private  int reId;
	public MyChuXingGuDingAdapter(Context context,int textViewReId, List<Chuxinginfo> objects){
		super(context,textViewReId,objects);
		reId=textViewReId;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		Chuxinginfo chuxinginfo=getItem(position);
		View view;
		ViewHolder3 viewHolder3;
		// The holder is created once per inflated view and stored in the tag, so recycled rows
		// skip findViewById.
		if (convertView==null) {
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder3=new ViewHolder3();
			viewHolder3.date=(TextView) view.findViewById(R.id.text_mychuxingguding_date);
			viewHolder3.time=(TextView) view.findViewById(R.id.text_mychuxingguding_time);
			viewHolder3.num=(TextView) view.findViewById(R.id.text_mychuxingguding_num);
			viewHolder3.phone=(TextView) view.findViewById(R.id.text_mychuxingguding_phone);
			viewHolder3.totnum=(TextView) view.findViewById(R.id.text_mychuxingguding_totnum);
			viewHolder3.price=(TextView) view.findViewById(R.id.text_mychuxingguding_price);
			view.setTag(viewHolder3);
		}else {
			view=convertView;
			viewHolder3=(ViewHolder3) view.getTag();
		}
		// All six fields are set on every call, so nothing from a previously bound row remains
		// visible.
		viewHolder3.num.setText(chuxinginfo.getNum());
		viewHolder3.phone.setText(chuxinginfo.getPhone());
		viewHolder3.date.setText(chuxinginfo.getDate());
		viewHolder3.time.setText(chuxinginfo.getTime());
		viewHolder3.totnum.setText(chuxinginfo.getTotnum());
		viewHolder3.price.setText(chuxinginfo.getPrice());
		return view;
	}
}
