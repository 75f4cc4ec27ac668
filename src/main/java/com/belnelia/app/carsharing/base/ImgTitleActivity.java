/*
 * Adds an empty ImageView to each side of the title bar after asking the title fragment to pad the
 * content below it; subclasses then fill titleLeftView and titleRightView.
 */
package com.belnelia.app.carsharing.base;

import android.os.Bundle;
import android.widget.ImageView;

public class ImgTitleActivity extends BaseTitleActivity {

	protected ImageView titleLeftView;
	
	protected ImageView titleRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消式标题浮动
		cancelFloat();
		
		
		titleLeftView=new ImageView(this);
		titleFragment.getView_titlefragment_left().addView(titleLeftView);
		
		titleRightView=new ImageView(this);
		titleFragment.getView_titlefragment_right().addView(titleRightView);
		
		
	}



	



}
