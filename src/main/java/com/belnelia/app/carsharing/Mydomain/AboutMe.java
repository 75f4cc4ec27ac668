/*
 * Shows the about page from its layout under a fixed title, with a left title button that closes
 * the screen.
 */
package com.belnelia.app.carsharing.Mydomain;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;

/**
 * @description 关于我们
 */
public class AboutMe extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        titleFragment.setTitleName("关于我们");
        // The left title area gets the back drawable and finishes this activity when tapped.
        FrameLayout imgTitleLeft = titleFragment.getView_titlefragment_left();
        imgTitleLeft.setBackgroundResource(R.drawable.common_back);
        imgTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
