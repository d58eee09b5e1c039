/*
 * Lists the user's bookings that are waiting for payment, as a paged list with pull-down refresh
 * and pull-up load-more on request code 1000. The list is loaded only from onResume, which resets
 * to page 1 each time. The isRefresh and isLoadMore flags decide whether a reply clears, appends
 * to, or rebuilds the IndentAdapter. The adapter is given this fragment. loadOrderDetails fetches
 * one booking under code 1001 and opens PayOrderActivity with its fields. Token-expiry replies
 * trigger a token request, and then the list is loaded again.
 */
package com.callevel.tourism.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.PayOrderActivity;
import com.callevel.tourism.adapter.IndentAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.IndentBean;
import com.callevel.tourism.entity.OrderDetailsBean;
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
 * 待支付
 */
public class UnpaidFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    /**
     * One-based page number: load-more adds one to it, and refresh and onResume reset it to 1.
     */
    private int page = 1;
    /**
     * Holds only the most recently parsed page.
     */
    private ArrayList<IndentBean> indents;
    private Gson gson;
    private PtrClassicFrameLayout refreshLayout;
    private IndentAdapter adapter;
    private boolean isLoadMore;
    private boolean isRefresh;
    /**
     * Marker row with type 1, appended after a short last page, or added alone when a page is
     * empty or cannot be parsed.
     */
    private IndentBean emptyItem;
    /**
     * While true, checkCanDoLoadMore blocks pull-up; it is set by a short or empty page.
     */
    private boolean noMoreData;
    private OrderDetailsBean orderDetails;

    //解析订单数据
    private void parseIndents(JSONObject result) {
        // With pagesize 10, 4 orders get emptyItem appended and set noMoreData; 10 orders are
        // appended as they are, and load-more stays enabled.
        indents = gson.fromJson(result.optString("infos"), new TypeToken<List<IndentBean>>() {
        }.getType());
        if (indents != null && indents.size() > 0) {
            if (indents.size() < Constant.pagesize) {
                indents.add(emptyItem);
                noMoreData = true;
                adapter.addIndents(indents);
            } else {
                adapter.addIndents(indents);
                noMoreData = false;
            }
        } else {
            // A missing or empty "infos" still yields a list holding only the marker, so the
            // adapter never receives null.
            indents = new ArrayList<>();
            indents.add(emptyItem);
            adapter.addIndents(indents);
            noMoreData = true;
        }
    }

    private void initContentView() {
        listView = (ListView) rootView.findViewById(R.id.unpaid_lv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.unpaid_ptr);
        emptyItem = new IndentBean();
        emptyItem.setType(1);
        //解析json
        gson = new Gson();
        // The header must be pulled to 1.2 times its height and fires on release; it stays shown
        // while refreshing and then closes over 200 ms and 1000 ms.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // After a 1000 ms delay the request is sent and refreshComplete is called right
                // away, without waiting for the reply.
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Moves to the next page before building the request, for example from 2
                        // to 3.
                        page++;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/bookings/waiting_payment_bookings", new String[]{"access_token" ,"page","per_page","sortby","order"}, new String[]{Constant.token,page+"",Constant.pagesize+"","created_at","desc"}, 1000, null);
                        isLoadMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {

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
                        // Refresh restarts at page 1 and sets isRefresh, so the reply clears the
                        // adapter before refilling it.
                        page = 1;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/bookings/waiting_payment_bookings", new String[]{"access_token" ,"page","per_page","sortby","order"}, new String[]{Constant.token,page+"",Constant.pagesize+"","created_at","desc"}, 1000, null);
                        isRefresh = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
    }

    private void loadData() {
        //获取待支付的订单
        sendRequest(HttpMethod.GET,"http://api.example/v1/bookings/waiting_payment_bookings",new String[]{"access_token","page","per_page","sortby","order"},new String[]{Constant.token,""+page,""+Constant.pagesize,"created_at","desc"},1000,null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_unpaid, null);
        initContentView();
        return rootView;
    }

    @Override
    protected void onTextResponse(String result, int requestCode) {
        ToastUtil.showToast(getActivity(), "访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode, boolean isFromCache) {
        //过期验证
        if (result.optInt("code") == Constant.ERRORTOKEN) {
            //当token过期，自动获取新的token
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            switch (requestCode) {
                case 1000:
                    // onResume sets neither flag, so each resume takes the last branch and
                    // attaches a newly built adapter in place of the old one.
                    if (isRefresh && adapter != null) {
                        adapter.clear();
                        parseIndents(result);
                        isRefresh = false;
                    } else if (isLoadMore) {
                        parseIndents(result);
                        isLoadMore = false;
                    } else {
                        // The adapter receives this fragment, and it gets its first page before it
                        // is attached to the ListView.
                        adapter = new IndentAdapter(this);
                        parseIndents(result);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        isRefresh = false;
                    }
                    break;
                //跳转支付页面
                case 1001:
                    // The single booking arrives in "infos" and is unpacked into the extras
                    // PayOrderActivity receives.
                    orderDetails = gson.fromJson(result.optString("infos"), OrderDetailsBean.class);
                    Intent intent = new Intent(getActivity(), PayOrderActivity.class);
                    intent.putExtra("_id",orderDetails.getId());//id
                    intent.putExtra("remTime",orderDetails.getRem_time());//剩余时间
                    intent.putExtra("e_t_total",orderDetails.getE_t_total());//总计费用
                    intent.putExtra("name",orderDetails.getApplicant_real_name());//姓名
                    intent.putExtra("phone",orderDetails.getApplicant_telphone());//电话
                    intent.putExtra("email",orderDetails.getApplicant_email());//邮箱
                    // The image is taken from the first poster of the booked ticket's event.
                    intent.putExtra("imgurl",orderDetails.getEvent_ticket().getEvent().getEvent_posters().get(0).getAvatar().getUrl());//图片路径
                    intent.putExtra("title",orderDetails.getEvent_ticket().getEvent().getName());//标题
                    // Converts cents into whole units; for example, 12900 becomes 129.
                    intent.putExtra("prices",orderDetails.getEvent_ticket().getPrice_cents()/100);//价格
                    startActivity(intent);
                    break;
                case Constant.ERRORTOKEN:
                    // The new token is stored in memory and in preferences, and then the current
                    // page is requested again.
                    String token = result.optString("infos");
                    if (!TextUtils.isEmpty(token)) {
                        Constant.token = token;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token", token).apply();
                        loadData();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
    //获取订单数据
    public void loadOrderDetails(int id) {
        // The id is sent both in the URL path and as a query parameter; the reply comes back under
        // request code 1001 and opens the payment screen.
        sendRequest(HttpMethod.GET,"http://api.example/v1/bookings/"+id,new String[]{"access_token","id"},new String[]{Constant.token,""+id},1001,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads from page 1, and this is the only place in this class
        // where the initial list load happens.
        page = 1;
        loadData();
    }
}
