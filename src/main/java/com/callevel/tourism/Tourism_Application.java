/*
 * Sets up process-wide services once at startup and keeps a registry of open activities. onCreate
 * stores the instance for getInstance, builds the location helper and the vibrator, initialises
 * the Baidu map SDK, registers the WeChat API into Constant.api and restores the saved token into
 * Constant.token. Activities register with addActivity and leave with removeActivity, so
 * finishAllActivities can close each one still listed. All three of those methods lock on this
 * application object.
 */
package com.callevel.tourism;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Vibrator;

import com.baidu.mapapi.SDKInitializer;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.f.LocationHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class Tourism_Application extends Application {
    /**
     * Registry of live activities; addActivity keeps it free of duplicates, and every accessor
     * touches it only inside synchronized(this).
     */
    private List<Activity> activities = new ArrayList<>();
    public static String appTag;
    public LocationHelper locationHelper;
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static Tourism_Application instance;

    public Vibrator vibrator;

    public static Tourism_Application getInstance() {
        return instance;
    }

    private void registerWechat() {
        Constant.api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        Constant.api.registerApp("YOUR_WECHAT_APP_ID");
    }
    public void addActivity(Activity activity) {
        try {
            synchronized (this) {
                // The contains check means registering the same activity twice still leaves a
                // single entry.
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity finishAllActivities() {
        synchronized (this) {
            if (activities != null && activities.size() > 0) {
                // Each listed activity is asked to finish, but the list itself is not emptied
                // here, and the method returns null in every case.
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
            return null;
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (this) {
            if (!activities.isEmpty() && activities.contains(activity)) {
                activities.remove(activity);
            }
        }
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        locationHelper = new LocationHelper(getApplicationContext());
        /*
         * 获取手机的震动服务
         */
        this.vibrator = (Vibrator) getApplicationContext().getSystemService(Service
                .VIBRATOR_SERVICE);

        // The map SDK is initialised here so it is ready before any activity creates a map view.
        SDKInitializer.initialize(getApplicationContext());

        registerWechat();
        // 上次登录保存的 token，重启后继续使用
        Constant.token = getSharedPreferences("tourism", MODE_PRIVATE).getString("token", null);
    }
}
