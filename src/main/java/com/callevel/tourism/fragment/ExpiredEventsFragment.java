package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import a.a.a.a.o.h;

import com.b.a.Gson;
import com.b.a.c.TypeToken;
import com.c.a.c.b.b_2.a_2;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.adapter.HomeListAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.e;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ExpiredEventsFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private HomeListAdapter listAdapter;
    private ArrayList<HomeLvBean> eventList;
    private HomeLvBean footerItem;
    private boolean noMoreData;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private int page = 1;
    private Gson gson;
    private boolean firstLoad = true;
    private int classifyId;
    private Adapter selectedAdapter;
    private HomeLvBean selectedItem;
    private Intent detailsIntent;

    public ExpiredEventsFragment(int classifyId) {
        this.classifyId = classifyId;
    }

    private void parseEventList(JSONObject response) {
        eventList = gson.fromJson(response.optString("infos"),
                new TypeToken<List<HomeLvBean>>() {}.b());
        if (eventList != null && eventList.size() > 0) {
            if (eventList.size() < 10) {
                eventList.add(footerItem);
                noMoreData = true;
                listAdapter.addData(eventList);
            } else {
                listAdapter.addData(eventList);
                noMoreData = false;
            }
        } else {
            if (eventList != null) {
                eventList.add(footerItem);
            }
            listAdapter.setData(eventList);
            noMoreData = true;
        }
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAdapter = parent.getAdapter();
                selectedItem = (HomeLvBean) selectedAdapter.getItem(position);
                if (selectedItem.getType() != 1) {
                    detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    detailsIntent.putExtra("_id", selectedItem.getId());
                    startActivity(detailsIntent);
                }
            }
        });
    }

    private void initViews() {
        if (!Constant.isLogin && getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) != 0 && !getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "").isEmpty()) {
            sendRequest(a_2.GET,
                    "http://api.tourism.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}
                    , 20401, null);
        }
        listView = (ListView) rootView.findViewById(R.id.eventexpire_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.eventexpire_ptr);
        // type 1 marks the footer item appended at the end of the list
        footerItem = new HomeLvBean();
        footerItem.setType(1);
        eventList = new ArrayList<>();
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new d() {
            @Override
            public void a(e frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        if (classifyId == -1) {
                            sendRequest(a_2.GET,
                                    "http://api.tourism.example/v1/events/expire_events",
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
                            sendRequest(a_2.GET,
                                    "http://api.tourism.example/v1/event_classifies/" + classifyId + "/expired_events",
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
                        frame.c();
                    }
                }, 1000);
            }

            @Override
            public boolean a(e frame, View content, View header) {
                return noMoreData ? false : super.a(frame, content, header);
            }

            @Override
            public void b(e frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        if (classifyId == -1) {
                            sendRequest(a_2.GET,
                                    "http://api.tourism.example/v1/events/expire_events",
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
                            sendRequest(a_2.GET,
                                    "http://api.tourism.example/v1/event_classifies/" + classifyId + "/expired_events",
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
                        isRefreshing = true;
                        frame.c();
                    }
                }, 1000);
            }

            @Override
            public boolean b(e frame, View content, View header) {
                return super.b(frame, content, header);
            }
        });
        gson = new Gson();
    }

    private void loadEvents() {
        if (classifyId == -1) {
            sendRequest(a_2.GET,
                    "http://api.tourism.example/v1/events/expire_events",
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
            sendRequest(a_2.GET,
                    "http://api.tourism.example/v1/event_classifies/" + classifyId + "/expired_events",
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
        rootView = inflater.inflate(R.layout.fragment_eventexpire, null);
        initViews();
        loadEvents();
        bindItemClick();
        return rootView;
    }

    @Override
    protected void onTextResponse(String response, int requstId) {
        ToastUtil.show(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requstId, boolean isCache) {
        // code 20401: request a new token with the saved credentials
        if (response.optInt("code") == 20401) {
            sendRequest(a_2.GET,
                    "http://api.tourism.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}
                    , 20401, null);
        } else {
            switch (requstId) {
                case 1000:
                    if (isRefreshing) {
                        listAdapter.clearData();
                        parseEventList(response);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        parseEventList(response);
                        isLoadingMore = false;
                    } else {
                        if (firstLoad) {
                            listAdapter = new HomeListAdapter(getActivity());
                            listAdapter.addData(eventList);
                            parseEventList(response);
                            listView.setAdapter(listAdapter);
                            firstLoad = false;
                        }
                    }
                    break;
                case 20401:
                    String token = response.optString("infos");
                    if (!h.a(token)) {
                        Constant.token = token;
                        Constant.isLogin = true;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit()
                                .putString("token", token)
                                .putBoolean("isLogin", true)
                                .apply();
                    }
                    loadEvents();
                    break;
            }
        }
    }


}
