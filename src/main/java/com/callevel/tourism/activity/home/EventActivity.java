/*
 * Shows the events of one category as three swipeable tabs: all events, events not yet expired,
 * and expired events. onCreate inflates the layout. initViews then reads the category id and name
 * from the launching Intent, sets the title, and builds one fragment per tab, each given the same
 * category id. setListeners wires the back arrow. No request is sent from this screen, so the
 * inherited network callbacks are left empty.
 */
package com.callevel.tourism.activity.home;

import android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.adapter.TabPagerAdapter;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.fragment.EventAllFragment;
import com.callevel.tourism.fragment.ExpiredEventsFragment;
import com.callevel.tourism.fragment.NotExpiredEventsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动Activity
 */
public class EventActivity extends BaseNetActivity {

    private int classifyId;
    private String classifyName;
    private Intent intent;
    private ImageView backButton;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private EventAllFragment allEventsFragment;
    private ExpiredEventsFragment expiredEventsFragment;
    private NotExpiredEventsFragment upcomingEventsFragment;

    private void initViews() {
        intent = getIntent();
        // When the Intent carries no "_id" extra, -1 is passed on to all three fragments.
        classifyId = intent.getIntExtra("_id", -1);
        classifyName = intent.getStringExtra("name");
        titleView = (TextView) findViewById(R.id.tvTitle);
        // With a null or empty name, the title text from the layout stays in place.
        if (!TextUtils.isEmpty(classifyName)) {
            titleView.setText(classifyName);
        }
        backButton = (ImageView) findViewById(R.id.ivBack);

        tabLayout = (TabLayout) findViewById(R.id.event_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式
        viewPager = (ViewPager) findViewById(R.id.event_viewPager);
        // The adapter pairs these titles with the fragment list by index, so the add order below
        // must stay: all, not expired, expired.
        String[] titles = new String[]{"全部活动", "未过期活动", "已过期活动"};

        allEventsFragment = new EventAllFragment(classifyId);
        expiredEventsFragment = new ExpiredEventsFragment(classifyId);
        upcomingEventsFragment = new NotExpiredEventsFragment(classifyId);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(allEventsFragment);
        fragments.add(upcomingEventsFragment);
        fragments.add(expiredEventsFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the adapter's page titles and keeps tab taps and swipes in step, so
        // the adapter must already be set on the ViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onRequestFailure(String error, int what) {

    }

    @Override
    protected void onRequestSuccess(JSONObject response, int what, boolean fromCache) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls look up views in
        // this layout.
        setContentView(R.layout.activity_event);
        initViews();
        setListeners();
    }
}
