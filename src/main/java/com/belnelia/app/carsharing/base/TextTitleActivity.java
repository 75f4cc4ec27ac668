/*
 * Works like the image variant but puts a TextView on each side of the title bar, created after
 * cancelFloat so the content is padded below the title.
 */
package com.belnelia.app.carsharing.base;

import android.os.Bundle;
import android.widget.TextView;

public class TextTitleActivity extends BaseTitleActivity{

	
	protected TextView titleLeftView;
	
	protected TextView titleRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消式标题浮动
		cancelFloat();
		
		
		titleLeftView=new TextView(this);
		titleFragment.getView_titlefragment_left().addView(titleLeftView);
		
		
		titleRightView=new TextView(this);
		titleFragment.getView_titlefragment_right().addView(titleRightView);
		
		
	}

}
