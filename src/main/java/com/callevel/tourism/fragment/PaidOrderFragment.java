/*
 * Lists the user's finished bookings in a pull-to-refresh list and opens a booking's detail screen
 * when a row is tapped. Pages are requested with request code 1000 from onResume (page 1),
 * pull-down refresh (page 1, replacing the list) and pull-up (next page, appended). onJsonResponse
 * chooses to clear, append or create a new adapter from the refreshing and loadingMore flags, and
 * parseIndents decodes each page and sets noMore. A Constant.ERRORTOKEN reply triggers a token
 * renewal with the stored person_id and pwd, after which the current page is requested again.
 * Tapping any row except the end marker starts OrderdetailActivity and closes the host activity.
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
import com.callevel.tourism.activity.details.OrderdetailActivity;
import com.callevel.tourism.adapter.PaidTicketAdapter;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.IndentBean;
import com.callevel.tourism.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付订单
 *
 */

public class PaidOrderFragment extends BaseFragment{
    private View rootView;
    private ListView listView;
    private PaidTicketAdapter adapter;
    /**
     * Page number for the next request, counting from 1. Refresh and onResume set it to 1, and
     * each pull-up increments it before sending.
     */
    private int page = 1;
    private PtrClassicFrameLayout refreshLayout;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set by parseIndents from the size of the last page. checkCanDoLoadMore uses it to refuse
     * further pull-ups.
     */
    private boolean noMore;//数据是否全部加载完毕;
    private Gson gson;
    /**
     * Type-1 row that parseIndents appends to mark the end of the list. The click listener ignores
     * it.
     */
    private IndentBean footerBean;
    private ArrayList<IndentBean> indents;

