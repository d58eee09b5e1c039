/*
 * Shows a paged, pull-to-refresh list of events, either all events or those of one classification,
 * and opens the details screen for a tapped event. createContentView reads the classification id,
 * builds the list and refresh handler, fetches the first page and binds clicks. Every list request
 * uses request code 1000, and onJsonResponse routes each reply by the isRefreshing, isLoadingMore
 * and firstLoad flags that the refresh handler sets. When the server answers with the token error
 * code, a new token is fetched with the stored credentials and saved to Constant and preferences,
 * and the current page is requested again.
 */
package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.adapter.HomeListAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EventAllFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private HomeListAdapter listAdapter;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Holds only the most recently parsed page, not the whole list; the adapter keeps the
     * accumulated items.
     */
    private ArrayList<HomeLvBean> eventList;
    /**
     * Marker row of type 1, appended after the last page; taps on it are ignored.
     */
    private HomeLvBean footerItem;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * Set once a page comes back shorter than Constant.pagesize; it blocks further load-more
     * gestures.
     */
    private boolean noMoreData;
    private Gson gson;

    private Adapter adapter;
    private HomeLvBean selectedItem;
    private Intent detailsIntent;

    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more
     * increments it before sending.
     */
    private int page;

    /**
     * True until the first list reply creates the adapter, so a reply is treated as the initial
     * load only once.
     */
    private boolean firstLoad = true;
    private int classifyId;

    /**
     * With no argument the fragment lists all events, because classifyId -1 selects the unfiltered
     * endpoint.
     */
    public EventAllFragment() {
        this(-1);
    }

    /**
     * The id is copied into the arguments bundle because createContentView reads it back from
     * there rather than from the field.
     */
    public EventAllFragment(int classifyId) {
        page = 1;
        this.classifyId = classifyId;
        Bundle arguments = new Bundle();
        arguments.putInt("classifyId", classifyId);
        setArguments(arguments);
    }

    /**
     * Parses the infos array and appends it to the adapter, so listAdapter must already exist.
     * With pagesize 10, a page of 7 events gets the footer row appended and sets noMoreData. A
     * full page of 10 leaves paging open; if the next page is then empty, only the footer is
     * added.
     */
    private void parseEventList(JSONObject json) {
        eventList = gson.fromJson(json.optString("infos"), new TypeToken<List<HomeLvBean>>() {
        }.getType());
        if (eventList != null && eventList.size() > 0) {
            if (eventList.size() < Constant.pagesize) {
                eventList.add(footerItem);
                noMoreData = true;
                listAdapter.addItems(eventList);
            } else {
                listAdapter.addItems(eventList);
                noMoreData = false;
            }
        } else {
            // When parsing yields no list at all, nothing is added, but paging still stops.
            if (eventList != null) {
                eventList.add(footerItem);
                listAdapter.addItems(eventList);
            }
            noMoreData = true;
        }
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter = parent.getAdapter();
                selectedItem = (HomeLvBean) adapter.getItem(position);
                // Type 1 is the footer row, which has no details to open.
                if (selectedItem.getType() != 1) {
                    detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    detailsIntent.putExtra("_id", selectedItem.getId());
                    startActivity(detailsIntent);
                }
            }
        });
    }

    /**
     * Fetches a token first when the session is not logged in but preferences still hold a
     * non-zero person_id and a non-empty password, then sets up the list and the pull-to-refresh
     * behaviour.
     */
    private void initContentView() {
        if (!Constant.isLogin&&getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)!=0) {
            if(!getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","").isEmpty()) {
                sendRequest(HttpMethod.GET, Constant.URL + "/v1/wx/get_token",
                        new String[]{"person_id", "password"},
                        new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id", 0) + "", "" +
                                getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd", "")},
                        Constant.ERRORTOKEN, null);
            }
        }
        listView = (ListView) rootView.findViewById(R.id.eventall_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.eventall_ptr);

        // The footer is given type 1 so the click handler can tell it apart from events.
        footerItem = new HomeLvBean();
        footerItem.setType(1);

        eventList = new ArrayList<>();

        // The header must be pulled to 1.2 times its height to trigger a refresh, and with
        // pull-to-refresh off the refresh starts on release rather than while pulling.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {

            //上拉加载更多
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // After a 1000 ms delay the next page is requested. isLoadingMore is set so the
                // reply is appended, and refreshComplete ends the gesture right after sending
                // rather than when the data arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page += 1;
                        // classifyId -1 selects the all-events endpoint; any other value uses that
                        // classification's endpoint and also sends the id as a parameter.
                        if (classifyId == -1) {
                            sendRequest(HttpMethod.GET, Constant.URL+"/v1/events",
                                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        } else {
                            sendRequest(HttpMethod.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        }
                        isLoadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            //是否可以加载更多
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Once the last page has been seen, load-more is refused; otherwise the default
                // scroll-position check decides.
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
                        // Refresh always restarts at page one.
                        page = 1;
                        if (classifyId == -1) {
                            sendRequest(HttpMethod.GET, Constant.URL+"/v1/events",
                                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        } else {
                            sendRequest(HttpMethod.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        }
                        // Before the first reply arrives, firstLoad is still true, so a refresh
                        // leaves isRefreshing false. That reply then goes through the first-load
                        // branch instead of clearing an adapter that does not exist yet.
                        isRefreshing = !firstLoad;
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

        // Gson is created before any list reply can reach parseEventList.
        gson = new Gson();


    }

    /**
     * Requests the current page without changing it; used for the initial load and to retry after
     * a new token is obtained.
     */
    private void loadEvents() {
        if (classifyId == -1) {
            sendRequest(HttpMethod.GET, Constant.URL+"/v1/events",
                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                    1000, null);
        } else {
            sendRequest(HttpMethod.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                    1000, null);
        }

    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_eventall, null);
        // The id comes from the arguments bundle, which takes precedence over the field value set
        // in the constructor.
        classifyId = getArguments().getInt("classifyId");
        // Order matters: views and gson are set up before the first request, and the list view
        // must exist before item clicks are bound.
        initContentView();
        loadEvents();
        bindItemClick();
        return rootView;
    }

    @Override
    protected void onTextResponse(String string, int requestCode) {
        // Any non-JSON reply shows the same failure toast, whatever request it belongs to.
        ToastUtil.showToast(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode, boolean isCache) {
        // A token error on any request triggers a token fetch with the stored person_id and
        // password. It uses ERRORTOKEN as its request code, so its reply lands in the branch
        // below.
        if (json.optInt("code") == Constant.ERRORTOKEN) {

                sendRequest(HttpMethod.GET, Constant.URL+"/v1/wx/get_token",
                        new String[]{"person_id","password"},
                        new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)+"",""+
                                getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","")},
                        Constant.ERRORTOKEN, null);


        }else {

            if (requestCode == 1000) {
                // Exactly one branch handles a reply: a refresh clears and refills the adapter, a
                // load-more appends, and the first reply creates the adapter. A reply that matches
                // none of the flags is ignored.
                if (isRefreshing) {
                    listAdapter.clear();
                    parseEventList(json);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    parseEventList(json);
                    isLoadingMore = false;
                } else if (firstLoad) {
                    // The adapter must exist before parseEventList runs, because parsing appends
                    // to it; it is attached to the list view afterwards.
                    listAdapter = new HomeListAdapter(getActivity());
                    listAdapter.addItems(eventList);
                    parseEventList(json);
                    listView.setAdapter(listAdapter);
                    firstLoad = false;
                }
            } else if (requestCode == Constant.ERRORTOKEN) {
                String tokenString=json.optString("infos");
                // An empty token leaves the stored session untouched and sends no retry.
                if(!TextUtils.isEmpty(tokenString)){
                    Constant.token=tokenString;
                    Constant.isLogin=true;
                    // The new token and login flag are saved to the same preferences file that
                    // initContentView reads, and the event list is then requested again with the
                    // new token.
                    getActivity().getSharedPreferences("tourism",activity.MODE_PRIVATE).edit().putString("token",tokenString).putBoolean("isLogin",true).apply();

                    loadEvents();
                }
            }
        }

    }
}
