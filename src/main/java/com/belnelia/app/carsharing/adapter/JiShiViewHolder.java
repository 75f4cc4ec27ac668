/*
 * Caches the text views of one row bound by MyChuXingJiShiAdapter, which fills seven of them.
 */
package com.belnelia.app.carsharing.adapter;

import android.widget.TextView;

class JiShiViewHolder {
	TextView num;
	TextView dtnt;
	TextView date;
	TextView time;
	TextView start;
	TextView middle;
	TextView totnum;
	public TextView phone;
	TextView price;
}
