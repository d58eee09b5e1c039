package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EventAllFragment extends BaseFragment {
    private View rootView3;
    private ListView listView;
    private HomeListAdapter listAdapter;
    private PtrClassicFrameLayout refreshLayout;

    private ArrayList<HomeLvBean> eventList;
    private HomeLvBean footerItem;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean noMoreData;
    private com.b.a.e gson3;

    private Adapter adapter;
    private HomeLvBean selectedItem;
    private Intent detailsIntent;

    private int page;

    private boolean firstLoad = true;
    private int classifyId;

    public EventAllFragment(int classifyId) {
        page = 1;
        this.classifyId = classifyId;
    }

    private void parseEventList(JSONObject json) {
        eventList = gson3.a(json.optString("infos"), new com.b.a.c.a_2<List<HomeLvBean>>() {
        }.b());
        if (eventList != null && eventList.size() > 0) {
            if (eventList.size() < 10) {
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
            }
            listAdapter.setItems(eventList);
            noMoreData = true;
        }
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter = parent.getAdapter();
                selectedItem = (HomeLvBean) adapter.getItem(position);
                if (selectedItem.getType() != 1) {
                    detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                    detailsIntent.putExtra("_id", selectedItem.getId());
                    startActivity(detailsIntent);
                }
            }
        });
    }

    private void initViews3() {
        if (!Constant.isLogin&&getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)!=0) {
            if(!getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","").isEmpty()) {
                sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL + "/v1/wx/get_token",
                        new String[]{"person_id", "password"},
                        new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id", 0) + "", "" +
                                getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd", "")},
                        Constant.ERRORTOKEN, null);
            }
        }
        listView = (ListView) rootView3.findViewById(R.id.eventall_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView3.findViewById(R.id.eventall_ptr);

        footerItem = new HomeLvBean();
        footerItem.setType(1);

        eventList = new ArrayList<>();

        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.d() {

            //上拉加载更多
            @Override
            public void a(final in.srain.cube.views.ptr.e frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page += 1;
                        if (classifyId == -1) {
                            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/events",
                                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        } else {
                            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        }
                        isLoadingMore = true;
                        frame.c();
                    }
                }, 1000);
            }

            //是否可以加载更多
            @Override
            public boolean a(in.srain.cube.views.ptr.e frame, View content, View footer) {
                if (!noMoreData) {
                    return super.a(frame, content, footer);
                } else {
                    return false;
                }
            }

            //下拉刷新
            @Override
            public void b(final in.srain.cube.views.ptr.e frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        if (classifyId == -1) {
                            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/events",
                                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        } else {
                            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                                    1000, null);
                        }
                        isRefreshing = true;
                        frame.c();
                    }
                }, 1000);
            }

            //是否可以刷新
            @Override
            public boolean b(in.srain.cube.views.ptr.e frame, View content, View header) {
                return super.b(frame, content, header);
            }
        });

        gson3 = new com.b.a.e();


    }

    private void loadEvents() {
        if (classifyId == -1) {
            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/events",
                    new String[]{"access_token", "page", "per_page", "sortby", "order"},
                    new String[]{Constant.token, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                    1000, null);
        } else {
            sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/event_classifies/" + classifyId + "/all_events",
                    new String[]{"access_token", "id", "page", "per_page", "sortby", "order"},
                    new String[]{Constant.token, "" + classifyId, "" + page, "" + Constant.pagesize, "created_at", "desc"},
                    1000, null);
        }

    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView3 = inflater.inflate(R.layout.fragment_eventall, null);
        initViews3();
        loadEvents();
        bindItemClick();
        return rootView3;
    }

    @Override
    protected void onTextResponse(String string, int requestCode) {
        ToastUtil.show(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode, boolean isCache) {
        if (json.optInt("code") == Constant.ERRORTOKEN) {

                sendRequest(com.c.a.c.b.b_2.a_2.GET, Constant.URL+"/v1/wx/get_token",
                        new String[]{"person_id","password"},
                        new String[]{getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getInt("person_id",0)+"",""+
                                getActivity().getSharedPreferences("tourism", activity.MODE_PRIVATE).getString("pwd","")},
                        Constant.ERRORTOKEN, null);


        }else {

            if (requestCode == 1000) {
                if (isRefreshing) {
                    listAdapter.clear();
                    parseEventList(json);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    parseEventList(json);
                    isLoadingMore = false;
                } else if (firstLoad) {
                    listAdapter = new HomeListAdapter(getActivity());
                    listAdapter.addItems(eventList);
                    parseEventList(json);
                    listView.setAdapter(listAdapter);
                    firstLoad = false;
                }
            } else if (requestCode == Constant.ERRORTOKEN) {
                String tokenString=json.optString("infos");
                if(!a.a.a.a.o.h.a(tokenString)){
                    Constant.token=tokenString;
                    Constant.isLogin=true;
                    getActivity().getSharedPreferences("tourism",activity.MODE_PRIVATE).edit().putString("token",tokenString).putBoolean("isLogin",true).apply();

                }
                loadEvents();
            }
        }

    }
}
