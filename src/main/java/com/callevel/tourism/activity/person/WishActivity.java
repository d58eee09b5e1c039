/*
 * Hosts the wish list as three tabs (sign-up, ongoing and ended), each a fragment held in a pager
 * whose tab strip takes its labels from the titles array. The fragments are kept in fields so that
 * a WishRefreshEvent posted on EventBus can tell exactly one of them to reload. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.callevel.tourism.activity.person;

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
import com.callevel.tourism.entity.WishRefreshEvent;
import com.callevel.tourism.fragment.EnrolmentFragment;
import com.callevel.tourism.fragment.HoldingFragment;
import com.callevel.tourism.fragment.OverFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 心愿页面
 */

public class WishActivity extends BaseNetActivity {
    //标题
    private TextView titleText;
    //返回键
    private ImageView backButton;
    //标签
    private TabLayout tabLayout;
    //viewPager
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private EnrolmentFragment signUpFragment;//报名中
    private HoldingFragment ongoingFragment;//正在举行
    private OverFragment endedFragment;//已结束

    private void initViews() {
        //标题
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("心愿");
        //返回键
        backButton = (ImageView) findViewById(R.id.ivBack);

        tabLayout = (TabLayout) findViewById(R.id.wish_tab);
        // Fixed mode gives the three tabs equal width, with no scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.wish_viewPager);

        // Titles and fragments are matched by index, so both lists must keep the same order: 0 is
        // sign-up, 1 is ongoing and 2 is ended. The event handler below relies on the same
        // numbering.
        String[] titles = {"报名中", "正在举行", "已结束"};
        signUpFragment = new EnrolmentFragment();
        ongoingFragment = new HoldingFragment();
        endedFragment = new OverFragment();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(signUpFragment);
        fragments.add(ongoingFragment);
        fragments.add(endedFragment);

        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles and keeps tab selection and page swiping
        // in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onRequestFailure(String error, int requestCode) {

    }

    @Override
    protected void onRequestSuccess(JSONObject object, int requestCode, boolean fromCache) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);
        EventBus.getDefault().register(this);


        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WishRefreshEvent event) {
        // Only events with the refresh flag set have any effect. The event type picks the tab
        // index used in initViews: type 1, for example, reloads the ongoing fragment. Any type
        // other than 0, 1 or 2 is ignored. The sign-up fragment uses refreshData while the other
        // two use reload.
        if (event.isRefresh()) {
            switch (event.getType()) {
                case 0://报名中
                    signUpFragment.refreshData();
                    break;
                case 1://正在举行
                    ongoingFragment.reload();
                    break;
                case 2://已结束
                    endedFragment.reload();
                    break;
            }
        }
    }
}
