/*
 * Caches the text views of one row bound by MyChuXingGuDingAdapter, which fills six of them.
 */
package com.belnelia.app.carsharing.adapter;

import android.widget.TextView;

class GuDingViewHolder {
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
