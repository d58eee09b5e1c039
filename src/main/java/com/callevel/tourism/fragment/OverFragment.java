/*
 * Shows the user's finished wishes using the same paging scheme as the in-progress list, but it
 * requests user_wish_ends. The first request goes out while the view is created. Pull-down resets
 * to page 1 and clears the rows when the reply arrives; pull-up asks for the next page and appends
 * it. Every list reply has request code 1000 and is routed through onJsonResponse by the
 * refreshing and loadingMore flags. A token-expired reply renews the token and then fetches page 1
 * again.
 */
package com.callevel.tourism.fragment;

import android.content.Context;
import android.content.Intent;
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

public class OverFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    /**
     * Current page; load-more increments it, while refresh and reload set it back to 1.
     */
    private int page = 1;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Type 1 bean added after the last real row once a page comes back short.
     */
    private HomeLvBean placeholderBean;//将占位的bean设置为最后一个
    /**
     * Replaced by every parse, so outside the first adapter build it holds only the latest page.
     */
    private ArrayList<HomeLvBean> wishes;//homelistview的数据集合

    private boolean refreshing;//判断刷新
    private boolean loadingMore;//判断加载更多
    /**
     * Blocks pull-up in checkCanDoLoadMore after a short or empty page.
     */
    private boolean noMoreData;//判断有无更多数据


    private Gson gson;
    private HomeListAdapter adapter;
    private Adapter clickedAdapter;
    private HomeLvBean clickedBean;
    private Intent intent;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_over, null);

        initContentView();

        requestWishes();

        initItemClick();

        return rootView;
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickedAdapter = adapterView.getAdapter();
                clickedBean = (HomeLvBean) clickedAdapter.getItem(i);

                // The type 1 placeholder row is not clickable.
                if (clickedBean.getType() != 1) {
                    //跳转到允诺或出行详情界面
                    intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("_id", clickedBean.getId());
                    // wish_type 2 marks the wish as finished for DetailsActivity.
                    intent.putExtra("wish_type", 2);//完成
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onTextResponse(String result, int requestCode) {
        // Non-JSON replies show a toast and leave the list and flags untouched.
        ToastUtil.showToast(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode, boolean isFromCache) {
        // An expired token is detected before the request code is looked at; the renewal request
        // uses the same value as its request code.
        if(result.optInt("code")==Constant.ERRORTOKEN){
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"},
                    new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "",
                            getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN,null);
        }else{
            if (requestCode == 1000) {
                // If adapter is still null, a finished refresh falls through to the
                // adapter-building branch.
                if (refreshing && adapter != null) {
                    adapter.clear();
                    parseWishes(result, adapter, listView, placeholderBean);
                    refreshing = false;
                } else if (loadingMore) {
                    // Appends the new page below the rows already present.
                    parseWishes(result, adapter, listView, placeholderBean);
                    loadingMore = false;
                } else {
                    // First reply: builds the adapter from the empty initial list plus page 1 and
                    // attaches it.
                    adapter = new HomeListAdapter(getActivity());//用于给homelistView初始化适配器
                    adapter.addItems(wishes);
                    parseWishes(result, adapter, listView, placeholderBean);
                    listView.setAdapter(adapter);
                    refreshing = false;
                }
            }else if(requestCode == Constant.ERRORTOKEN){
                //刷新token
                String token = result.optString("infos");
                // No token in infos means no retry, and the list keeps its state.
                if (!TextUtils.isEmpty(token)) {
                    Constant.token = token;
                    getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token", token).apply();
                    // No adapter means the first load hit the expired token, so the same page is
                    // requested again without setting refreshing.
                    if (adapter == null) {//首次请求就遇到token过期，还没有列表
                        requestWishes();
                    } else {
                        reload();
                    }
                }
            }
        }
    }

    /**
     * 初始化条目控件
     */
    private void initContentView() {
        listView = (ListView) rootView.findViewById(R.id.over_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.over_ptr);
        wishes = new ArrayList<>();
        placeholderBean = new HomeLvBean();
        placeholderBean.setType(1);

        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pullToRefresh false the refresh starts on release, once the pull passes 1.2 times
        // the header height.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            //加载更多
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // Sent after a 1000 ms delay, and the indicator closes as soon as the request is
                // sent, not when the reply arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/events/user_wish_ends", new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000,null);

                        // Tells onJsonResponse to append this reply.
                        loadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Returns false while noMoreData is set; a full page from a refresh re-enables
                // pull-up.
                return noMoreData ? false : super.checkCanDoLoadMore(frame, content, header);
            }

            //下拉刷新
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Back to page 1 so the next load-more asks for page 2.
                        page = 1;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/events/user_wish_ends", new String[]{"access_token", "page", "per_page", "sortby", "order"},
                                new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000,null);

                        refreshing = true;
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
     * 发送请求，拿到完成的允诺
     */
    private void requestWishes() {
        sendRequest(HttpMethod.GET, "http://api.example/v1/events/user_wish_ends", new String[]{"access_token", "page", "per_page", "sortby", "order"},
                new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);
    }

    /**
     * 解析返回的数据集合并添加到适配器
     */
    private void parseWishes(JSONObject result, HomeListAdapter adapter, ListView listView, HomeLvBean placeholderBean) {
        // Parses the infos array into HomeLvBean objects, replacing the wishes field.
        wishes = gson.fromJson(result.optString("infos"), new TypeToken<List<HomeLvBean>>() {}.getType());

        if (wishes != null && wishes.size() > 0) {
            // Example with pagesize 10: 3 rows give 3 rows plus the placeholder and stop
            // load-more, while 10 rows keep it enabled.
            if (wishes.size() < Constant.pagesize) {
                wishes.add(placeholderBean);
                noMoreData = true;

                adapter.addItems(wishes);
            } else {
                adapter.addItems(wishes);
                noMoreData = false;
            }
        } else {
            // An empty page still appends the placeholder so the list shows an end row.
            if (wishes != null) {
                wishes.add(placeholderBean);
            }
            adapter.addItems(wishes);
            noMoreData = true;
        }
    }

    /**
     * Restarts from page 1; the refreshing flag makes the reply clear the old rows.
     */
    public void reload() {
        page = 1;
        sendRequest(HttpMethod.GET, "http://api.example/v1/events/user_wish_ends", new String[]{"access_token", "page", "per_page", "sortby", "order"},
                new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);

        refreshing = true;
    }
}
