/*
 * Shows a Baidu map with a driving route from the device's current location to a destination
 * passed in the launch intent, and starts Baidu turn-by-turn navigation to that destination.
 * onCreate initialises the map SDK, reads the destination, sets up the views and the navigation
 * engine, and registers a listener on the application-wide LocationHelper. Each location fix posts
 * a message to planRouteHandler, which starts one driving search per resume; mapOverlayManager
 * draws the result, and the result enables the navigate button. A tap on that button runs
 * launchNavigation, which hands start and end nodes to BaiduNaviManager, and RoutePlanCallback
 * then opens BNDemoGuideActivity. Permission results with codes 1 and 2 re-enter initNaviManager
 * and launchNavigation.
 */
package com.callevel.tourism.activity.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.callevel.tourism.R;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.baiduMap.BNDemoGuideActivity;
import com.callevel.tourism.baiduMap.NaviEventHelper;
import com.callevel.tourism.f.LocationHelper;
import com.callevel.tourism.overlay.MapOverlayManager;
import com.callevel.tourism.overlay.MapOverlayManager2;
import com.callevel.tourism.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件功能描述:门票预约界面的“地图”
 */
public class MapActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * Scanned by RoutePlanCallback: if any entry's class name ends in BNDemoGuideActivity, no new
     * guide screen is opened. This class only reads the list.
     */
    public static List<Activity> guideActivities = new LinkedList<>();
    /**
     * Both must be granted before the navigation engine is initialised; if either is denied under
     * request code 1, initialisation stops.
     */
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private Button navButton;
    private RelativeLayout waitLayout;
    private TextView destinationView;
    private Intent launchIntent;
    private ImageView backButton;
    private TextView titleView;
    public LocationClient locationClient = null;
    private String sdkPath = null;
    /**
     * Set only in the engine's initSuccess callback.
     */
    private boolean sdkInited = false;
    /**
     * Lets launchNavigation ask for the phone permission only once; later calls without the
     * permission show a toast instead of asking again.
     */
    private boolean permissionRequested = false;
    private int routeIndex = -1;
    private DrivingRouteResult lastRouteResult = null;
    RouteLine selectedRoute = null;
    MapOverlayManager2 routeOverlay = null;
    /**
     * Cleared in onResume and set after the first search, so each resume starts at most one
     * driving search no matter how many fixes arrive.
     */
    private boolean routeRequested = false;
    private RoutePlanSearch routeSearch;
    private double destLatitude;
    private double destLongitude;
    /**
     * Latest valid fix, read by the route search and by launchNavigation. The navigate button is
     * enabled only after a route result, and a route result needs a fix first.
     */
    private BDLocation currentLocation;
    private Message locationMessage;
    private LocationHelper locationHelper;
    private MapOverlayManager mapOverlayManager;
    
    @SuppressLint("HandlerLeak")
    private Handler planRouteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only what value that locationListener sends.
            if (msg.what == 1) {
                if (!routeRequested) {
                    routeSearch = RoutePlanSearch.newInstance();
                    routeSearch.setOnGetRoutePlanResultListener(routeListener);
                    // LatLng takes latitude first, while BNRoutePlanNode in launchNavigation takes
                    // longitude first.
                    PlanNode from = PlanNode.withLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    PlanNode to = PlanNode.withLocation(new LatLng(destLatitude, destLongitude));
                    
                    // The search is asynchronous; its reply arrives in
                    // routeListener.onGetDrivingRouteResult.
                    routeSearch.drivingSearch(new DrivingRoutePlanOption().from(from).to(to));
                    routeRequested = true;
                }
            }
        }
    };
    
    @Override
    protected void onRequestFailure(String errorInfo, int requestCode) {
    
    }
    
    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requestCode, boolean fromMemory) {
    
    }
    
    OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        
        }
        
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        
        }
        
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
        
        }
        
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // The spinner is hidden and the button enabled before the error check, so a failed
            // search still leaves navigation usable.
            waitLayout.setVisibility(View.INVISIBLE);
            navButton.setEnabled(true);
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            // 起终点或途经点地址有岐义
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // 路线初始化，节点数据处理
                routeIndex = -1;
                // Only the first route line is kept and drawn. mapOverlayManager also becomes the
                // map's marker click listener.
                selectedRoute = drivingRouteResult.getRouteLines().get(0);
                routeOverlay = mapOverlayManager;
                baiduMap.setOnMarkerClickListener(mapOverlayManager);
                mapOverlayManager.setData((DrivingRouteLine) drivingRouteResult.getRouteLines().get(0));
                mapOverlayManager.addOverlays();
                mapOverlayManager.fitBounds();
            }
        }
        
        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        
        }
        
        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        
        }
    };
    
    //百度定位监听
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes that are null or of type TypeServerError are dropped. Every other fix replaces
            // currentLocation and posts message 1, even after the route has been requested.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                currentLocation = bdLocation;
                locationMessage = planRouteHandler.obtainMessage();
                locationMessage.what = 1;
                planRouteHandler.sendMessage(locationMessage);
            }
        }
    };
    
    String authMessage = null;
    @SuppressLint("HandlerLeak")
    private Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    private BaiduNaviManager.TTSPlayStateListener ttsListener = new BaiduNaviManager.TTSPlayStateListener() {
        @Override
        public void playEnd() {
        
        }
        
        @Override
        public void playStart() {
        
        }
    };
    private BNRoutePlanNode.CoordinateType coordType = null;
    
    //申请门票界面中的“导航”
    private void launchNavigation(BNRoutePlanNode.CoordinateType type) {
        // Saved so that the permission callback for request code 2 can replay this call with the
        // same type.
        coordType = type;
        if (!sdkInited) {
            Toast.makeText(this, "还未初始化!", Toast.LENGTH_SHORT).show();
        }
        // On API 23 and above without READ_PHONE_STATE, the first call asks with request code 2
        // and returns, and onRequestPermissionsResult calls this method again. On that second call
        // permissionRequested is already true, so it shows a toast and carries on.
        if (Build.VERSION.SDK_INT >= 23 && !hasPhonePermission()) {
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(phonePermissions, 2);
                return;
            } else {
                Toast.makeText(this, "没有完备的权限!", Toast.LENGTH_SHORT).show();
            }
        }
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        // Only BD09LL builds nodes; any other type leaves both nodes null, and then nothing is
        // launched.
        switch (type) {
            case BD09LL:
                // BNRoutePlanNode takes longitude before latitude, the reverse of the LatLng order
                // used in the route search.
                sNode = new BNRoutePlanNode(currentLocation.getLongitude(), currentLocation.getLatitude(), null, null, type);
                eNode = new BNRoutePlanNode(destLongitude, destLatitude, null, null, type);
                break;
            default:
                break;
        }
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<>();
            list.add(sNode);
            list.add(eNode);
            // The start node goes to RoutePlanCallback, which forwards it to the guide screen;
            // naviListener relays engine events to NaviEventHelper.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new RoutePlanCallback(sNode), naviListener);
        }
    }
    
    private void requestLocationPermission() {
        // Request code 1000 is kept apart from codes 1 and 2, which requestPermissions uses in
        // this class. The callback only logs or shows a toast and does not restart location.
        AndPermission.with(this).requestCode(1000).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        Log.e("DDQ", "相关权限申请成功.");
                    }
                    
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        Log.e("DDQ", "相关权限申请失败.");
                        ToastUtil.showToast(MapActivity.this, "当前应用缺少必要权限，某些功能可能无法使用。如若需要，请前往设置中心进行权限授权。");
                    }
                })
                .start();
    }
    
    private void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("地图");
        backButton = (ImageView) findViewById(R.id.ivBack);
        mapView = (TextureMapView) findViewById(R.id.mTexturemap);
        baiduMap = mapView.getMap();
        locationClient = new LocationClient(getApplicationContext());
        destinationView = (TextView) findViewById(R.id.map_destination);
        navButton = (Button) findViewById(R.id.map_ngbt);
        waitLayout = (RelativeLayout) findViewById(R.id.map_waitrl);
        // Disabled until a driving route result arrives; onResume disables it again each time.
        navButton.setEnabled(false);
        destinationView.setText(launchIntent.getStringExtra("destination"));
        
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.i("crug", Thread.currentThread().getName());
            }
        }, 500);
    
        BNOuterLogUtil.setLogSwitcher(true);
        // The navigation engine is set up only when initNaviSdkDir finds external storage. The
        // same folder name is passed to BaiduNaviManager.init.
        if (initNaviSdkDir()) {
            initNaviManager();
        }
        // Created in onCreate, before locationHelper starts, so it exists before any route result
        // can use it.
        mapOverlayManager = new MapOverlayManager(baiduMap);
    }
    
    /**
     * 控件的按钮监听等绑定
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        navButton.setOnClickListener(this);
    }
    
    /**
     * Returns false when getSdcardPath gives null or when mkdir throws; otherwise it returns true.
     */
    private boolean initNaviSdkDir() {
        boolean state = false;
    
        sdkPath = getSdcardPath();
    
        if (sdkPath != null) {
            File baseDir = new File(sdkPath, "BNSDKSimpleDemo");
            if (!baseDir.exists()) {
                try {
                    baseDir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return state;
                }
            }
            state = true;
        }
        return state;
    }
    
    private boolean hasStoragePermissions() {
        boolean state = false;
        PackageManager pm = getPackageManager();
        // Returns false at the first permission not granted, so true means every listed permission
        // is granted.
        for (String perm : storagePermissions) {
            if (pm.checkPermission(perm, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return state;
            }
        }
        state = true;
        return state;
    }
    
    private boolean hasPhonePermission() {
        boolean state = false;
        PackageManager pm = getPackageManager();
        // Same check as hasStoragePermissions, applied to READ_PHONE_STATE.
        for (String perm : phonePermissions) {
            if (pm.checkPermission(perm, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return state;
            }
        }
        state = true;
        return state;
    }
    
    private void initNaviManager() {
        // Request code 1 sends the result to onRequestPermissionsResult, which calls this method
        // again once every permission is granted.
        if (Build.VERSION.SDK_INT >= 23 && !hasStoragePermissions()) {
            requestPermissions(storagePermissions, 1);
        } else {
            BaiduNaviManager.getInstance().init(this, sdkPath, "BNSDKSimpleDemo",
                    new BaiduNaviManager.NaviInitListener() {
                        @Override
                        public void initFailed() {
                            Log.e("BaiDuMap", "百度导航引擎初始化失败");
                        }
                        
                        @Override
                        public void initStart() {
                            Log.e("BaiDuMap", "百度导航引擎初始化开始");
                        }
                        
                        @Override
                        public void initSuccess() {
                            Log.e("BaiDuMap", "百度导航引擎初始化成功");
                            // Only success sets sdkInited and applies the navigation settings;
                            // initFailed only logs.
                            sdkInited = true;
                            setNaviSettings();
                        }
                        
                        @Override
                        public void onAuthResult(int status, String msg) {
                            // A status of 0 means the key check passed. Either way the message is
                            // only logged, on the UI thread.
                            if (0 == status) {
                                authMessage = "key校验成功!";
                            } else {
                                authMessage = "key校验失败, " + msg;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("BaiDuMap", "" + authMessage);
                                }
                            });
                        }
                    }, null, naviHandler, ttsListener);
        }
    }
    
    private String getSdcardPath() {
        String sdcardPath = null;
        // The storage state is compared case-insensitively with MEDIA_MOUNTED; any other state
        // makes this return null.
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }
        return sdcardPath;
    }
    
    private void setNaviSettings() {
        // Runs only from the engine's initSuccess callback.
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        BNaviSettingManager.setIsAutoQuitWhenArrived(true);
        Bundle bundle = new Bundle();
        bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
        BNaviSettingManager.setNaviSdkParam(bundle);
    }
    
    BaiduNaviManager.NavEventListener naviListener = new BaiduNaviManager.NavEventListener() {
        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
            NaviEventHelper.getInstance().onCommonEvent(what, arg1, arg2, bundle);
        }
    };
    
    /**
     * Receives the outcome of launchNavigator. Both outcomes hide the spinner and re-enable the
     * navigate button that onClick disabled.
     */
    public class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {
        private BNRoutePlanNode naviNode = null;
        
        public RoutePlanCallback(BNRoutePlanNode node) {
            naviNode = node;
        }
        
        @Override
        public void onJumpToNavigator() {
            // If a guide screen is already listed, this returns early and leaves the spinner and
            // button as they are.
            for (Activity ac : guideActivities) {
                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
                    return;
                }
            }
            waitLayout.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(MapActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            // The start node travels to BNDemoGuideActivity as a Serializable extra under the key
            // routePlanNode.
            bundle.putSerializable("routePlanNode", naviNode);
            intent.putExtras(bundle);
            startActivity(intent);
            navButton.setEnabled(true);
        }
        
        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(MapActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
            waitLayout.setVisibility(View.INVISIBLE);
            navButton.setEnabled(true);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.map_ngbt:
                if (!ToastUtil.canClick()) {
                    break;
                }
                // Navigation is tried only when the engine reports itself initialised; otherwise
                // the tap does nothing.
                if (BaiduNaviManager.isNaviInited()) {
                    // The spinner is shown and the button disabled until RoutePlanCallback or a
                    // new route result reports back.
                    waitLayout.setVisibility(View.VISIBLE);
                    navButton.setEnabled(false);
                    launchNavigation(BNRoutePlanNode.CoordinateType.BD09LL);
                }
            
                break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView inflates the TextureMapView. Its
        // coordinate type is BD09LL, the same type launchNavigation uses for its nodes.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        setContentView(R.layout.activity_map);
        launchIntent = getIntent();
        // The coordinates arrive as strings. Double.parseDouble throws if either extra is missing
        // or not numeric, so callers must always pass both.
        destLatitude = Double.parseDouble(launchIntent.getStringExtra("latitude"));
        destLongitude = Double.parseDouble(launchIntent.getStringExtra("longitude"));
        // A destination of exactly 0,0 is treated as unset and replaced by a fixed coordinate.
        if (destLatitude == 0 && destLongitude == 0) {
            destLatitude = 39.915125;
            destLongitude = 116.403954;
        }
        initView();
        initListeners();
        requestLocationPermission();
        locationHelper = ((Tourism_Application) getApplication()).locationHelper;
        locationHelper.addListener(locationListener);
        // The "from" extra picks the location option: 0 or missing uses the default option, 1 the
        // custom option, and any other value keeps whatever option the shared helper already had.
        int flag = getIntent().getIntExtra("from", 0);
        if (flag == 0) {
            locationHelper.setOption(locationHelper.getDefaultOption());
        } else if (flag == 1) {
            locationHelper.setOption(locationHelper.getCustomOption());
        }
        // After this start, fixes arrive at locationListener.
        locationHelper.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // routeSearch is only created once a location has been received
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        // The helper is application-wide, so the listener must be removed here; otherwise it would
        // keep posting to this destroyed activity's handler.
        locationHelper.removeListener(locationListener);
        locationHelper.stop();
        BNRouteGuideManager.getInstance().onDestroy();
        baiduMap.setMyLocationEnabled(false);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers storage and location for the engine: any denial shows a toast and stops,
        // and full approval retries initNaviManager.
        if (requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            initNaviManager();
        } else if (requestCode == 2) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                }
            }
            // launchNavigation is replayed whatever the user chose. Because permissionRequested is
            // now true, it will not ask again.
            launchNavigation(coordType);
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag lets the next fix plan a fresh route, for example after returning
        // from the guide screen. The spinner and the disabled button stay until that result
        // arrives.
        routeRequested = false;
        waitLayout.setVisibility(View.VISIBLE);
        navButton.setEnabled(false);
        BNRouteGuideManager.getInstance().onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        // Overlays are removed on stop and are redrawn by the new search that onResume allows.
        mapOverlayManager.removeOverlays();
        BNRouteGuideManager.getInstance().onStop();
        super.onStop();
    }
}
