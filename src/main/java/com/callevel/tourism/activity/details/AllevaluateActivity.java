/*
 * Shows a paged list of comments for one event and lets a logged-in user post a new one. onCreate
 * finds the views, wires the click handlers, then requests page 1. Every server reply goes through
 * onRequestSuccess, which dispatches by request id: 1000 for a comment page, 1001 for a post, and
 * Constant.ERRORTOKEN for token renewal. For pages it also checks the refreshing and loadingMore
 * flags set by the pull handler. showComments appends each parsed page to the adapter and sets
 * noMore on a short page, which then blocks further load-more gestures.
 */
package com.callevel.tourism.activity.details;

import android.text.TextUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.callevel.tourism.R;
import com.callevel.tourism.adapter.AllEvaluateAdapter;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.EvaluateBean;
import com.callevel.tourism.entity.SingleAllEvaluateBean;
import com.callevel.tourism.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllevaluateActivity extends BaseNetActivity {

    private TextView titleView;
    private EditText commentInput;
    private Button submitButton;
    private String commentText;
    private ImageView backView;
    private AllEvaluateAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private ListView listView;
    /**
     * True while a pull-to-refresh request is outstanding; onRequestSuccess then clears the
     * adapter before adding the reply and resets the flag.
     */
    private boolean refreshing;
    /**
     * Event whose comments are listed, read from the "_id" intent extra; 0 when the extra is
     * missing, and it goes into every request URL and the post body.
     */
    private int eventId;
    /**
     * Marker entry of type 1 appended after the last page's comments; the same instance is reused
     * for every short page.
     */
    private SingleAllEvaluateBean footer;
    private ArrayList<SingleAllEvaluateBean> comments;

    private EvaluateBean evaluateBean;
    /**
     * One-based page number of the next list request; load-more increments it, while refresh and a
     * successful post reset it to 1.
     */
    private int page = 1;

    /**
     * Set once a page returns fewer than Constant.pagesize entries; checkCanDoLoadMore then
     * refuses further load-more gestures until a later full page clears it.
     */
    private boolean noMore;
    /**
     * Created in loadData; showComments and the post-reply branch both parse with it.
     */
    private Gson gson;
    /**
     * True while a load-more request is outstanding, so its reply is appended to the existing rows
     * instead of replacing them.
     */
    private boolean loadingMore;

    /**
     * Parses the "infos" array of a list reply and appends it to the adapter. A short page gets
     * the footer and sets noMore: with a page size of 10, 7 entries end paging, while a full 10
     * leaves noMore false so another pull fetches page 2. An empty or absent list also sets
     * noMore.
     */
    private void showComments(JSONObject obj) {
        comments = gson.fromJson(
                obj.optString("infos"),
                new TypeToken<List<SingleAllEvaluateBean>>() {
                }.getType());
        if (comments != null && comments.size() > 0) {
            if (comments.size() < Constant.pagesize) {
                comments.add(footer);
                this.noMore = true;
                adapter.addItems(comments);
            } else {
                adapter.addItems(comments);
                this.noMore = false;
            }
        } else {
            if (null != comments) {
                comments.add(footer);
            }
            adapter.addItems(comments);
            this.noMore = true;
        }
    }

    /**
     * Looks up the views, reads the event id and configures the pull frame; it must run before
     * initListeners, which uses backView, submitButton and commentInput.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("评论");
        backView = (ImageView) findViewById(R.id.ivBack);
        listView = (ListView) findViewById(R.id.allevaluate_lv);
        submitButton = (Button) findViewById(R.id.evaluate_bt);
        commentInput = (EditText) findViewById(R.id.evaluate_et);
        // 获取从其它页面传过来的key值
        eventId = getIntent().getIntExtra("_id", 0);
        // 为了在listview增加一个空白的条目
        footer = new SingleAllEvaluateBean();
        footer.setType(1);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.allevaluate_ptr);
        // The pull must travel 1.2 times the header height to count, and with pull-to-refresh off
        // the refresh starts on release rather than as soon as that distance is reached.
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // Waits one second before sending, then completes the frame at once instead of
                // waiting for the reply; the rows are appended later in onRequestSuccess.
                ptrFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Advanced before the request so it asks for the next page, e.g. page 2
                        // after the first load.
                        page++;
                        sendRequest(
                                HttpRequest.HttpMethod.GET,
                                "https://api.tourism.example/v1/events/"+ eventId + "/event_comments",
                                new String[]{"access_token", "page","per_page", "sortby","order"},
                                new String[]{Constant.token, page + "",Constant.pagesize + "", "created_at", "desc"},1000, null);
                        // onRequestSuccess checks this flag to append rather than replace.
                        loadingMore = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Blocks the load-more gesture once the last page has been seen; otherwise the
                // default bottom check applies.
                return (!noMore) ? super.checkCanDoLoadMore(frame, content, header) : false;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ptrFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Refresh always restarts from page 1, and the refreshing flag makes the
                        // reply clear the adapter first.
                        page = 1;
                        sendRequest(
                                HttpRequest.HttpMethod.GET,
                                "https://api.tourism.example/v1/events/" + eventId
                                        + "/event_comments",
                                new String[] { "access_token", "page",
                                        "per_page", "sortby", "order" },
                                new String[] { Constant.token, page + "",
                                        Constant.pagesize + "", "created_at",
                                        "desc" }, 1000, null);
                        refreshing = true;
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh uses the library's default top-of-content check.
                return super.checkCanDoRefresh(frame, content, header);
            }

        });

    }

    /**
     * Requests the current page with id 1000 and no mode flag, so the reply takes the first-load
     * branch and builds a fresh adapter. It also runs after a token renewal, with whatever page is
     * current then.
     */
    private void loadData() {
        sendRequest(HttpRequest.HttpMethod.GET, "https://api.tourism.example/v1/events/"
                + eventId + "/event_comments", new String[] { "access_token",
                "page", "per_page", "sortby", "order" }, new String[] {
                Constant.token, page + "", Constant.pagesize + "",
                "created_at", "desc" }, 1000, null);
        // 解析数据
        gson = new Gson();
    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否登录 如果没有登录，跳转至登录界面
                SharedPreferences spf = getSharedPreferences("tourism",
                        Context.MODE_PRIVATE);
                // Login state comes from the "isLogin" flag in the "tourism" preferences; a
                // missing flag counts as logged out and opens the login screen instead of posting.
                boolean login = spf.getBoolean("isLogin", false);
                if (!login) {
                    startActivity(new Intent(context, NewLoginActivity.class));

                } else {

                    // Trimmed, so input of only spaces counts as empty and shows the prompt
                    // instead of posting.
                    commentText = commentInput.getText().toString().trim();
                    if (!(TextUtils.isEmpty(commentText))) {
                        // 如果评论内容不为空 进行提交
                        sendRequest(HttpRequest.HttpMethod.POST, "https://api.tourism.example/v1/event_comments",
                                new String[]{"access_token","comment[body]","comment[event_id]"},
                                new String[]{Constant.token,commentText,eventId + ""},1001, null);
                    }else {
                        ToastUtil.showToast(AllevaluateActivity.this, "请输入评论语再点击评论按钮~");
                    }
                }
            }
        });
    }

    @Override
    protected void onRequestFailure(String errorInfo, int requestId) {
        // Any failure shows the same toast regardless of request id.
        ToastUtil.showToast(this, "访问网络失败");
    }

    @Override
    protected void onRequestSuccess(JSONObject obj, int requestId, boolean fromMemory) {
        // A reply whose code equals Constant.ERRORTOKEN is not processed further. Instead a new
        // token is requested with the stored person_id and pwd, tagged with Constant.ERRORTOKEN so
        // its reply lands in the last branch below.
        if(obj.optInt("code")==Constant.ERRORTOKEN){
            sendRequest(HttpRequest.HttpMethod.GET,
                    "https://api.tourism.example/v1/wx/get_token",
                    new String[]{"person_id","password"},
                    new String[]{getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0)
                    +"",getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")},Constant.ERRORTOKEN,null);
        }else {

            // List replies are routed by the flag the pull handler set: refresh replaces the rows
            // and load-more appends them. Neither flag means the first load, which creates the
            // adapter, fills it and attaches it to the list.
            if (requestId == 1000) {
                if (refreshing) {
                    adapter.clear();
                    showComments(obj);
                    refreshing = false;
                } else if (loadingMore) {
                    showComments(obj);
                    loadingMore = false;
                } else {
                    adapter = new AllEvaluateAdapter(this);
                    showComments(obj);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestId == 1001) { // 发布评论的接口请求
                // A post counts as successful only when "infos" parses to an EvaluateBean with a
                // non-null body; otherwise nothing visible happens.
                evaluateBean = gson.fromJson(
                        obj.optString("infos"), EvaluateBean.class);
                if (null != evaluateBean && null != evaluateBean.getBody()) {
                    commentInput.setText("");
                    // 重新请求数据 重新填充listview
                    ToastUtil.showToast(this, "发表成功");
                    // Reloads from page 1 as a refresh, so the list is cleared and rebuilt; since
                    // the list is sorted by created_at descending, the new comment comes first.
                    page = 1;
                    sendRequest(
                            HttpRequest.HttpMethod.GET,
                            "https://api.tourism.example/v1/events/" + eventId
                                    + "/event_comments",
                            new String[]{"access_token", "page", "per_page", "sortby", "order"},
                            new String[]{Constant.token, page + "", Constant.pagesize + "", "created_at", "desc"}, 1000, null);
                    refreshing = true;
                }
            } else if (requestId == Constant.ERRORTOKEN) {
                // The new token replaces Constant.token and is saved under "token" only when
                // non-empty; the comment list is reloaded in either case.
                String token = obj.optString("infos");
                if (!TextUtils.isEmpty(token)) {
                    Constant.token = token;
                    getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token", token).apply();
                }
                loadData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allevaluate);
        // Order matters: initViews finds the views that initListeners attaches to, and loadData
        // comes last so the list request starts once the views exist.
        initViews();
        initListeners();
        loadData();
    }

}
