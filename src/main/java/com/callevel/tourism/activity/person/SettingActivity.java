/*
 * Shows the settings screen: it masks and displays the phone number passed in the "phone" extra,
 * shows the cache size and the app version name, and sends each row's click to a sub-screen or an
 * action. After a number change the phone label is refreshed two ways: through the result of
 * request code 100 and through a ChangePhoneEvent on EventBus. For that reason the activity
 * registers with EventBus in onCreate and unregisters in onDestroy. Cache clearing runs on a
 * worker thread, which reports back through the handler with message 0, so the views are only
 * touched on the main thread. Logout clears the stored login values in the "tourism" preferences
 * and in Constant, then returns to HomeActivity.
 */
package com.callevel.tourism.activity.person;

import android.text.TextUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callevel.tourism.R;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.setting.AboutUsActivity;
import com.callevel.tourism.activity.setting.ChangepasswordActivity;
import com.callevel.tourism.activity.setting.ChangephoneActivity;
import com.callevel.tourism.activity.setting.InformationActivity;
import com.callevel.tourism.activity.setting.WexinActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.ChangePhoneEvent;
import com.callevel.tourism.util.CacheUtils;
import com.callevel.tourism.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 设置页面
 */

public class SettingActivity extends BaseNetActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private TextView titleText;
    private RelativeLayout informationLayout;
    private RelativeLayout numberLayout;
    private RelativeLayout socialMediaLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout currentVersionLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout aboutUsLayout;
    private TextView phoneText;
    /**
     * Last phone number received, either from the launching intent or from the change-phone
     * result; only its masked form is ever shown.
     */
    private String phoneNumber;
    private TextView bindingText;
    private TextView versionText;
    private TextView cacheText;
    private TextView logoutText;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingActivity.this, "清理完成",
                            Toast.LENGTH_SHORT).show();
                    try {
                        cacheText.setText(CacheUtils.getTotalCacheSize(SettingActivity.this));
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private SharedPreferences preferences;
    private boolean isLogin;

    //初始化控件
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(getResources().getString(R.string.setting_title));
        backButton = (ImageView) findViewById(R.id.ivBack);
        informationLayout = (RelativeLayout) findViewById(R.id.setting_rl_information);
        numberLayout = (RelativeLayout) findViewById(R.id.setting_rl_number);
        socialMediaLayout = (RelativeLayout) findViewById(R.id.setting_rl_socialmedia_account);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.setting_rl_change_password);
        currentVersionLayout = (RelativeLayout) findViewById(R.id.setting_rl_current_version);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_rl_clear_cache);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.setting_rl_About_Us);
        phoneText = (TextView) findViewById(R.id.setting_tv_phone);
        bindingText = (TextView) findViewById(R.id.setting_tv_binding);
        versionText = (TextView) findViewById(R.id.setting_tv_version);
        cacheText = (TextView) findViewById(R.id.setting_tv_Cache);
        logoutText = (TextView) findViewById(R.id.setting_tv_logout);

        //判断手机号码是否为空
        phoneNumber = getIntent().getStringExtra("phone");
        // An absent or empty extra leaves the label blank instead of calling replaceAll on null.
        // Otherwise each run of 11 digits has its middle four masked: for example, 13812345678
        // becomes 138****5678. Text without such a run is shown unchanged.
        if (!TextUtils.isEmpty(phoneNumber)) {
            //获取手机号码成功
            phoneText.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            phoneText.setText("");
        }

        //获取缓存大小
        try {
            // The size is measured once here; afterwards it is only re-read through the handler
            // when a clear has finished.
            cacheText.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        versionText.setText(getVersionName());
    }

    //初始化监听
    private void initListeners() {
        backButton.setOnClickListener(this);
        informationLayout.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        socialMediaLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        currentVersionLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
    }

    /**
     * 得到当前App的版本名称
     * @return 版本名称 如 1.0.1
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName;
        try {
            // Looks up this app's own package, so the lookup normally succeeds; the fallback text
            // below applies only if it throws.
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0.1";
        }

        return versionName;
    }

    @Override
    protected void onRequestFailure(String error, int requestCode) {

    }

    @Override
    protected void onRequestSuccess(JSONObject object, int requestCode, boolean fromCache) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when opening ChangephoneActivity from the number row,
        // and its RESULT_OK intent carries the new number under "phone". A cancelled return or any
        // other request code leaves the label as it was.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    phoneNumber = data.getStringExtra("phone");
                    phoneText.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.setting_rl_information://个人资料
                startActivity(new Intent(this, InformationActivity.class));
                break;
            case R.id.setting_rl_number:
                // Started for a result so that onActivityResult can update the label; the same
                // change also arrives as a ChangePhoneEvent.
                startActivityForResult(new Intent(this, ChangephoneActivity.class), 100);
                break;
            case R.id.setting_rl_socialmedia_account:
                startActivity(new Intent(this, WexinActivity.class));
                break;
            case R.id.setting_rl_change_password:
                startActivity(new Intent(this, ChangepasswordActivity.class));
                break;
            case R.id.setting_rl_clear_cache:
                // A clearing thread is started only when ToastUtil.canClick() allows the click.
                if (ToastUtil.canClick()) {
                    new Thread(new ClearCacheTask()).start();
                    Toast.makeText(this, "清除缓存中~",
                            Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.setting_rl_About_Us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.setting_tv_logout://退出登录

                preferences = getSharedPreferences("tourism", MODE_PRIVATE);
                // Empties the token, marks the user as logged out, and removes person_id and pwd.
                // These are the values that the token-refresh requests in the setting screens read
                // back.
                preferences.edit().putString("token", "").putBoolean("isLogin", false).remove("person_id").remove("pwd").apply();//清除SharedPreferences中的token和重新取token用的账号
                // apply() updates the in-memory preferences at once, so these reads return the
                // values just written; isLogin is therefore false here and the branch below runs.
                isLogin = preferences.getBoolean("isLogin", false);
                // Constant holds the in-memory copies that requests read, so they are reset
                // together with the stored ones.
                Constant.isLogin = false;
                Constant.token = preferences.getString("token", "");

                if (!isLogin) {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                    Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Paired with the unregister call in onDestroy, so events stop reaching this screen once
        // it is destroyed.
        EventBus.getDefault().register(this);
        initViews();
        initListeners();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops message 0 if it is still queued when the screen closes.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangePhoneEvent event) {
        // Delivered on the main thread, so the label can be set directly; the number is masked the
        // same way as in initViews.
        phoneText.setText(event.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    /**
     * Runs on a background thread started from the clear-cache row. It deletes the cache, waits
     * three seconds, then re-measures the size. It posts message 0 only when the size text starts
     * with "0". Any exception ends the task without a message, so no completion toast appears in
     * that case.
     */
    class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            try {
                CacheUtils.clearAllCache(SettingActivity.this);
                Thread.sleep(3000);
                if (CacheUtils.getTotalCacheSize(SettingActivity.this).startsWith("0")) {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {

            }
        }
    }
}
