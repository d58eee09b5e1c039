/*
 * Shows one event's detail page and lets the user collect it, wish for it, sign up, open a map or
 * share it to WeChat. onCreate binds the views, click listeners and share popup. Every onResume
 * calls requestEventData, which asks for the event and, when logged in, its collect and wish
 * state. Every reply arrives in onRequestSuccess under the numeric request id it was sent with,
 * and that id picks the branch. A reply whose code is Constant.ERRORTOKEN instead fetches a fresh
 * token, whose reply stores it and repeats requestEventData.
 */
package com.callevel.tourism.activity.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.SingleBean;
import com.callevel.tourism.entity.WishRefreshEvent;
import com.callevel.tourism.entity.WxShareEvent;
import com.callevel.tourism.fragment.HomeFragment;
import com.callevel.tourism.util.DateUtil;
import com.callevel.tourism.util.ToastUtil;
import com.callevel.tourism.view.Banner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the page's own views and the share popup's views, telling them apart by
 * view id, so new clickable views need a matching case there.
 */
public class DetailsActivity extends BaseNetActivity implements View.OnClickListener {
    //活动id
    private int eventId;

    //图片
    private ImageView backImageView;
    private ImageView moreImageView;
    private ImageView iconImageView;
    private ImageView organizerImageView;
    private ImageView collectImageView;
    private ImageView wishImageView;

    private Banner banner;//轮播图View
    /**
     * Poster URLs for the banner, rebuilt on every detail reply (request 1000) and handed to the
     * banner by handler message 1.
     */
    private List<String> imageUrls;

    private ScrollView scrollView;

    //文字
    private TextView titleTv;
    private TextView browseTv;
    private TextView collectCountTv;
    private TextView shareCountTv;
    private TextView dateTv;
    private TextView addressTv;
    private TextView priceTv;
    private TextView commentNameTv;
    private TextView bodyTv;
    private TextView dateAndTitleTv;
    private TextView organizerNameTv;
    private TextView organizerLevelTv;

    //按钮
    private Button allCommentsButton;
    private Button consultButton;

    //其他控件
    private LinearLayout backHomeLayout;
    private LinearLayout collectLayout;
    private LinearLayout wishLayout;
    private LinearLayout signUpLayout;
    private RelativeLayout mapLayout;
    private RelativeLayout priceLayout;

    private WebView descriptionWebView;

    //定义一个eventBean来保存获取到的对象，以供传递给其他Activity
    private SingleBean eventBean;

    /**
     * Used only to turn the "infos" field of the detail reply into a SingleBean.
     */
    private Gson gson;

    //创建代表json对象的JSONObject
    private JSONObject jsonResult;

    /**
     * Rebuilt on each tap of the all-comments button and given the event id under "_id".
     */
    private Intent allCommentsIntent;       //全部评论的Intent
    /**
     * Taken from the server in bindEventData, then moved up or down by one locally after each
     * collect or uncollect reply, without asking the server again.
     */
    private int collectionCount;            //收藏数
    /**
     * Read from the "wish_type" extra, with -1 when absent; any other value makes wish changes
     * post a WishRefreshEvent carrying it.
     */
    private int wishType;

    /**
     * Stays null until the first detail reply builds it, which is why the sign-up and price clicks
     * check it before starting it.
     */
    private Intent payIntent;               //报名或者支付的Intent
    /**
     * Built alongside payIntent from the event's latitude, longitude and address; null until the
     * detail reply arrives.
     */
    private Intent mapIntent;               //地图的Intent
    /**
     * Filled by bindEventData and checked against the current time before opening the pay screen.
     */
    private String endTime;                 //结束时间


    /**
     * Used as the description of WeChat shares, so it is null if a share happens before the
     * details load.
     */
    private String eventName;

    /**
     * Built once in initSharePopup and shown or dismissed by the more button and the popup's own
     * buttons.
     */
    private PopupWindow sharePopup;
    private View sharePopupView;
    /**
     * Passed as the parent view when the share popup is shown at the bottom.
     */
    private View rootView;
    private LinearLayout shareWxLayout;
    private LinearLayout shareWxMomentsLayout;
    private LinearLayout shareQqLayout;
    private LinearLayout shareQzoneLayout;
    private LinearLayout shareWeiboLayout;
    private LinearLayout shareCloseLayout2;
    private LinearLayout shareCloseLayout;

