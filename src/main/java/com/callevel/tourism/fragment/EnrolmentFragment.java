/*
 * Shows the signed-in user's enrolled events as a paged list with pull-down refresh and pull-up
 * load-more, where every list request uses request code 1000. createContentView sets up the views
 * and handler, sends the first page request and hooks item clicks. onJsonResponse reads the
 * isRefresh and isLoadMore flags to decide whether to clear and refill the adapter, append to it,
 * or create it. A reply whose code is Constant.ERRORTOKEN starts a token request built from the
 * stored person_id and pwd. The new token is then saved and the list is loaded again.
 */
package com.callevel.tourism.fragment;

import android.content.Context;
import android.content.Intent;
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

/**
 * 用户已报名的赛事列表
 */
public class EnrolmentFragment extends BaseFragment {

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private HomeListAdapter adapter;
    /**
     * Marker row with type 1 that parseHomes appends after the last page; the click handler
     * ignores rows of this type.
     */
    private HomeLvBean footer;
    /**
     * Replaced on every parse, so it holds only the most recent page and not the whole list.
     */
    private ArrayList<HomeLvBean> homes;
    /**
     * One-based page number: load-more adds one to it before sending, and refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Set when a load-more request is sent; onJsonResponse clears it once the reply has been
     * appended.
     */
    private boolean isLoadMore;
    /**
     * Set when a page comes back shorter than Constant.pagesize; while it is true,
     * checkCanDoLoadMore blocks the pull-up gesture.
     */
    private boolean noMoreData;
    private Gson gson;
    /**
     * Set by refresh requests; onJsonResponse checks it before isLoadMore, so a refresh reply
     * clears the list before it is filled again.
     */
    private boolean isRefresh;
    private HomeLvBean selectedItem;
    private Intent intent;
    private Adapter selectedAdapter;

    /**
     * With pagesize 10, a reply of 7 items gets the footer appended and sets noMoreData; a reply
     * of 10 items is appended as it is, and load-more stays enabled.
     */
    private void parseHomes(JSONObject result) {
        homes = gson.fromJson(result.optString("infos"), new TypeToken<List<HomeLvBean>>() {
        }.getType());
        if (homes != null && homes.size() > 0) {
            if (homes.size() < Constant.pagesize) {
                homes.add(footer);
                noMoreData = true;
                adapter.addItems(homes);
            } else {
                adapter.addItems(homes);
                noMoreData = false;
            }
        } else {
            // An empty page still gets the footer, so the list ends with its marker row.
            if (homes!=null){
                homes.add(footer);
            }
            adapter.addItems(homes);
            noMoreData = true;
        }
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当点击listview的item时，跳转详情页面
                selectedAdapter=parent.getAdapter();
                selectedItem=(HomeLvBean)selectedAdapter.getItem(position);
                // Rows of type 1 are the footer marker, so tapping them does nothing.
                if (selectedItem.getType()!=1){
                    intent=new Intent(getActivity(),DetailsActivity.class);
                    intent.putExtra("_id",selectedItem.getId());
                    // The details screen is opened for the tapped id, with wish_type 0.
                    intent.putExtra("wish_type",0);
                    startActivity(intent);
                }
            }
        });
    }

    private void initRefresh() {
        listView = (ListView) rootView.findViewById(R.id.baoming_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.baoming_ptr);
        footer = new HomeLvBean();
        footer.setType(1);
        homes = new ArrayList<>();

        // The header must be pulled to 1.2 times its height to trigger a refresh, and with
        // pull-to-refresh off it fires on release; the header stays shown while refreshing.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // The request waits 1000 ms, and refreshComplete runs right after sending, so the
                // indicator closes without waiting for the reply.
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Moves to the next page before the request is built; for example, after
                        // page 1 this requests page 2.
                        page++;
                        sendRequest(HttpMethod.GET,"http://api.example/v1/events/user_wish_enrolments",new String[]{"access_token","page","per_page","sortby","order"},new String[]{Constant.token,""+page,Constant.pagesize+"","created_at","desc"},1000,null);
                        isLoadMore=true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {

                // Once noMoreData is set, pull-up is refused until a later parse finds a full page
                // and clears the flag.
                if (!noMoreData) {
                    return super.checkCanDoLoadMore(frame, content, header);

                } else {
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Refresh always starts again at page 1, whatever page load-more had
                        // reached.
                        page=1;
                        sendRequest(HttpMethod.GET,"http://api.example/v1/events/user_wish_enrolments",new String[]{"access_token","page","per_page","sortby","order"},new String[]{Constant.token,""+page,Constant.pagesize+"","created_at","desc"},1000,null);
                        isRefresh=true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }

        });
        // parseHomes depends on this Gson instance, so initRefresh must run before any list reply
        // is handled.
        gson = new Gson();
    }

    /**
     * Uses the current page value, which is 1 on the first call.
     */
    private void loadData() {
        sendRequest(HttpMethod.GET,"http://api.example/v1/events/user_wish_enrolments",new String[]{"access_token","page","per_page","sortby","order"},new String[]{Constant.token,""+page,Constant.pagesize+"","created_at","desc"},1000,null);
    }


    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_baoming, null);
        // initRefresh has to come first, because it creates listView, footer, homes and gson,
        // which loadData's reply and initItemClick rely on.
        initRefresh();
        loadData();
        initItemClick();
        return rootView;
    }

    @Override
    protected void onTextResponse(String result, int requestCode) {
        // Any non-JSON reply is treated as a network failure and only shows a toast.
        ToastUtil.showToast(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode, boolean isFromCache) {
        //获取access_token。当access_token过期时，重新获取
        if (result.optInt("code") == Constant.ERRORTOKEN) {
            // The reply to this request comes back under request code ERRORTOKEN and is handled by
            // the case below.
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            switch (requestCode) {
                case 1000:
                    //fragment listview数据加载
                    if (isRefresh && adapter != null) {
                        adapter.clear();
                        parseHomes(result);
                        isRefresh = false;
                    } else if (isLoadMore) {
                        parseHomes(result);
                        isLoadMore = false;
                    } else {
                        // First load: the adapter is seeded with homes (empty from initRefresh),
                        // then the parsed page is added, and only then is it attached to the list.
                        adapter = new HomeListAdapter(getActivity());
                        adapter.addItems(homes);
                        parseHomes(result);
                        listView.setAdapter(adapter);
                        isRefresh = false;
                    }
                    break;
                //获取access_token
                case Constant.ERRORTOKEN:
                    // The new token arrives in "infos"; if it is empty, nothing is stored and
                    // nothing is reloaded.
                    String token = result.optString("infos");
                    if (!TextUtils.isEmpty(token)) {
                        // Later requests read Constant.token, and it is also kept in preferences
                        // under "token".
                        Constant.token = token;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token", token).apply();
                        // A null adapter means no list reply has been handled yet, so the
                        // first-load path runs instead of a refresh.
                        if (adapter == null) {//首次请求就遇到token过期，还没有列表
                            loadData();
                        } else {
                            refreshData();
                        }
                    }
                    break;
            }
        }
    }
    //手动刷新数据
    public void refreshData() {
        // Same request as pull-to-refresh but without the 1000 ms delay; because isRefresh is set,
        // the reply replaces the list once an adapter exists.
        page=1;
        sendRequest(HttpMethod.GET,"http://api.example/v1/events/user_wish_enrolments",new String[]{"access_token","page","per_page","sortby","order"},new String[]{Constant.token,""+page,Constant.pagesize+"","created_at","desc"},1000,null);
        isRefresh=true;
    }
}
