/*
 * Lists the user's comments on events, with paging, pull-down refresh and pull-up load-more.
 * initViews sends the first request right away while isRefreshing and isLoadingMore are both
 * false. The first reply therefore creates the EvaluateAdapter from the Intent's name and icon
 * extras and attaches it to the list. Later replies with request code 1000 are merged according to
 * the flag the pull handlers set, and loadItems decides whether more pages exist. An expired token
 * triggers a token request with the stored credentials, after which the comment request is
 * repeated.
 */
package com.callevel.tourism.activity.person;

import android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.adapter.EvaluateAdapter;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.EvaluateBean;
import com.callevel.tourism.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心评论Activity
 */
public class EvaluateActivity extends BaseNetActivity {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private EvaluateBean clickedItem;
    private ArrayList<EvaluateBean> items;
    private Gson gson;
    private EvaluateAdapter commentAdapter;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Page to request; load-more increments it and refresh resets it to 1.
     */
    private int page = 1;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * True after a short or empty page; checkCanDoLoadMore then refuses pull-up.
     */
    private boolean isLastPage;
    /**
     * A bean of type 1 marks the end-of-list row; the click listener skips it.
     */
    private EvaluateBean footerItem;

    /**
     * Parses "infos" into comment beans, appends the marker row when the page is empty or short,
     * and passes the result to the adapter.
     */
    private void loadItems(JSONObject response, EvaluateAdapter adapter, ListView listView, EvaluateBean footer) {
        items = gson.fromJson(response.optString("infos"), new TypeToken<List<EvaluateBean>>() {
        }.getType());
        if (items == null || items.size() <= 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // For an empty reply, the marker is added only while the ListView has no footer views.
            if (listView.getFooterViewsCount() == 0) {
                items.add(footer);
            }
            adapter.addItems(items);
            isLastPage = true;
            return;
        }
        // Unlike the empty case, a short page always gets the marker. For example, with
        // Constant.pagesize of 10 and 4 comments returned, the adapter receives 5 rows and
        // isLastPage becomes true.
        if (items.size() < Constant.pagesize) {
            items.add(footer);
            isLastPage = true;
            adapter.addItems(items);
        } else {
            adapter.addItems(items);
            isLastPage = false;
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("评论");
        backButton = (ImageView) findViewById(R.id.ivBack);
        listView = (ListView) findViewById(R.id.evaluate_lv);
        footerItem = new EvaluateBean();
        footerItem.setType(1);

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // Sends after 1000 ms and completes the frame right after sending, before the
                // reply has arrived.
                ptrFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Raised before sending, so the request asks for the next page.
                        page++;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/event_comments", new String[]{"access_token", "page", "per_page", "sortby", "order"}, new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);
                        isLoadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Pull-up is refused once the last page has been loaded.
                if (!isLastPage)
                    return super.checkCanDoLoadMore(frame, content, header);
                else
                    return false;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ptrFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Back to page 1; isRefreshing makes the reply clear the adapter first.
                        page = 1;
                        sendRequest(HttpMethod.GET, "http://api.example/v1/event_comments", new String[]{"access_token", "page", "per_page", "sortby", "order"}, new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);
                        isRefreshing = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View headerView) {
                return super.checkCanDoRefresh(frame, content, headerView);
            }
        });
        // Sent while both flags are false, so its reply takes the branch that builds the adapter.
        requestComments();
        gson = new Gson();
    }

    private void requestComments() {
        sendRequest(HttpMethod.GET, "http://api.example/v1/event_comments", new String[]{"access_token", "page", "per_page", "sortby", "order"}, new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickedItem = (EvaluateBean) adapterView.getAdapter().getItem(i);
                if (clickedItem.getType() != 1) {
                    Intent intent = new Intent(EvaluateActivity.this, DetailsActivity.class);
                    // Opens the details of the commented event, keyed by event_id rather than the
                    // comment's own id.
                    intent.putExtra("_id", clickedItem.getEvent_id());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onRequestFailure(String error, int what) {
        ToastUtil.showToast(this, "访问网络失败");
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int what, boolean fromCache) {
        // Checked before the request code, so both the list reply and the token reply pass through
        // it.
        if (response.optInt("code") == Constant.ERRORTOKEN) {
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0) + "", getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            switch (what) {
                case 1000:
                    // A refresh clears and reloads only once the adapter exists. Before that, the
                    // reply falls through to the branch that creates the adapter.
                    if (isRefreshing && commentAdapter != null) {
                        commentAdapter.clear();
                        loadItems(response, commentAdapter, listView, footerItem);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        loadItems(response, commentAdapter, listView, footerItem);
                        isLoadingMore = false;
                    } else {
                        // The adapter receives the name and icon extras that the launching Intent
                        // carries.
                        commentAdapter=new EvaluateAdapter(this, getIntent().getStringExtra("name"),getIntent().getStringExtra("icon"));
                        loadItems(response, commentAdapter, listView, footerItem);
                        listView.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                        // Cleared here too, so a refresh whose reply arrives before the adapter
                        // exists is still treated as done.
                        isRefreshing = false;
                    }
                    break;
                case Constant.ERRORTOKEN:
                    // The new token in "infos" replaces Constant.token and is stored under "token"
                    // in the tourism preferences.
                    String accessToken = response.optString("infos");
                    if (!TextUtils.isEmpty(accessToken)) {
                        Constant.token = accessToken;
                        getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("token", accessToken).apply();
                        // Repeats the request for the current page, with whichever flags were
                        // already set.
                        requestComments();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initViews();
        setListeners();
    }
}
