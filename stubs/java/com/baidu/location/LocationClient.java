// Stand-in for the Baidu location SDK (com.baidu.location; not on any registry, and it needs a device):
// after start() it reports a fixed position on the main looper, read at each report from the system
// properties baidu.location.latitude / baidu.location.longitude (default: Hangzhou). Like the real client it
// reports again every scanSpan ms while started when the option's scanSpan is 1000 or more, else once.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(System.getProperty("baidu.location.latitude", "30.2741")));
            location.setLongitude(Double.parseDouble(System.getProperty("baidu.location.longitude", "120.1551")));
            location.setLocType(BDLocation.TypeGpsLocation);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option != null && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the Baidu SDK, whose client uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
