/*
 * Wraps a Baidu LocationClient that is built in the constructor with a lazily created default
 * option. Callers register listeners with addListener, then call start, and later stop. setOption
 * stops a running client before it applies a replacement option and does not start it again. start
 * and stop check isStarted, so repeated calls do nothing.
 */
package com.callevel.tourism.f;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * <p> 定位帮助类！ 注意：使用前先调用addListener（）方法设置定位监听，再调用start（）启用定位</p>
 */
public class LocationHelper {

    private LocationClient client = null;
    private LocationClientOption defaultOption;
    private LocationClientOption customOption;
    /**
     * The lock is per instance, so it serializes start, stop and construction only for this one
     * helper, not across several helpers.
     */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized (lock) {
            if (null == client) {
                client = new LocationClient(context);
                // The first call to getDefaultOption builds and caches defaultOption, so the same
                // object is reused on every later call.
                client.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * <p> 获取默认请求参数 </p>
     *
     * @return LocationClientOption
     */
    public LocationClientOption getDefaultOption() {
        if (null == defaultOption) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度模式
            // bd09ll is Baidu's latitude and longitude coordinate system, so results are not in
            // plain WGS84.
            defaultOption.setCoorType("bd09ll");
            // Repeats the location request every 3000 ms while the client runs, rather than
            // locating only once.
            defaultOption.setScanSpan(3000);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setNeedDeviceDirect(false);
            defaultOption.setLocationNotify(false);
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
            defaultOption.setIsNeedLocationPoiList(true);// 可选，设置是否需要周边POI信息
            defaultOption.SetIgnoreCacheException(false);// 可选，设置是否收集CRASH信息
            defaultOption.setOpenGps(true);// 可选，设置是否使用gps
            defaultOption.setIsNeedAltitude(false);// 可选，设置定位结果是否包含海拔信息
        }
        return defaultOption;
    }

    /**
     * <p> 添加定位监听 注意：使用前先调用addListener（）方法设置定位监听，再调用start（）启用定位</p>
     *
     * @return boolean 是否设置成功
     */
    public boolean addListener(BDAbstractLocationListener listener) {
        if (null != listener) {
            // A listener can be registered before or after start, and it receives results only
            // while the client is started.
            client.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    /**
     * <p> 自定义请求参数，会先停止正在进行的定位 </p>
     *
     * @return boolean 始终为false
     */
    public boolean setOption(LocationClientOption option) {
        if (null != option) {
            // The client is stopped before the option changes and is not restarted, so the caller
            // must call start again afterwards.
            if (client.isStarted()) {
                client.stop();
            }
            customOption = option;
            client.setLocOption(option);
        }
        return false;
    }

    /**
     * <p> 获取自定义请求参数 </p>
     *
     * @return LocationClientOption
     */
    public LocationClientOption getCustomOption() {
        // With no option set, this returns a new empty option rather than the default one, and
        // that option reaches the client only when it is passed to setOption.
        if (null == customOption) {
            customOption = new LocationClientOption();
        }
        return customOption;
    }

    /**
     * <p> 移除定位监听 </p>
     */
    public void removeListener(BDAbstractLocationListener listener) {
        if (null != listener) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * <p> 启用定位 </p>
     */
    public void start() {
        synchronized (lock) {
            // The isStarted check makes a second start while running a no-op, and stop below
            // mirrors it.
            if (null != client && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * <p> 关闭定位 </p>
     */
    public void stop() {
        synchronized (lock) {
            if (null != client && client.isStarted()) {
                client.stop();
            }
        }
    }
}
