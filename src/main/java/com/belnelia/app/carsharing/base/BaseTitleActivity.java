/*
 * Gives every screen a shared layout with a title fragment above a content container; subclass
 * layouts go into that container, and cancelFloat lets the fragment pad it by the title height.
 */
package com.belnelia.app.carsharing.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.custom.TitleFragment;

public class BaseTitleActivity extends BaseActivity {



	protected TitleFragment titleFragment;

	private ViewGroup parent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Calls the superclass version directly, since the override below would add this layout
		// into parent, which is still null at this point.
		super.setContentView(R.layout.titleactivity_layout);

		parent=(ViewGroup)findViewById(R.id.title_activity_parent);

	

		titleFragment=(TitleFragment)getFragmentManager().findFragmentById(R.id.title_fragment);
	



	}
	


	@Override
	public void setContentView(int layoutResID) {
		// Works only after onCreate has set parent; inflating with a null root drops the inflated
		// root's layout parameters.
		parent.addView(LayoutInflater.from(this).inflate(layoutResID,null));
	}

	public void cancelFloat() {
		titleFragment.setParent(parent);
	}
	
	public void setTitleName(String name)
	{
		titleFragment.setTitleName(name);
	}


	


}
