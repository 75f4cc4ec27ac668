/*
 * Caches the views of one Hd row: four text fields, two alternative user labels that HdAdapter
 * shows one at a time, and an image view.
 */
package com.belnelia.app.carsharing.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HdViewHolder {
	TextView name;
	TextView spot;
	TextView time;
	TextView num;
	TextView user1;
	TextView user2;
	ImageView detail;
}
