/*
 * Main screen with a bottom RadioGroup that swaps three fragments (home, events, personal) in one
 * container. Fragments are hidden and shown rather than replaced, so each keeps its state once it
 * has been added. The activity stays registered on the default EventBus for its whole lifetime. It
 * posts HomeTabChangeEvent on every tab change and listens for HomeToEventEvent to jump to the
 * events tab. currentTab records the selected tab so onResume can refresh the personal page after
 * an avatar change, and two Back presses within two seconds exit the whole app.
 */
package com.callevel.tourism.activity.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callevel.tourism.R;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeTabChangeEvent;
import com.callevel.tourism.entity.HomeToEventEvent;
import com.callevel.tourism.fragment.EventTabsFragment;
import com.callevel.tourism.fragment.HomeFragment;
import com.callevel.tourism.fragment.PersonFragment;
import com.callevel.tourism.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主页面
 */
public class HomeActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * The fragment now visible in R.id.content; switchFragment hides it and then points it at the
     * target.
     */
    private Fragment currentFragment;
    private HomeFragment homeFragment;
    private EventTabsFragment eventTabsFragment;
    private PersonFragment mineFragment;
    private RadioGroup tabGroup;
    /**
     * 0 is home, 1 is events and 2 is personal; onResume reads it to decide whether the personal
     * page needs a reload.
     */
    private int currentTab;
    /**
     * Time in ms of the last Back press that showed the exit hint; it starts at 0 so the first
     * press always shows the hint.
     */
    private long lastBackTime = 0L;
    private SharedPreferences prefs;

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg);
        // Screen size is cached in static Constant fields for other screens to read.
        Constant.screenW = ToastUtil.getScreenWidth(this);
        Constant.screenH = ToastUtil.getScreenHeight(this);
        homeFragment = new HomeFragment();
        mineFragment = new PersonFragment();
        eventTabsFragment = new EventTabsFragment();
        currentFragment = homeFragment;
        // Only the home fragment is added up front; the other two are added the first time their
        // tab is selected.
        getSupportFragmentManager().beginTransaction().add(R.id.content, homeFragment).commit();
        setTabListener();
    }

    /**
     * 设置选项卡监听器
     */
    private void setTabListener() {

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Posted before the switch on every change of the checked button, whichever tab is
                // the target.
                EventBus.getDefault().post(new HomeTabChangeEvent(true));
                switch (id) {
                    case R.id.radio_button0:
                        currentTab = 0;
                        switchFragment(currentFragment, homeFragment);
                        break;
                    case R.id.radio_button1:
                        currentTab = 1;
                        switchFragment(currentFragment, eventTabsFragment);
                        break;
                    case R.id.radio_button2:
                        currentTab = 2;
                        switchFragment(currentFragment, mineFragment);
                        break;
                }
            }
        });
    }

    /**
     * Hides whatever currentFragment holds. The target is then added on its first visit and shown
     * on later visits, and it becomes the current fragment. No fragment is ever removed, so
     * switching back keeps its view and data.
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            Log.e("YSF", "我是add");
            ft.hide(currentFragment).add(R.id.content, to).commit();

        } else {
            Log.e("YSF", "我是show");
            ft.hide(currentFragment).show(to).commit();
        }
        currentFragment = to;
    }

    @Override
    protected void onRequestFailure(String error, int what) {

    }

    @Override
    protected void onRequestSuccess(JSONObject response, int what, boolean fromCache) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Paired with the unregister in onDestroy, so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        prefs = getSharedPreferences("tourism", MODE_PRIVATE);
        initViews();
        Log.e("Tokan",""+ Constant.token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long nowTime = System.currentTimeMillis();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a first press at 10000 ms with lastBackTime 0 gives a gap over 2000, so
                // the hint shows and 10000 is stored. A second press at 11500 gives a gap of 1500
                // and exits.
                if (nowTime - lastBackTime > 2000) {
                    ToastUtil.showToast(HomeActivity.this, "再按一次返回键退出");
                    lastBackTime = nowTime;
                } else {
                    // Sends the task to the background, finishes every activity the application
                    // tracks, then ends the process.
                    moveTaskToBack(true);
                    Tourism_Application.getInstance().finishAllActivities();
                    System.exit(0);
                }
                // Back is always consumed here, so the default finish of this activity never runs.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeToEventEvent event) {
        if (event.isIsto()) {
            // Checking the second radio button fires the checked-change listener, which performs
            // the actual switch to eventTabsFragment.
            currentTab = 1;
            ((RadioButton) tabGroup.getChildAt(1)).setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //修改头像后,更新个人中心头像
        if (currentTab == 2 && Constant.isChangeHead) {
            mineFragment.loadUserInfo();
            Constant.isChangeHead = false;
        }
    }
}
