/*
 * Holds the child views of one trip row so ChuxingInfoAdapter can rebind a recycled row without
 * searching its view tree again.
 */
package com.belnelia.app.carsharing.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class ChuxingInfoViewHolder {
	TextView num;
	TextView dtnt;
	TextView date;
	TextView time;
	TextView start;
	TextView middle;
	TextView totnum;
	public TextView phone;
	TextView price;
	TextView carowner;
	public  LinearLayout llayout_allnum; //占座数
	public  LinearLayout llayout_allprice;//总价
	public  LinearLayout llayout_jsallprice;//总价（已有车主）
	TextView chezhuprice;
}
