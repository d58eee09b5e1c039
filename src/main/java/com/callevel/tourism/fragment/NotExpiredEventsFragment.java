/*
 * Shows a paged, pull-to-refresh list of events that have not expired, for all categories when
 * classifyId is -1 or for one category otherwise. createContentView takes the category from the
 * arguments, sets up the list and refresh handler, sends the first page request and binds clicks.
 * List requests all carry id 1000, and the reply goes to a new adapter, replaces the rows or is
 * appended, depending on firstLoad, isRefreshing and isLoadingMore. A token-error reply leads to a
 * token request with the saved person_id and password. A new token is kept in Constant and in
 * preferences before the current page is fetched again.
 */
package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.adapter.HomeListAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint's check is suppressed because of the category constructor; the category is also copied into
 * the arguments, and createContentView reads it from there.
 */
@SuppressLint("ValidFragment")
public class NotExpiredEventsFragment extends BaseFragment{

    private View rootView;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private HomeListAdapter listAdapter;
    private ArrayList<HomeLvBean> eventList;
    private HomeLvBean footerItem;
    /**
     * Becomes true when a page shorter than Constant.pagesize arrives; checkCanDoLoadMore then
     * blocks the pull-up gesture.
     */
    private boolean noMoreData;
    /**
     * Set only by a pull-down refresh after the first load, so that the next id-1000 reply clears
     * the rows first.
     */
    private boolean isRefreshing;
    /**
     * Marks the next id-1000 reply as an extra page to append; cleared once it is handled.
     */
    private boolean isLoadingMore;
    /**
     * Page sent with each list request, starting at 1. It moves up on load-more before the
     * request, back to 1 on refresh, and is resent unchanged by loadEvents.
     */
    private int page = 1;
    private Gson gson;
    /**
     * True until the first id-1000 reply builds and attaches the adapter.
     */
    private boolean firstLoad = true;
    private int classifyId;
    private Adapter selectedAdapter;
    private HomeLvBean selectedItem;
    private Intent detailsIntent;

    /**
     * Falls back to -1, the all-categories endpoints, unless the arguments carry another value.
     */
    public NotExpiredEventsFragment() {
        this(-1);
    }

    /**
     * The Bundle copy is what createContentView reads back into the field, so it decides which
     * endpoint is used.
     */
    public NotExpiredEventsFragment(int classifyId) {
        this.classifyId = classifyId;
        Bundle arguments = new Bundle();
        arguments.putInt("classifyId", classifyId);
        setArguments(arguments);
    }

