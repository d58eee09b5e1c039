/*
 * Shows a two-page login screen: a tab strip over a pager holding a LoginCodeFragment page and a
 * LoginPasswordFragment page, plus a back button and a link that opens SignActivity. The activity
 * registers with the default EventBus in onCreate and unregisters in onDestroy. While registered,
 * a HomeTabChangeEvent whose flag is true switches the pager to the password page. The network
 * callbacks from BaseNetActivity are left empty.
 */
package com.callevel.tourism.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.adapter.TabPagerAdapter;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.entity.HomeTabChangeEvent;
import com.callevel.tourism.fragment.LoginCodeFragment;
import com.callevel.tourism.fragment.LoginPasswordFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseNetActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView signText;

    private TabPagerAdapter pagerAdapter;

    private LoginCodeFragment quickLoginFragment;
    private LoginPasswordFragment accountLoginFragment;


    private void initViews() {
        signText = (TextView) findViewById(R.id.tvSign);
        tabLayout = (TabLayout) findViewById(R.id.login_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.login_viewPager);

        // The titles are in the same order as the fragment list built below, so each title sits at
        // the index of its page (0 and 1).
        String[] tabTitles = new String[]{"快捷登录", "账号登录"};

        quickLoginFragment = new LoginCodeFragment();

        accountLoginFragment = new LoginPasswordFragment();

        List<Fragment> list = new ArrayList<Fragment>();
        list.add(quickLoginFragment);
        list.add(accountLoginFragment);


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), list, tabTitles);

        viewPager.setAdapter(pagerAdapter);


        // The tabs are built from the pager's adapter, so this call must come after setAdapter.
        // From then on, tapping a tab and swiping the pager stay in step.
        tabLayout.setupWithViewPager(viewPager);

    }


    private void initListeners() {

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneLoginActivity.this,SignActivity.class);
                startActivity(intent);

            }
        });

    }



    /**
     * Left empty: nothing in this class sends a request, so neither callback has work to do.
     */
    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requstCode, boolean isFromCache) {

    }

    @Override
    protected void onRequestFailure(String error, int requstCode) {

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        // Registering here, before the pager exists, means an event delivered early would reach
        // onEvent while viewPager is still null. The unregister in onDestroy keeps the bus from
        // holding the finished activity.
        EventBus.getDefault().register(this);


        initViews();
        initListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the pager. Index 1 is the LoginPasswordFragment
     * page added second in initViews. A false flag leaves the current page alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeTabChangeEvent event) {
        if (event.isIs()) {
            viewPager.setCurrentItem(1);
        }
    }



}
