/*
 * Shows the static about page: onCreate inflates activity_about_us, initViews fills the title bar
 * with the fixed heading and finds the back arrow, and onClick closes the screen when that arrow
 * is tapped.
 */
package com.callevel.tourism.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must run before the listener is set on the next line, because backButton stays null
        // until initViews looks it up.
        initViews();
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("关于我们");
        backButton = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
