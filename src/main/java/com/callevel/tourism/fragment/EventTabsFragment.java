/*
 * Shows the events screen: a header with a fixed title and a hidden back button, above a tab strip
 * and a pager. The pager holds three event lists: all events, not-expired events and expired
 * events. Tabs are built from the pager adapter, which matches its page list and its title array
 * by index. The fragment registers with EventBus while building its view and unregisters in
 * onDestroy. In between, it receives HomeTabChangeEvent on the main thread.
 */
package com.callevel.tourism.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.adapter.TabPagerAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.entity.HomeTabChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class EventTabsFragment extends BaseFragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private EventAllFragment allFragment;
    private ExpiredEventsFragment expiredFragment;
    private NotExpiredEventsFragment notExpiredFragment;
    private TextView titleView;
    private ImageView backImageView;

    private void initContentView() {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText("全部活动");
        backImageView = (ImageView) rootView.findViewById(R.id.ivBack);
        // INVISIBLE hides the back button but keeps its space in the header layout, so the title
        // stays where the layout puts it.
        backImageView.setVisibility(View.INVISIBLE);
        tabLayout = (TabLayout) rootView.findViewById(R.id.event_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) rootView.findViewById(R.id.event_viewPager);
        // Titles are matched to pages by index, so the fragments below must be added in this same
        // order: all, not expired, expired.
        final String[] titles = {"全部活动", "未过期活动", "已过期活动"};
        // Passing -1 makes each list use its all-categories endpoints instead of a per-category
        // one.
        allFragment = new EventAllFragment(-1);
        expiredFragment = new ExpiredEventsFragment(-1);
        notExpiredFragment = new NotExpiredEventsFragment(-1);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(allFragment);
        fragments.add(notExpiredFragment);
        fragments.add(expiredFragment);
        tabAdapter = new TabPagerAdapter(
                getActivity().getSupportFragmentManager(),
                fragments,
                titles);
        viewPager.setAdapter(tabAdapter);
        // Tabs are created from the adapter's page titles, and tab selection and pager swipes are
        // kept in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initListeners() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.activity_event, null);
        initContentView();
        initListeners();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected void onTextResponse(String response, int requstId) {
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requstId, boolean isCache) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeTabChangeEvent event) {
        if (event.isIs()) {
        }
    }


}
