/*
 * Binds a list of Chuxinginfo items to rows inflated from the layout id passed to the constructor.
 * Each new row's child views are looked up once and kept in a ChuxingInfoViewHolder stored as the
 * view's tag, so a recycled row skips the findViewById calls. getView fills the text fields from
 * the item. It then uses the item's seat status and owner status to choose which of the count and
 * price blocks are visible.
 */
package com.belnelia.app.carsharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.Chuxinginfo;

import java.util.List;

public class ChuxingInfoAdapter extends ArrayAdapter<Chuxinginfo>{
	/**
	 * Layout resource inflated for each new row. The superclass gets the same id, but this getView
	 * does its own inflation.
	 */
	private  int reId;
	public ChuxingInfoAdapter(Context context, int textViewReId,List<Chuxinginfo> objects){
		super(context,textViewReId,objects);
		reId=textViewReId;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		Chuxinginfo chuxinginfo=getItem(position);
		View view;
		ChuxingInfoViewHolder viewHolder;
		if (convertView==null) {
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder=new ChuxingInfoViewHolder();
			viewHolder.carowner=(TextView) view.findViewById(R.id.text_pinche_carowner);
			viewHolder.date=(TextView) view.findViewById(R.id.text_pinche_date);
			viewHolder.start=(TextView) view.findViewById(R.id.text_pinche_start);
			viewHolder.time=(TextView) view.findViewById(R.id.text_pinche_time);
			viewHolder.num=(TextView) view.findViewById(R.id.text_pinche_num);
			viewHolder.dtnt=(TextView) view.findViewById(R.id.text_pinche_dtnt);
			viewHolder.middle=(TextView) view.findViewById(R.id.text_pinche_middle);
			viewHolder.totnum=(TextView) view.findViewById(R.id.text_pinche_totnum);
			viewHolder.price=(TextView) view.findViewById(R.id.text_pinche_price);
			viewHolder.llayout_allnum=(LinearLayout) view.findViewById(R.id.llayout_pinche_allnum);
			viewHolder.llayout_allprice=(LinearLayout) view.findViewById(R.id.llayout_pinche_allprice);
			viewHolder.llayout_jsallprice=(LinearLayout) view.findViewById(R.id.llayout_pinchejs_allprice);
			viewHolder.chezhuprice=(TextView) view.findViewById(R.id.text_pinche_chuzhuprice);
			// The tag is the only link from a row view to its holder. The else branch casts it
			// back, so every view passed in as convertView must have come from this method.
			view.setTag(viewHolder);
		}else {
			view=convertView;
			viewHolder=(ChuxingInfoViewHolder) view.getTag();
		}
		// Every text field is set on each call because a recycled view still shows the previous
		// row's values.
		viewHolder.num.setText(chuxinginfo.getTotnum());
		viewHolder.middle.setText(chuxinginfo.getMiddle());
		viewHolder.date.setText(chuxinginfo.getDate());
		viewHolder.start.setText(chuxinginfo.getStart());
		viewHolder.dtnt.setText(chuxinginfo.getDtnt());
		viewHolder.time.setText(chuxinginfo.getTime());
		viewHolder.totnum.setText(chuxinginfo.getNum());
		viewHolder.price.setText(chuxinginfo.getPrice());
		// A seat status of 1 hides the seat-count block. Any other value shows it, and the owner
		// status then chooses the label and price view. Example: seat status 0 and owner status
		// "1" give the label "已有车主", show llayout_jsallprice and hide chezhuprice.
		if (chuxinginfo.getNumstatus()==1) {
			viewHolder.llayout_allnum.setVisibility(View.GONE);
		}else {
			viewHolder.llayout_allnum.setVisibility(View.VISIBLE);
			// The owner status must be non-null whenever the seat status is not 1, because equals
			// is called on it.
			if (chuxinginfo.getOwner_status().equals("0")) {      //没有车主
				viewHolder.carowner.setText("车主寻觅中");
				viewHolder.llayout_jsallprice.setVisibility(View.GONE);
				viewHolder.chezhuprice.setVisibility(View.VISIBLE);
			}else if (chuxinginfo.getOwner_status().equals("1")) { //已有车主
				viewHolder.carowner.setText("已有车主");
				viewHolder.llayout_jsallprice.setVisibility(View.VISIBLE);
				viewHolder.chezhuprice.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