    /**
     * Appends the decoded infos array to the adapter and treats a page shorter than
     * Constant.pagesize as the end. If the page size is 10, for example, 4 items give 4 rows plus
     * the footer and end loading, and 10 items give 10 rows and keep load-more open. An empty
     * array gives the footer alone. A missing infos becomes an empty string, which Gson turns into
     * null, so no rows are added, but loading still ends.
     */
    private void parseEventList(JSONObject response) {
        eventList = gson.fromJson(response.optString("infos"),
                new TypeToken<List<HomeLvBean>>() {}.getType());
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
            if (eventList != null) {
                eventList.add(footerItem);
                listAdapter.addItems(eventList);
            }
            noMoreData = true;
        }
    }

    /**
     * The footer (type 1) ignores clicks. Other rows launch DetailsActivity with the row's id as
     * _id; the row is fetched from the adapter the list itself reports.
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAdapter = parent.getAdapter();
                selectedItem = (HomeLvBean) selectedAdapter.getItem(position);
                if (selectedItem.getType() != 1) {
                    detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    detailsIntent.putExtra("_id",selectedItem.getId());
                    startActivity(detailsIntent);
                }
            }
        });
    }

    private void initContentView() {
        // Sends a token request whenever preferences hold a person_id and a password, whatever the
        // current login state; the reply uses the ERRORTOKEN request id.
        if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) != 0 && !getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "").isEmpty()){
            sendRequest(HttpMethod.GET,
                    "https://api.tourism.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}
                    , Constant.ERRORTOKEN, null);
        }
        listView = (ListView) rootView.findViewById(R.id.ene_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ene_ptr);
        // type 1 marks the footer item appended at the end of the list
        footerItem = new HomeLvBean();
        footerItem.setType(1);
        // Empty until the first reply; the first-load branch hands this empty list to the new
        // adapter before parsing.
        eventList = new ArrayList<>();
        // The refresh fires on release, once the header is pulled to 1.2 times its height, and the
        // header stays shown while refreshing.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Sends after a 1000 ms delay and ends the footer animation straight after
                // sending, not when the reply arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;

                        if (classifyId == -1) {
                            sendRequest(HttpMethod.GET,
                                    "https://api.tourism.example/v1/events/not_expired_events",
                                    new String[]{
                                            "access_token",
                                            "page",
                                            "per_page",
                                            "sortby",
                                            "order"},
                                    new String[]{
                                            Constant.token,
                                            page + "",
                                            Constant.pagesize + "",
                                            "created_at",
                                            "desc"},
                                    1000, null);
                        } else  {
                            sendRequest(HttpMethod.GET,
                                    "https://api.tourism.example/v1/event_classifies/" + classifyId + "/not_expired_events",
                                    new String[]{
                                            "access_token",
                                            "id",
                                            "page",
                                            "per_page",
                                            "sortby",
                                            "order"},
                                    new String[]{
                                            Constant.token,
                                            classifyId + "",
                                            page + "",
                                            Constant.pagesize + "",
                                            "created_at",
                                            "desc"},
                                    1000, null);
                        }


                        isLoadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Refuses the pull-up once the last page has been seen; otherwise the library's
                // default check decides.
                return noMoreData ? false : super.checkCanDoLoadMore(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        page = 1;
                        if (classifyId == -1) {
                            sendRequest(HttpMethod.GET,
                                    "https://api.tourism.example/v1/events/not_expired_events",
                                    new String[]{
                                            "access_token",
                                            "page",
                                            "per_page",
                                            "sortby",
                                            "order"},
                                    new String[]{
                                            Constant.token,
                                            page + "",
                                            Constant.pagesize + "",
                                            "created_at",
                                            "desc"},
                                    1000, null);
                        } else  {
                            sendRequest(HttpMethod.GET,
                                    "https://api.tourism.example/v1/event_classifies/" + classifyId + "/not_expired_events",
                                    new String[]{
                                            "access_token",
                                            "id",
                                            "page",
                                            "per_page",
                                            "sortby",
                                            "order"},
                                    new String[]{
                                            Constant.token,
                                            classifyId + "",
                                            page + "",
                                            Constant.pagesize + "",
                                            "created_at",
                                            "desc"},
                                    1000, null);
                        }

                        // While firstLoad is true the flag stays false, so the first-load branch
                        // still creates the adapter; later refreshes replace the rows with page 1.
                        isRefreshing = !firstLoad;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
        gson = new Gson();
    }

    /**
     * Fetches the page held in page without changing it. The category request repeats classifyId
     * as the id parameter.
     */
    private void loadEvents() {
        if (classifyId == -1) {
            sendRequest(HttpMethod.GET,
                    "https://api.tourism.example/v1/events/not_expired_events",
                    new String[]{
                            "access_token",
                            "page",
                            "per_page",
                            "sortby",
                            "order"},
                    new String[]{
                            Constant.token,
                            page + "",
                            Constant.pagesize + "",
                            "created_at",
                            "desc"},
                    1000, null);
        } else  {
            sendRequest(HttpMethod.GET,
                    "https://api.tourism.example/v1/event_classifies/" + classifyId + "/not_expired_events",
                    new String[]{
                            "access_token",
                            "id",
                            "page",
                            "per_page",
                            "sortby",
                            "order"},
                    new String[]{
                            Constant.token,
                            classifyId + "",
                            page + "",
                            Constant.pagesize + "",
                            "created_at",
                            "desc"},
                    1000, null);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_eventnotexpire, null);
        // Reads the category from the arguments so the value in the Bundle wins over the field.
        classifyId = getArguments().getInt("classifyId");
        // Has to come first: the other two calls need the list view it finds, and parsing needs
        // its Gson instance and footer item.
        initContentView();
        loadEvents();
        bindItemClick();
        return rootView;
    }

    @Override
    protected void onTextResponse(String response, int requstId) {
        // Every text reply is shown as a network failure; page and flags stay as they were.
        ToastUtil.showToast(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requstId, boolean isCache) {
        // code 20401: request a new token with the saved credentials
        if (response.optInt("code") == Constant.ERRORTOKEN) {
            // Checked ahead of the request id, so a token-error reply to either a list request or
            // a token request sends a new token request.
            sendRequest(HttpMethod.GET,
                    "https://api.tourism.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}
                    , Constant.ERRORTOKEN, null);
        } else {
            switch (requstId) {
                case 1000:
                    if (isRefreshing) {
                        listAdapter.clear();
                        parseEventList(response);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        parseEventList(response);

                        isLoadingMore = false;
                    } else {
                        // Builds the adapter with the empty list, fills it from the reply and
                        // attaches it. After this, a reply with no flag set is ignored.
                        if (firstLoad) {
                            listAdapter = new HomeListAdapter(getActivity());
                            listAdapter.addItems(eventList);
                            parseEventList(response);
                            listView.setAdapter(listAdapter);
                            firstLoad = false;
                        }
                    }
                    break;
                // Stores a non-empty token in Constant and preferences and then reloads the
                // current page; an empty token leaves everything unchanged.
                case Constant.ERRORTOKEN:
                    String token = response.optString("infos");
                    if (!TextUtils.isEmpty(token)) {
                        Constant.token = token;
                        Constant.isLogin = true;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit()
                                .putString("token", token)
                                .putBoolean("isLogin", true)
                                .apply();
                        loadEvents();
                    }
                    break;
            }
        }
    }


}
