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

/**
 * Binds Chuxinginfo rows into the layout passed as textViewReId. That layout must contain every
 * text_pinche_* and llayout_pinche* id looked up below, or findViewById returns null and the
 * setText calls throw.
 */
public class ChuxingInfoAdapter extends ArrayAdapter<Chuxinginfo>{
	private  int reId;
	public ChuxingInfoAdapter(Context context, int textViewReId,List<Chuxinginfo> objects){
		super(context,textViewReId,objects);
		reId=textViewReId;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		Chuxinginfo chuxinginfo=getItem(position);
		View view;
		ViewHolder1 viewHolder1;
		// The view is inflated and its holder built only once per recycled row; reused views get
		// their holder back from the tag instead of searching again.
		if (convertView==null) {
			view=LayoutInflater.from(getContext()).inflate(reId, null);
			viewHolder1=new ViewHolder1();
			viewHolder1.carowner=(TextView) view.findViewById(R.id.text_pinche_carowner);
			viewHolder1.date=(TextView) view.findViewById(R.id.text_pinche_date);
			viewHolder1.start=(TextView) view.findViewById(R.id.text_pinche_start);
			viewHolder1.time=(TextView) view.findViewById(R.id.text_pinche_time);
			viewHolder1.num=(TextView) view.findViewById(R.id.text_pinche_num);
			viewHolder1.dtnt=(TextView) view.findViewById(R.id.text_pinche_dtnt);
			viewHolder1.middle=(TextView) view.findViewById(R.id.text_pinche_middle);
			viewHolder1.totnum=(TextView) view.findViewById(R.id.text_pinche_totnum);
			viewHolder1.price=(TextView) view.findViewById(R.id.text_pinche_price);
			viewHolder1.llayout_allnum=(LinearLayout) view.findViewById(R.id.llayout_pinche_allnum);
			viewHolder1.llayout_allprice=(LinearLayout) view.findViewById(R.id.llayout_pinche_allprice);
			viewHolder1.llayout_jsallprice=(LinearLayout) view.findViewById(R.id.llayout_pinchejs_allprice);
			viewHolder1.chezhuprice=(TextView) view.findViewById(R.id.text_pinche_chuzhuprice);
			view.setTag(viewHolder1);
		}else {
			view=convertView;
			viewHolder1=(ViewHolder1) view.getTag();
		}
		viewHolder1.num.setText(chuxinginfo.getTotnum());
		viewHolder1.middle.setText(chuxinginfo.getMiddle());
		viewHolder1.date.setText(chuxinginfo.getDate());
		viewHolder1.start.setText(chuxinginfo.getStart());
		viewHolder1.dtnt.setText(chuxinginfo.getDtnt());
		viewHolder1.time.setText(chuxinginfo.getTime());
		viewHolder1.totnum.setText(chuxinginfo.getNum());
		viewHolder1.price.setText(chuxinginfo.getPrice());
		// Numstatus 1 hides the whole seat block and leaves the owner text and price blocks
		// exactly as the last bound row set them.
		if (chuxinginfo.getNumstatus()==1) {
			viewHolder1.llayout_allnum.setVisibility(View.GONE);
		}else {
			viewHolder1.llayout_allnum.setVisibility(View.VISIBLE);
			// Owner status is compared as a string, so getOwner_status must not be null. A value
			// other than "0" or "1" changes nothing here.
			if (chuxinginfo.getOwner_status().equals("0")) {      //没有车主
				viewHolder1.carowner.setText("车主寻觅中");
				viewHolder1.llayout_jsallprice.setVisibility(View.GONE);
				viewHolder1.chezhuprice.setVisibility(View.VISIBLE);
			}else if (chuxinginfo.getOwner_status().equals("1")) { //已有车主
				viewHolder1.carowner.setText("已有车主");
				viewHolder1.llayout_jsallprice.setVisibility(View.VISIBLE);
				viewHolder1.chezhuprice.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
