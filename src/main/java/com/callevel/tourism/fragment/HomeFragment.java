/*
 * Drives the home screen: a list of events that have not expired, under a header that holds an
 * image banner and a horizontal row of classifications. Three requests, each with its own request
 * code, fill these parts independently, and onJsonResponse dispatches the replies by that code.
 * The pull-to-refresh handler resends the requests and sets the isRefreshing and isLoadingMore
 * flags, which decide whether a list reply replaces the adapter, appends to it or creates it. A
 * token error from the server triggers one token fetch with the stored credentials, after which
 * all three requests are sent again. Taps open an event's details or a classification's event
 * screen.
 */
package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.home.EventActivity;
import com.callevel.tourism.adapter.HomeGridAdapter;
import com.callevel.tourism.adapter.HomeListAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeGvBean;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.entity.HomeToEventEvent;
import com.callevel.tourism.view.Banner;
import com.callevel.tourism.view.HorizontalListView;
import com.callevel.tourism.view.PtrClassicRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private View headerView;
    private View footerView;
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private LinearLayout allLayout;
    private Banner banner;
    private HorizontalListView horizontalListView;

    private PtrClassicRefreshLayout refreshLayout;

    private Gson gson;
    private HomeListAdapter listAdapter;
    private HomeGridAdapter gridAdapter;

    private Intent detailsIntent;
    private HomeLvBean footerItem;
    /**
     * Most recently parsed page of list events; the adapter holds the accumulated list.
     */
    private ArrayList<HomeLvBean> lvList;
    /**
     * Events parsed from the index request, used only to build the banner.
     */
    private ArrayList<HomeLvBean> eventList;
    private ArrayList<HomeGvBean> gvList;
    private Message message;
    private Adapter adapter;

    /**
     * Banner image URLs in the order shown; a banner position indexes into this list.
     */
    private List<String> posterUrls;

    /**
     * Request codes that route replies in onJsonResponse. They must differ from each other and
     * from Constant.ERRORTOKEN, which is also used as a request code.
     */
    private final int NOT_EXPIRED_REQUEST = 1000;
    private final int CLASSIFIES_REQUEST = 1001;
    private final int INDEX_EVENTS_REQUEST = 1002;

    /**
     * One-based page number shared by all three requests; load-more advances it and refresh resets
     * it to 1.
     */
    private int page = 1;

    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean noMoreData;
    /**
     * Maps each banner URL to the id of the event it came from, so a banner click can open that
     * event. If two events share a poster URL, the later one wins.
     */
    private HashMap<String, Integer> idByPosterUrl = new HashMap<>();

    /**
     * Banner updates arrive through this handler as message 1, on the looper of the thread that
     * creates the fragment. onDestroy removes pending messages so none reach the banner
     * afterwards.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //设置图片集合
                banner.setImages(posterUrls);
                //banner设置方法全部调用完毕时最后调用
                banner.start();
            }
        }
    };

    /**
     * Parses the infos array and appends it to listAdapter, which must already exist. With
     * pagesize 10, a 4-item page gets the type-1 footer row and ends paging, a full page of 10
     * keeps paging open, and an empty page adds just the footer. A null parse adds nothing but
     * still ends paging.
     */
    private void parseEventList(JSONObject json) {
        lvList = gson.fromJson(json.optString("infos"), new TypeToken<List<HomeLvBean>>() {
        }.getType());
        if (lvList != null && lvList.size() > 0) {
            if (lvList.size() < Constant.pagesize) {
                lvList.add(footerItem);
                noMoreData = true;
                listAdapter.addItems(lvList);
            } else {
                listAdapter.addItems(lvList);
                noMoreData = false;
            }
        } else {
            if (lvList != null) {
                lvList.add(footerItem);
                listAdapter.addItems(lvList);
            }
            noMoreData = true;
        }
    }

    /**
     * Sends a token request first when preferences say the user is logged in (defaulting to true
     * if that flag was never stored) and a non-zero person_id and non-empty password are saved. It
     * then builds the views and sends the three content requests.
     */
    private void initContentView() {
        if (getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getBoolean("isLogin", true)) {
            if (getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)!=0){
                if(!getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","").isEmpty()){
                    sendRequest(HttpMethod.GET, Constant.URL+"/v1/wx/get_token",
                            new String[]{"person_id","password"},
                            new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)+"","" +
                                    getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","")},
                            Constant.ERRORTOKEN, null);
                }

            }
        }

        backView = (ImageView) rootView.findViewById(R.id.ivBack);
        backView.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText("深度旅游");
        listView = (ListView) rootView.findViewById(R.id.lv);
        headerView = LayoutInflater.from(activity).inflate(R.layout.af_head, null);
        footerView = LayoutInflater.from(activity).inflate(R.layout.af_foot, null);

        allLayout = (LinearLayout) headerView.findViewById(R.id.llAll);
        banner = (Banner) headerView.findViewById(R.id.banner);
        horizontalListView = (HorizontalListView) headerView.findViewById(R.id.horizontal_lv);

        gson = new Gson();
        // Type 1 marks the footer row, which the list click handler ignores.
        footerItem = new HomeLvBean();
        footerItem.setType(1);

        ViewGroup.LayoutParams banner_params = banner.getLayoutParams();
        banner_params.width = Constant.screenW;
        // The banner height keeps a 750:340 ratio to the screen width. On a 1080-pixel screen this
        // is 1080 * 340 / 750 = 489 after integer division; multiplying first loses less
        // precision.
        banner_params.height = Constant.screenW * 340 / 750;
        banner.setBannerStyle(2);
        banner.setImageLoader(new BannerImageLoader());
        //设置轮播时滚动的动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置是否为自动轮播
        banner.setAutoPlay(true);
        // 设置轮播图片的间隔时间
        banner.setDelayTime(4000);
        // 设置指示器的位置
        banner.setIndicatorGravity(6);

        // The list wraps its adapter once a header is added, so a tap on the header position
        // returns no item.
        listView.addHeaderView(headerView);

        //下拉刷新控件
        refreshLayout = (PtrClassicRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // A pull of 1.2 header heights triggers a refresh on release, and the header stays visible
        // while refreshing.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {

            //上拉加载更多
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // After 1000 ms only the list's next page is requested; the banner and
                // classifications are not reloaded on load-more. refreshComplete ends the gesture
                // as soon as the request is sent.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page += 1;
                        loadNotExpiredEvents();
                        isLoadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            //是否可以加载更多
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is refused once a short page has been seen; otherwise the default
                // check decides.
                if (!noMoreData) {
                    return super.checkCanDoLoadMore(frame, content, footer);
                } else {
                    return false;
                }
            }

            //下拉刷新
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh resets to page one and reloads all three parts. isRefreshing
                        // stays false if no list reply has created the adapter yet, so that reply
                        // creates the adapter instead of clearing a null one.
                        page = 1;
                        loadIndexEvents();
                        loadClassifies();
                        loadNotExpiredEvents();
                        isRefreshing = listAdapter != null;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            //是否可以刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }
        });

        //网络请求
        loadNotExpiredEvents();
        loadClassifies();
        loadIndexEvents();

    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        horizontalListView.setOnItemClickListener(this);
        allLayout.setOnClickListener(this);
        //轮播图的点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Every URL in posterUrls was put into idByPosterUrl in the same loop, so the
                // lookup finds an id for any shown position.
                String bannerUrl = posterUrls.get(position);
                int _id = idByPosterUrl.get(bannerUrl);
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });
    }

    /**
     * All three loaders send the same paging and sort parameters with the shared page and token;
     * only the endpoint and the request code differ.
     */
    private void loadIndexEvents() {
        sendRequest(HttpMethod.GET, Constant.URL+"/v1/events/index_events",
                new String[]{"access_token", "page", "per_page", "sortby", "order"},
                new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                INDEX_EVENTS_REQUEST, null);
    }

    private void loadNotExpiredEvents() {
        sendRequest(HttpMethod.GET, Constant.URL+"/v1/events/not_expired_events",
                new String[]{"access_token", "page", "per_page", "sortby", "order"},
                new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                NOT_EXPIRED_REQUEST, null);
    }

    private void loadClassifies() {
        sendRequest(HttpMethod.GET, Constant.URL+"/v1/event_classifies",
                new String[]{"access_token", "page", "per_page", "sortby", "order"},
                new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                CLASSIFIES_REQUEST, null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Views are built and the first requests sent before listeners are bound.
        rootView = inflater.inflate(R.layout.activityfragment, null);
        initContentView();
        bindListeners();
        return rootView;
    }

    @Override
    protected void onTextResponse(String string, int requestCode) {
    }

    //服务器数据处理，根据不同的requestCode，服务器返回了不同的json数据

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode, boolean isCache) {
        // Because the flag is static and nothing in this class clears it, at most one token
        // request is sent from this handler.
        if (json.optInt("code") == Constant.ERRORTOKEN) {
            if (!Constant.istokenrefresh) {
                sendRequest(HttpMethod.GET, Constant.URL+"/v1/wx/get_token",
                        new String[]{"person_id","password"},
                        new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)+"",""+
                                getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","")},
                        Constant.ERRORTOKEN, null);
                Constant.istokenrefresh=true;
            }

        }else{
            switch (requestCode) {
                case INDEX_EVENTS_REQUEST:
                    // A fresh URL list is built for every index reply, while idByPosterUrl keeps
                    // the entries from earlier replies.
                    posterUrls = new ArrayList<>();
                    eventList = gson.fromJson(json.optString("infos"), new TypeToken<List<HomeLvBean>>() {
                    }.getType());
                    Log.e("DDQ", json.optString("infos"));

                    // Only events with at least one poster appear in the banner, each shown by its
                    // first poster's URL. For example, three events where the second has no
                    // posters give a two-image banner: position 0 maps to the first event and
                    // position 1 to the third.
                    for (int i = 0; eventList != null && i < eventList.size(); i++) {
                        if (eventList.get(i).getEvent_posters().size() > 0) {
                            posterUrls.add(eventList.get(i).getEvent_posters().get(0).getAvatar().getUrl());
                            idByPosterUrl.put(eventList.get(i).getEvent_posters().get(0).getAvatar().getUrl(), eventList.get(i).getId());
                        }
                    }
                    // An empty result sends no message, so the banner keeps any images it already
                    // shows.
                    if (posterUrls.size() > 0) {
                        message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                    break;
                case NOT_EXPIRED_REQUEST:
                    // A refresh reply clears and refills the adapter, and a load-more reply
                    // appends to it. Any other reply creates a new adapter that replaces the one
                    // on the list view.
                    if (isRefreshing) {
                        listAdapter.clear();
                        parseEventList(json);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        parseEventList(json);
                        isLoadingMore = false;
                    } else {
                        listAdapter = new HomeListAdapter(getActivity());
                        parseEventList(json);
                        listView.setAdapter(listAdapter);
                    }
                    break;
                case CLASSIFIES_REQUEST:
                    // Outside a refresh, a new grid adapter is created and attached; during a
                    // refresh the existing one is reused. Either way, its items are replaced by
                    // this reply.
                    if (!isRefreshing) {
                        gridAdapter = new HomeGridAdapter(getActivity());
                        horizontalListView.setAdapter(gridAdapter);
                    }
                    gridAdapter.clear();
                    gvList = gson.fromJson(json.optString("infos"), new TypeToken<List<HomeGvBean>>() {
                    }.getType());
                    if (gvList != null) {
                        gridAdapter.addItems(gvList);
                    }
                    break;
                case Constant.ERRORTOKEN:
                    String tokenString=json.optString("infos");
                    // An empty token leaves the stored state unchanged, but the three requests
                    // below are still resent.
                    if(!TextUtils.isEmpty(tokenString)){
                        Constant.token=tokenString;
                        Constant.isLogin=true;
                        // The login flag and token go to the same preferences file that
                        // initContentView reads.
                        getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).edit().putBoolean("isLogin",true).apply();
                        getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).edit().putString("token", tokenString).apply();
                    }
                    loadNotExpiredEvents();
                    loadClassifies();
                    loadIndexEvents();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.llAll:
                // The All row does not navigate by itself; it posts an event on the default
                // EventBus for a subscriber to handle.
                EventBus.getDefault().post(new HomeToEventEvent(true));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending banner messages keeps handleMessage from touching the banner after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv:
                //listview点击事件
                adapter = parent.getAdapter();
                HomeLvBean lvBean = (HomeLvBean) adapter.getItem(position);
                if (lvBean != null && lvBean.getType() != 1) {
                    detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    detailsIntent.putExtra("_id", lvBean.getId());
                    startActivity(detailsIntent);
                }
                break;
            case R.id.horizontal_lv:
                //gridview点击事件
                adapter = parent.getAdapter();
                // The classification's id and name are passed on to the event screen.
                HomeGvBean gvBean = (HomeGvBean) adapter.getItem(position);
                Log.e("gvBean", "" + gvBean.getId());
                Intent intent = new Intent(getActivity(), EventActivity.class);
                intent.putExtra("_id", gvBean.getId());
                intent.putExtra("name", gvBean.getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Lets the banner load each image through Glide with a placeholder; displayImage assumes the
     * banner hands it an ImageView.
     */
    public static class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View view) {
            loadImage(context, path, (ImageView) view);
        }

        public void loadImage(Context context, Object path, ImageView view) {
            //加载图片并设置占位图
            Glide.with(context).load(path).placeholder(R.mipmap.hdpic).into(view);

        }
    }

}