    //读取后台的Boolean值：
    //  true：已经收藏；false：没有收藏
    private boolean isCollected = false;
    /**
     * Set by the wish check (1002) and by wish replies (1005, 1006); onClick reads it to choose
     * between wishing and unwishing.
     */
    private boolean isWished = false;


    /**
     * Holds the last message taken from handler to start the banner.
     */
    private Message message;

    /**
     * 用handler更新UI数据
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    //更新轮播图数据，开启轮播
                    banner.setImages(imageUrls);
                    banner.start();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void bindEventData(SingleBean eventBean) {

        titleTv.setText("" + eventBean.getName());

        eventName = eventBean.getName();

        // The view, collect and share counts are shown with fixed Chinese labels in front of the
        // server numbers.
        browseTv.setText("浏览：" + eventBean.getView_count());
        collectionCount = eventBean.getCollection_count();
        collectCountTv.setText("收藏：" + collectionCount);
        shareCountTv.setText("分享" + eventBean.getShare_count());
        // Shows "start-end", each side formatted by DateUtil.formatDate.
        dateTv.setText(DateUtil.formatDate(eventBean.getStart_time()) + "-" + DateUtil.formatDate(eventBean.getEnd_time()));

        endTime = eventBean.getEnd_time();

        addressTv.setText("" + eventBean.getGeo_address());
        // The price shows only the first ticket, formatted from its cents value by
        // ToastUtil.formatPrice; with no tickets the price text is left as it was.
        if (!eventBean.getFee_event_tickets().isEmpty()) {
            priceTv.setText("¥ " + ToastUtil.formatPrice(eventBean.getFee_event_tickets().get(0).getPrice_cents()));
        }

        //首条评论---用户
        if (eventBean.getFirst_comment() != null) {
            // A first comment may have no author, so the name and avatar fall back to empty text
            // and the placeholder image.
            if (eventBean.getFirst_comment().getPerson() != null) {
                commentNameTv.setText("" + eventBean.getFirst_comment().getPerson().getNick_name());
                Glide.with(this)
                        .load(eventBean.getFirst_comment().getPerson().getAvatar().getUrl())
                        .dontAnimate()
                        .placeholder(R.mipmap.t_pic)
                        .into(iconImageView);
            } else {
                // Loads the placeholder as the image itself so no earlier avatar stays in the
                // view.
                commentNameTv.setText("");
                Glide.with(this)
                        .load(R.mipmap.t_pic)
                        .dontAnimate()
                        .placeholder(R.mipmap.t_pic)
                        .into(iconImageView);
            }
            bodyTv.setText("" + eventBean.getFirst_comment().getBody());
            // The comment line joins the comment's formatted creation date with the event name.
            dateAndTitleTv.setText(DateUtil.formatDate(eventBean.getFirst_comment().getCreated_at()) + "    活动:" + eventBean.getName());
        } else {
            // With no first comment at all, the name and date line are cleared and the avatar
            // shows the placeholder.
            commentNameTv.setText("");
            Glide.with(this)
                    .load(R.mipmap.t_pic)
                    .dontAnimate()
                    .placeholder(R.mipmap.t_pic)
                    .into(iconImageView);
            dateAndTitleTv.setText("");
        }

        //webView加载html文本
        descriptionWebView.loadDataWithBaseURL(null, ToastUtil.formatHtml(eventBean.getDescription()), "text/html",
                "utf-8", null);

        //所属达人
        if (eventBean.getPerson() == null) {
            // INVISIBLE rather than GONE, so the organizer row keeps its space in the layout when
            // there is no organizer.
            organizerImageView.setVisibility(View.INVISIBLE);
            organizerNameTv.setVisibility(View.INVISIBLE);
            organizerLevelTv.setVisibility(View.INVISIBLE);
        } else {
            // The organizer's avatar, nickname and details fill the row when the event has an
            // organizer.
            Glide.with(this)
                    .load(eventBean.getPerson().getAvatar().getUrl())
                    .dontAnimate()
                    .placeholder(R.mipmap.t_pic)
                    .into(organizerImageView);
            organizerNameTv.setText("" + eventBean.getPerson().getNick_name());
            organizerLevelTv.setText("" + eventBean.getPerson().getDetails());
        }
    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        //检查到Token丢失，重新获取Token
        if (!Constant.isLogin && getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0) != 0
                && !getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "").isEmpty()) {

            // Runs only when the in-memory login flag is false but a non-zero person_id and a
            // non-empty stored password are saved; its reply goes to the Constant.ERRORTOKEN
            // branch, which stores the token and reloads the page.
            sendRequest(HttpMethod.GET, "https://api.tourism.example/v1/wx/get_token", new String[]{"person_id", "password"},
                    new String[]{getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0) + "",
                            getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        }

        // setContentView must already have run, or these lookups return null.
        backImageView = (ImageView) findViewById(R.id.details_backiv);
        moreImageView = (ImageView) findViewById(R.id.details_moreiv);
        iconImageView = (ImageView) findViewById(R.id.details_icon);
        organizerImageView = (ImageView) findViewById(R.id.details_dashiicon);
        collectImageView = (ImageView) findViewById(R.id.details_collevtiv);
        wishImageView = (ImageView) findViewById(R.id.details_wishiv);

        //轮播图
        banner = (Banner) findViewById(R.id.details_viewPager);

        scrollView = (ScrollView) findViewById(R.id.derails_scrollView);

        titleTv = (TextView) findViewById(R.id.details_title);
        browseTv = (TextView) findViewById(R.id.details_browse);
        collectCountTv = (TextView) findViewById(R.id.details_collevttv);
        shareCountTv = (TextView) findViewById(R.id.details_sharetv);
        //日期
        dateTv = (TextView) findViewById(R.id.details_sedate);
        //地址
        addressTv = (TextView) findViewById(R.id.details_address);
        //价格
        priceTv = (TextView) findViewById(R.id.details_price);
        //评论姓名
        commentNameTv = (TextView) findViewById(R.id.details_name);
        //日期跟评论名称
        dateAndTitleTv = (TextView) findViewById(R.id.details_dateandtitle);
        //所属达人名
        organizerNameTv = (TextView) findViewById(R.id.details_dashiname);
        organizerLevelTv = (TextView) findViewById(R.id.dashijibie);

        //活动简介
        descriptionWebView = (WebView) findViewById(R.id.details_webView);


        //按钮
        allCommentsButton = (Button) findViewById(R.id.details_allbt);
        consultButton = (Button) findViewById(R.id.details_consult);


        //其他控件
        backHomeLayout = (LinearLayout) findViewById(R.id.details_backhomell);
        collectLayout = (LinearLayout) findViewById(R.id.details_collevtll);
        wishLayout = (LinearLayout) findViewById(R.id.details_wishll);
        signUpLayout = (LinearLayout) findViewById(R.id.details_baomingll);
        //地址栏的点击
        mapLayout = (RelativeLayout) findViewById(R.id.details_maprl);
        //价格栏的点击
        priceLayout = (RelativeLayout) findViewById(R.id.details_pricerl);

        //最后一条评论主体
        bodyTv = (TextView) findViewById(R.id.details_body);

        // A missing "_id" extra gives 0, which is then used in every request URL.
        eventId = getIntent().getIntExtra("_id", 0);
        // -1 here turns off the WishRefreshEvent posts in the wish replies.
        wishType = getIntent().getIntExtra("wish_type", -1);

        // Created here, before any request, because onRequestSuccess needs it for the detail
        // reply.
        gson = new Gson();

        //设置轮播图类型
        banner.setBannerStyle(2);
        //设置加载器（用于加载图片）
        banner.setImageLoader(new HomeFragment.BannerImageLoader());
        //设置轮播的动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置启用自动轮播
        banner.setAutoPlay(true);
        //设置轮播图的时间间隔
        banner.setDelayTime(4000);
        //设置轮播图标题的位置
        banner.setIndicatorGravity(6);
    }


    /**
     * Shares a web page link that ends with eventId and carries eventName as its description;
     * scene picks a chat (WXSceneSession) or the timeline (WXSceneTimeline), and Constant.api
     * sends the request.
     */
    private void shareToWeChat(int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The shared link depends only on eventId, so it works even before the details have
        // loaded.
        webpageObject.webpageUrl = "http://share.tourism.example/event/" + eventId + ".html";
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.description = eventName;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        Constant.api.sendReq(req);
    }