    /**
     * The row and adapter from the last tap. They are stored in fields but only read inside the
     * click listener.
     */
    private IndentBean selectedItem;
    private Adapter clickedAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_paid,null);
        initContentView();
        setListeners();
        return rootView;
    }
    @Override
    protected void onTextResponse(String result, int requestCode) {
        // A reply that is not handled as JSON only produces a network-failure toast.
        ToastUtil.showToast(getActivity(),"访问网络失败");
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode, boolean isFromCache) {
        // The token check comes before the switch, so a list reply with this code never reaches
        // case 1000. The renewal request reuses Constant.ERRORTOKEN as its own request code.
        if (jsonObject.optInt("code")==Constant.ERRORTOKEN){
            sendRequest(HttpMethod.GET,"http://booking-api.example/v1/wx/get_token",new String[]{"person_id","password"},new String[]{getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getInt("person_id",0)+"",getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getString("pwd","")},Constant.ERRORTOKEN,null);
        }else{
            switch (requestCode){
                case Constant.ERRORTOKEN:
                    String token=jsonObject.optString("infos");
                    if(!TextUtils.isEmpty(token)){
                        Constant.token=token;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token",Constant.token).apply();
                        // Reloads the current page with the new token. If renewal followed a
                        // pull-up, that is the incremented page, not page 1.
                        loadPaidOrders();
                    }
                    break;
                case 1000:
                    // A refresh reply arriving while adapter is still null skips this branch and,
                    // with loadingMore clear, is handled by the first-load branch.
                    if (refreshing&&adapter!=null){//刷新加载数据
                        adapter.clear();
                        parseIndents(jsonObject,adapter,listView,footerBean);
                        refreshing=false;
                    }else if (loadingMore){//上拉加载更多
                        parseIndents(jsonObject,adapter,listView,footerBean);
                        loadingMore=false;
                    }else{//首次加载数据
                        // This branch also handles every onResume reload, because both flags are
                        // clear then, so earlier appended pages are dropped with the old adapter.
                        adapter=new PaidTicketAdapter(getActivity());
                        parseIndents(jsonObject,adapter,listView,footerBean);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshing=false;
                    }
                    break;
            }
        }
    }

    /**
     * Appends one decoded page to the adapter. A short page gets the end marker and sets noMore; a
     * full page is added as it is and clears noMore. Example with a page size of 10: 3 items give
     * 4 rows and block pull-up, while 10 items give 10 rows and allow the next page.
     */
    private void parseIndents(JSONObject jsonObject, PaidTicketAdapter adapter, ListView listView, IndentBean footerBean) {
        Type type = new TypeToken<List<IndentBean>>() {}.getType();
        String bookings=jsonObject.optString("infos");
        // A missing or empty infos decodes to null, which the else branch replaces with an empty
        // list.
        indents= gson.fromJson(bookings, type);
        if (indents!=null&&indents.size()>0){
            if (indents.size()<Constant.pagesize){//数据小于10条，说明数据全部加载完毕,去掉添加底部加载更多按钮
                indents.add(footerBean);
                noMore=true;
                adapter.addItems(indents);
            }else{
                adapter.addItems(indents);
                noMore=false;
            }
        }else{//没有最新数据，说明数据全部加载完毕
            if (indents==null){
                indents=new ArrayList<>();
            }
            // For an empty page, the marker row is added only while the ListView has no footer
            // view. Either way noMore becomes true.
            if (listView.getFooterViewsCount()==0){//没有添加按钮到listView中
                indents.add(footerBean);
            }
            adapter.addItems(indents);
            noMore=true;
        }
    }

    private void initContentView() {
        listView=((ListView)rootView.findViewById(R.id.paidlist));
        footerBean=new IndentBean();
        footerBean.setType(1);
        gson=new Gson();
        // Same pull behaviour as the other order list: refresh starts on release past 1.2 times
        // the header height, and the header stays shown while it runs.
        refreshLayout=((PtrClassicFrameLayout)rootView.findViewById(R.id.paid_ptr));
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // After one second the next page is requested and the indicator is closed
                // immediately. loadingMore marks the coming reply as one to append.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        sendRequest(HttpMethod.GET,"http://booking-api.example/v1/bookings/finish_bookings",new String[]{"access_token","page","per_page","sortby","order"},
                                new String[]{Constant.token,page+"",Constant.pagesize+"","created_at","desc"},1000,null);
                        loadingMore=true;
                        frame.refreshComplete();
                    }
                },1000);
            }

            @Override
            public boolean checkCanDoLoadMore(final PtrFrameLayout frame, View content, View header) {
                // A pull-up is refused once noMore is set. Otherwise the library's default check
                // decides.
                return noMore?false:super.checkCanDoLoadMore(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh resets to page 1 and sets refreshing, so the reply clears the
                        // adapter first.
                        page=1;
                        sendRequest(HttpMethod.GET,"http://booking-api.example/v1/bookings/finish_bookings",new String[]{"access_token","page","per_page","sortby","order"},
                                new String[]{Constant.token,page+"",Constant.pagesize+"","created_at","desc"},1000,null);
                        refreshing=true;
                        frame.refreshComplete();
                    }
                },1000);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the list is rebuilt from page 1.
        page = 1;
        loadPaidOrders();
    }

    /**
     * Requests the current page, sorted by created_at newest first, with the in-memory token.
     */
    private void loadPaidOrders() {
        sendRequest(HttpMethod.GET,"http://booking-api.example/v1/bookings/finish_bookings",new String[]{"access_token","page","per_page","sortby","order"},
                new String[]{Constant.token,page+"",Constant.pagesize+"","created_at","desc"},1000,null);
    }

    private void setListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedAdapter = parent.getAdapter();
                // The item is read from the adapter the ListView reports, so the position lines up
                // with the rows it shows.
                selectedItem = (IndentBean) clickedAdapter.getItem(position);
                // A tap on the type-1 end marker does nothing.
                if (selectedItem.getType()==1){
                    return;
                }
                // Passes the booking's event_id and id to the detail screen, then finishes the
                // host activity, so Back does not return to this list.
                Intent intent=new Intent(getActivity(),OrderdetailActivity.class);
                intent.putExtra("event_id",selectedItem.getEvent_id());
                intent.putExtra("_id",selectedItem.getId());
                startActivity(intent);
                getActivity().finish();
            }
        });

    }
}
