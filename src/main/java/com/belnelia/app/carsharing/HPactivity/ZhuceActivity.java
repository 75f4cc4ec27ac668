package com.belnelia.app.carsharing.HPactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnelia.app.carsharing.R;
import com.belnelia.app.carsharing.base.BaseTitleActivity;

/**
 * Choose the kind of account to register: student, teacher or private car owner. Each form comes
 * back here with Back, so this screen closes when it opens one.
 */
public class ZhuceActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce);
        titleFragment.setTitleName("注册");
        findViewById(R.id.btn_zhuce_stu).setOnClickListener(this);
        findViewById(R.id.btn_zhuce_teacher).setOnClickListener(this);
        findViewById(R.id.btn_zhuce_carowner).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zhuce_stu:
                startActivity(new Intent(this, ZhuceStuActivity.class));
                break;
            case R.id.btn_zhuce_teacher:
                startActivity(new Intent(this, ZhuceTeacherActivity.class));
                break;
            case R.id.btn_zhuce_carowner:
                startActivity(new Intent(this, ZhuceCarowner.class));
                break;
        }
        finish();
    }
}