    /**
     * 请求活动详情数据，已登录时再查询是否收藏过和许过愿
     */
    private void requestEventData() {
        //用Get请求网络，获得活动的详情数据
        sendRequest(HttpMethod.GET, "https://api.tourism.example/v1/events/" + eventId, new String[]{"access_token", "id"},
                new String[]{Constant.token, eventId + ""}, 1000, null);

        // Collect and wish state are asked for only when the stored "isLogin" flag is set;
        // otherwise the icons keep whatever they showed before.
        if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isLogin", false)) {
            //再调用读收藏和是否许愿的链接
            sendRequest(HttpMethod.GET, "https://api.tourism.example/v1/events/" + eventId + "/check_user_event_collection", new String[]{"access_token", "id"},
                    new String[]{Constant.token, eventId + ""}, 1001, null);
            // Its reply comes back under id 1002 and sets isWished and the wish icon.
            sendRequest(HttpMethod.GET, "https://api.tourism.example/v1/events/" + eventId + "/check_user_event_wish", new String[]{"access_token", "id"},
                    new String[]{Constant.token, eventId + ""}, 1002, null);
        }
    }

    /**
     * 初始化分享的data数据和UI
     */
    private void initSharePopup() {

        //初始化
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.share_popuplayout, null);
        // Inflated separately and used only as the parent argument when the popup is shown.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_details, null);
        // Fills the whole screen and is focusable, the last constructor argument.
        sharePopup = new PopupWindow(sharePopupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        //绘制PopupWindow视图
        sharePopup.setContentView(sharePopupView);

        //关联id
        shareWxLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_wx);
        // Each share option is a LinearLayout in the popup layout; their ids are the cases handled
        // in onClick.
        shareWxMomentsLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_wxpyq);
        shareQqLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_qq);
        shareQzoneLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_qqkj);
        shareWeiboLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_weibo);
        shareCloseLayout2 = (LinearLayout) sharePopupView.findViewById(R.id.share_closell2);
        shareCloseLayout = (LinearLayout) sharePopupView.findViewById(R.id.share_closell);

        //设置监听器
        shareWxLayout.setOnClickListener(this);
        // All popup buttons point to this activity, so onClick handles share actions next to page
        // actions.
        shareCloseLayout.setOnClickListener(this);
        shareCloseLayout2.setOnClickListener(this);
        shareQqLayout.setOnClickListener(this);
        shareQzoneLayout.setOnClickListener(this);
        shareWeiboLayout.setOnClickListener(this);
        shareWxMomentsLayout.setOnClickListener(this);
    }

    /**
     * Wires every tappable view on the page to onClick; it must run after initViews, because
     * before that the fields are null.
     */
    private void bindClickListeners() {
        backImageView.setOnClickListener(this);             //返回
        moreImageView.setOnClickListener(this);             //更多
        allCommentsButton.setOnClickListener(this);         //全部评论
        consultButton.setOnClickListener(this);             //咨询
        backHomeLayout.setOnClickListener(this);            //回到首页
        collectLayout.setOnClickListener(this);             //收藏
        wishLayout.setOnClickListener(this);                //许愿
        signUpLayout.setOnClickListener(this);              //报名
        mapLayout.setOnClickListener(this);                 //地址
        priceLayout.setOnClickListener(this);               //价格
    }

    @Override
    protected void onRequestFailure(String failureInfo, int requestId) {
        ToastUtil.showToast(this, "访问网络失败~");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRequestSuccess(JSONObject response, int requestId, boolean fromMemory) {

        //Token失效，重新获取Token
        if (response.optInt("code") == Constant.ERRORTOKEN) {
            // A token error on any request is handled before the switch, and the early return
            // means that reply's own branch never runs.
            sendRequest(HttpMethod.GET, "https://api.tourism.example/v1/wx/get_token", new String[]{"person_id", "password"},
                    new String[]{getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0) + "",
                            getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
            return;
        }

        // Each request id is handled only here; an unknown id falls to default and is ignored.
        switch (requestId) {
            case 1000: {
                // The event object is nested as a string under "infos" and parsed with Gson.
                eventBean = gson.fromJson(response.optString("infos"), SingleBean.class);

                // The views are filled first, so eventName and endTime are set before the intents
                // below are built.
                bindEventData(eventBean);

                //放入轮播图所需的ImageUrls集合中
                imageUrls = new ArrayList<>();
                // One URL per poster, in server order, taken from each poster's avatar.
                for (int i = 0; i < eventBean.getEvent_posters().size(); i++) {
                    imageUrls.add(eventBean.getEvent_posters().get(i).getAvatar().getUrl());
                }

                //更新轮播图数据，开启轮播
                message = handler.obtainMessage();
                // Banner loading goes through handler message 1 rather than being done here.
                message.what = 1;
                handler.sendMessage(message);

                //初始化区别于其他界面的Intent对象
                payIntent = new Intent(this, PayIndentActivity.class);
                // The pay screen gets the event id, the first poster's URL (when there is one) and
                // the title.
                payIntent.putExtra("_id", eventId);
                // With no posters the "imgurl" extra is simply not put.
                if (!eventBean.getEvent_posters().isEmpty()) {
                    payIntent.putExtra("imgurl", eventBean.getEvent_posters().get(0).getAvatar().getUrl());
                }
                payIntent.putExtra("title", eventBean.getName() + "");
                // The map screen gets the raw coordinates and the address text as its destination.
                mapIntent = new Intent(this, MapActivity.class);
                mapIntent.putExtra("latitude", eventBean.getLatitude());
                mapIntent.putExtra("longitude", eventBean.getLongitude());
                mapIntent.putExtra("destination", eventBean.getGeo_address());
            }
            break;

            //在创建页面后先刷一次收藏
            case 1001:
                try {
                    // The reply is turned back into text and parsed again into jsonResult; a parse
                    // error only prints the stack trace and leaves isCollected as it was.
                    jsonResult = new JSONObject(String.valueOf(response));
                    // The state counts as collected only when "infos" equals the string "true".
                    if (jsonResult.get("infos").equals("true")) {
                        isCollected = true;
                    } else {
                        isCollected = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The icon is always redrawn from isCollected, even if parsing failed.
                if (isCollected) {
                    Glide.with(this)
                            .load(R.mipmap.shoucang)
                            .placeholder(R.mipmap.shoucang)
                            .into(collectImageView);
                } else {
                    Glide.with(this)
                            .load(R.mipmap.sc)
                            .placeholder(R.mipmap.sc)
                            .into(collectImageView);
                }
                // jsonResult is only scratch space for this reply and is cleared afterwards.
                jsonResult = null;
                break;

            //在创建页面后先刷一次是否许愿
            case 1002:
                try {
                    // Same parsing as the collect check, but here the icon update sits inside the
                    // try, so a parse error also skips redrawing the icon.
                    jsonResult = new JSONObject(String.valueOf(response));
                    if (jsonResult.get("infos").equals("true")) {
                        isWished = true;
                    } else {
                        isWished = false;
                    }
                    if (isWished) {
                        Glide.with(this)
                                .load(R.mipmap.xyd)
                                .placeholder(R.mipmap.xyd)
                                .into(wishImageView);
                    } else {
                        Glide.with(this)
                                .load(R.mipmap.xinyuan)
                                .placeholder(R.mipmap.xinyuan)
                                .into(wishImageView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonResult = null;
                break;

            //取消收藏成功
            case 1003: {
                // The uncollect succeeded: the flag is cleared, the icon is swapped, and the count
                // drops by one locally (12 shows as 11) until the next detail reply.
                isCollected = false;
                Glide.with(this)
                        .load(R.mipmap.sc)
                        .placeholder(R.mipmap.sc)
                        .into(collectImageView);
                collectionCount--;
                collectCountTv.setText("收藏：" + collectionCount);
            }
            break;

            //收藏成功
            case 1004: {
                // The collect succeeded: the flag is set and the count rises by one locally, e.g.
                // 11 to 12.
                isCollected = true;
                Glide.with(this)
                        .load(R.mipmap.shoucang)
                        .placeholder(R.mipmap.shoucang)
                        .into(collectImageView);
                collectionCount++;
                collectCountTv.setText("收藏：" + collectionCount);
            }
            break;

            //取消心愿
            case 1005: {
                // The wish was removed; the icon goes back to the empty image.
                isWished = false;
                Glide.with(this)
                        .load(R.mipmap.xinyuan)
                        .placeholder(R.mipmap.xinyuan)
                        .into(wishImageView);

                // The refresh event is posted only when a wish_type extra was given.
                if (wishType != -1) {
                    EventBus.getDefault().post(new WishRefreshEvent(true, wishType));
                }
            }
            break;

            //许愿成功
            case 1006: {
                // The wish was made; same event post rule as the unwish reply above.
                isWished = true;
                Glide.with(this)
                        .load(R.mipmap.xyd)
                        .placeholder(R.mipmap.xyd)
                        .into(wishImageView);

                if (wishType != -1) {
                    EventBus.getDefault().post(new WishRefreshEvent(true, wishType));
                }
            }
            break;

            //分享
            case 1008: {
                // Shows the success toast only for a code of 200 or 201; any other code is ignored
                // without a message.
                int codeShare = response.optInt("code");
                if (codeShare == 200 || codeShare == 201) {
                    ToastUtil.showToast(this, "分享成功");
                }
            }
            break;
            //从后台重新获取Token的返回
            case Constant.ERRORTOKEN:
                // The new token comes as a string under "infos"; an empty value leaves everything
                // unchanged.
                String tokenNow = response.optString("infos");
                if (!TextUtils.isEmpty(tokenNow)) {
                    // The token goes into the shared Constant fields and into preferences, and
                    // then the page is reloaded with it.
                    Constant.token = tokenNow;
                    Constant.isLogin = true;
                    getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("token", tokenNow).apply();
                    //重新获取Token后再刷一次页面
                    requestEventData();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {

        // Ids from the page layout and the share popup are handled in this one switch.
        switch (v.getId()) {
            //全部评论点击事件
            case R.id.details_allbt:
                // The comments screen gets only the event id.
                allCommentsIntent = new Intent(this, AllevaluateActivity.class);
                allCommentsIntent.putExtra("_id", eventId);
                startActivity(allCommentsIntent);
                break;
            //返回按钮的点击事件
            case R.id.details_backiv:
                finish();
                break;
            //回到首页
            case R.id.details_backhomell:
                // Closes every activity tracked by the application before starting the home
                // screen.
                Tourism_Application.getInstance().finishAllActivities();
                startActivity(new Intent(this, HomeActivity.class));
                break;

            //更多的点击事件
            case R.id.details_moreiv:
                //调分享
                sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                // Shows the popup built in initSharePopup; it must have been created in onCreate
                // first.
                break;
            //分享按钮的点击事件
            case R.id.share_closell://取消
                // Both close buttons only dismiss the popup.
                sharePopup.dismiss();
                break;
            case R.id.share_wx:
                // Sends the share request to a WeChat chat; a share record is only made later,
                // when a WxShareEvent with id -1 arrives.
                shareToWeChat(SendMessageToWX.Req.WXSceneSession);     //微信分享
                sharePopup.dismiss();
                break;
            case R.id.share_wxpyq:
                shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);    //微信朋友圈分享
                sharePopup.dismiss();
                break;
            case R.id.share_qq:
                // These three options only show a toast and close the popup.
                ToastUtil.showToast(this, "qq分享");
                sharePopup.dismiss();
                break;
            case R.id.share_qqkj:
                ToastUtil.showToast(this, "qq空间分享");
                sharePopup.dismiss();
                break;
            case R.id.share_weibo:
                ToastUtil.showToast(this, "微博分享");
                sharePopup.dismiss();
                break;
            case R.id.share_closell2:
                sharePopup.dismiss();
                break;

            //收藏的点击事件
            case R.id.details_collevtll:
                // Collect needs the stored login flag; without it the login screen opens instead.
                if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isLogin", false)) {
                    if (isCollected) {
                        //点击的时候为收藏状态，则请求取消收藏
                        if (ToastUtil.canClick()) {
                            // Sent only when ToastUtil.canClick allows it, so fast repeated taps
                            // get a toast and no request; the reply (1003) flips isCollected.
                            sendRequest(HttpMethod.PUT, "https://api.tourism.example/v1/events/" + eventId + "/uncollection_event", new String[]{"access_token", "id"},
                                    new String[]{Constant.token, eventId + ""}, 1003, null);
                        } else {
                            ToastUtil.showToast(this, "点击太过频繁~");
                        }
                    } else {
                        //没收藏的状态下，请求收藏
                        if (ToastUtil.canClick()) {
                            // The collect request replies under 1004, which sets isCollected and
                            // raises the count.
                            sendRequest(HttpMethod.PUT, "https://api.tourism.example/v1/events/" + eventId + "/collection_event", new String[]{"access_token", "id"},
                                    new String[]{Constant.token, eventId + ""}, 1004, null);
                        } else {
                            ToastUtil.showToast(this, "点击太过频繁~");
                        }
                    }
                } else {
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;

            //许愿的点击事件
            case R.id.details_wishll:
                //许愿
                if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isLogin", false)) {
                    if (isWished) {
                        //点击的时候为许愿状态，则请求取消许愿
                        if (ToastUtil.canClick()) {
                            // Unwish replies under 1005 and wish under 1006, with the same click
                            // limit as collecting.
                            sendRequest(HttpMethod.PUT, "https://api.tourism.example/v1/events/" + eventId + "/unwish_event", new String[]{"access_token", "id"},
                                    new String[]{Constant.token, eventId + ""}, 1005, null);
                        } else {
                            ToastUtil.showToast(this, "点击太过频繁~");
                        }
                    } else {
                        //没许愿的状态下，请求许愿
                        if (ToastUtil.canClick()) {
                            sendRequest(HttpMethod.PUT, "https://api.tourism.example/v1/events/" + eventId + "/wish_event", new String[]{"access_token", "id"},
                                    new String[]{Constant.token, eventId + ""}, 1006, null);
                        } else {
                            ToastUtil.showToast(this, "点击太过频繁~");
                        }
                    }
                } else {
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;

            //报名的点击事件
            case R.id.details_baomingll:
                //跳转到报名界面
                if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isLogin", false)) {
                    // When canClick refuses, this branch does nothing at all, with no toast.
                    if (ToastUtil.canClick()) {

                        //当前日期超过活动结束日期的时候无法支付
                        if (!ToastUtil.isExpired(endTime, System.currentTimeMillis())) {
                            // The page may still be loading, so payIntent is checked for null
                            // before starting it.
                            if (payIntent != null) {
                                startActivity(payIntent);
                            } else {
                                ToastUtil.showToast(context, "还在获取数据中~~~");
                            }
                        } else {
                            ToastUtil.showToast(this, "当前活动已过期~");
                        }

                    }
                } else {
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;

            //价格栏的点击事件
            case R.id.details_pricerl:
                //跳转到购买/报名界面
                if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isLogin", false)) {
                    if (ToastUtil.canClick()) {

                        //当前日期超过活动结束日期的时候无法支付
                        if (!ToastUtil.isExpired(endTime, System.currentTimeMillis())) {
                            // The price row follows the same login, click-limit, expiry and
                            // loading checks as the sign-up button.
                            if (payIntent != null) {
                                startActivity(payIntent);
                            } else {
                                ToastUtil.showToast(context, "还在获取数据中~~~");
                            }
                        } else {
                            ToastUtil.showToast(this, "当前活动已过期~");
                        }
                    }
                } else {
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;

            //地址栏的点击事件
            case R.id.details_maprl:
                //跳转到地图
                if (mapIntent != null) {
                    // Opens only once the detail reply has built mapIntent.
                    startActivity(mapIntent);
                } else {
                    ToastUtil.showToast(context, "还在获取数据中~~~");
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loading waits for onResume, so views, listeners and the popup all exist before any reply
        // can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Registered before any request, so a WxShareEvent can reach onEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        initViews();
        bindClickListeners();

        // Built after bindClickListeners; the more button needs sharePopup to exist before it is
        // tapped.
        initSharePopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops share events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);

        // The WebView is hidden, emptied and destroyed when the page closes.
        if (descriptionWebView != null) {
            descriptionWebView.setVisibility(View.GONE);
            descriptionWebView.removeAllViews();
            descriptionWebView.destroy();
        }

        // Clears pending messages, so a queued banner start does not run after destroy.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * WxShareEvent事件传递
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxShareEvent event) {
        // Only an event with id -1 records the share for this event (request 1008); other ids are
        // ignored.
        if (event.getId() == -1) {
            sendRequest(HttpMethod.PUT, "https://api.tourism.example/v1/events/" + eventId + "/record_person_share_event",
                    new String[]{"access_token", "id"}, new String[]{Constant.token, eventId + ""
                    }, 1008, null);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads details and collect or wish state on every resume, so returning from login or
        // payment shows current data.
        requestEventData();
    }
}
