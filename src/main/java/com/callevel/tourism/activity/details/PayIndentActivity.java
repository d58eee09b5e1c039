/*
 * Lists the ticket types of one event and lets the user pick a ticket and a quantity in a bottom
 * popup before moving on to the information form. onCreate reads the event id, title and image
 * from the intent, requests the ticket list (request 1000) and builds the popup. Tapping a row
 * passes its PayLvBean to showTicketPopup, which stores the ticket id, the whole-unit price and
 * the remaining votes in fields that the popup's click handlers read. The quantity lives both in
 * count and in countText, and closing the popup resets count to 1. Expired tokens are refreshed,
 * and the ticket list is then fetched again.
 */
package com.callevel.tourism.activity.details;

import android.text.TextUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.adapter.PayAdapter;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.PayLvBean;
import com.callevel.tourism.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 支付订单
 * */
public class PayIndentActivity extends BaseNetActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView priceText;
    private TextView remainingVotesText;
    private TextView minusText;
    private TextView plusText;
    private TextView countText;
    private TextView confirmText;
    /**
     * The quantity chosen in the popup starts at 1, and the dismiss listener puts it back to 1
     * each time the popup closes.
     */
    private int count=1;
    private int price;
    private int remainingVotes;
    private PopupWindow popupWindow;
    private LinearLayout closeLayout;
    private ImageView popupIcon;
    private View popupView;
    private View rootView;
    private int ticketId;
    private String imageUrl;

    private ImageView backIcon;
    private ImageView payIcon;
    private TextView titleText;
    private TextView payTitleText;
    private ListView ticketListView;
    private Gson gson;
    private List<PayLvBean> tickets;
    private PayAdapter ticketAdapter;
    private Adapter selectedAdapter;
    private Intent intent;
    private int eventId;


    @SuppressLint("SetTextI18n")
    private void showTicketPopup(PayLvBean ticket) {
        ticketId=ticket.getId();
        // Integer division turns cents into whole units, so 2500 cents gives 25. This whole-unit
        // value is later sent as "prices", while the popup shows the cents amount through
        // formatPrice.
        price=ticket.getPrice_cents()/100;
        remainingVotes=ticket.getRemaining_votes();

        // count was reset to 1 when the popup last closed, so each opening starts the quantity at
        // 1.
        countText.setText(count+"");
        priceText.setText("¥  "+ToastUtil.formatPrice(ticket.getPrice_cents()));
        remainingVotesText.setText("剩余票数："+remainingVotes);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM,0, 0);
        // The confirm button's colour only signals stock; the click handler makes the real check
        // on remainingVotes.
        if (remainingVotes>0) {
            confirmText.setBackgroundColor(Color.rgb(17, 180, 245));
        }else {
            confirmText.setBackgroundColor(Color.argb(255,172,172,172));
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews(){
        intent=getIntent();
        // In this screen "_id" is the event id, and it is forwarded to FillInformationActivity
        // under the same key.
        eventId=intent.getIntExtra("_id",0);
        imageUrl=intent.getStringExtra("imgurl");
        titleText = findViewById(R.id.tvTitle);
        titleText.setText("支付订单");
        backIcon = findViewById(R.id.ivBack);
        payIcon = findViewById(R.id.pay_icon);
        payTitleText = findViewById(R.id.pay_title);
        ticketListView =findViewById(R.id.pay_lv);
        gson=new Gson();
        Glide.with(this).load(intent.getStringExtra("imgurl")).placeholder(R.mipmap.hdpic).into(payIcon);
        payTitleText.setText(intent.getStringExtra("title"));
        ticketListView.setOnItemClickListener(this);
    }

    private void setListeners(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTickets() {
        sendRequest(HttpMethod.GET,
                "https://api.booking.example/v1/events/"+eventId+"/tickets",
                new String[]{"access_token","id"},
                new String[]{Constant.token,eventId+""},1000,null);
    }

    /**
     * This must run after initViews, because the popup image uses the imageUrl read there.
     */
    private void initPopup(){
        popupView = LayoutInflater.from(this).inflate(R.layout.pay_popuplayout, null);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_pay_indent, null);
        // The last argument makes the popup focusable, and the content fills the whole window.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting here covers both the close area and the confirm path, since both go
                // through dismiss().
                count=1;
            }
        });
        priceText=popupView.findViewById(R.id.popup_price);
        remainingVotesText=popupView.findViewById(R.id.popup_remainingVotes);
        minusText =popupView.findViewById(R.id.popup_jian);
        plusText=popupView.findViewById(R.id.popup_jia);
        countText=popupView.findViewById(R.id.popup_count);
        confirmText=popupView.findViewById(R.id.popup_Confirm_order);
        popupIcon=popupView.findViewById(R.id.popup_icon);
        closeLayout=popupView.findViewById(R.id.popup_closell);

        closeLayout.setOnClickListener(this);
        plusText.setOnClickListener(this);
        minusText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        Glide.with(context).load(imageUrl).placeholder(R.mipmap.hdpic).into(popupIcon);

    }

    @Override
    protected void onRequestFailure(String message, int requestId) {
        ToastUtil.showToast(this,"访问网络失败~");
    }

    @Override
    protected void onRequestSuccess(JSONObject result, int requestId, boolean isFromCache) {

        // Expired-token answers go to a token request whose request id is Constant.ERRORTOKEN,
        // which is handled in the switch below.
        if (result.optInt("code")==Constant.ERRORTOKEN){
            /*token过期*/
            sendRequest(HttpMethod.GET,
                    "https://api.booking.example/v1/wx/get_token",
                    new String[]{"person_id","password"},
                    new String[]{getSharedPreferences("tourism",MODE_PRIVATE).getInt("person_id",0)+"",
                            getSharedPreferences("tourism",MODE_PRIVATE).getString("pwd","")},Constant.ERRORTOKEN,null);
        }else {
            switch (requestId){
                case 1000:
                    // A TypeToken gives Gson the generic List<PayLvBean> type. A fresh adapter
                    // replaces any earlier one each time the list arrives.
                    tickets=gson.fromJson(result.optString("infos"),new com.google.gson.reflect.TypeToken<List<PayLvBean>>(){}.getType());
                    ticketAdapter=new PayAdapter(this,tickets);
                    ticketListView.setAdapter(ticketAdapter);
                    break;
                case Constant.ERRORTOKEN:
                    String token=result.optString("infos");
                    // An empty token leaves the list unloaded. Otherwise the new token is kept in
                    // Constant.token and saved, and then the ticket list is requested again.
                    if (!TextUtils.isEmpty(token)){
                        Constant.token=token;
                        getSharedPreferences("tourism",MODE_PRIVATE)
                                .edit().putString("token",token).apply();
                        loadTickets();
                    }
                    break;

            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_closell:
                popupWindow.dismiss();
                break;
            case R.id.popup_jian:
                // count is re-read from countText before each change, so the displayed text is the
                // working value. Text "1" stays 1 and shows a toast, while text "3" becomes 2.
                count=Integer.parseInt(countText.getText().toString().trim());
                if (count<=1){
                    ToastUtil.showToast(context,"不能再减了~");
                }else {
                    count--;
                }
                countText.setText(count+"");
                break;
            case R.id.popup_jia:
                count=Integer.parseInt(countText.getText().toString().trim());
               // The upper limit is remainingVotes. With 3 left, 3 stays 3 and shows a toast; with
               // 0 left, even 1 cannot grow.
               if (count>=remainingVotes){
                   ToastUtil.showToast(context,"不能再加了~");
               }else {
                   count++;
               }
                countText.setText(count+"");
                break;
            case R.id.popup_Confirm_order:
                if (ToastUtil.canClick()){
                    // The quantity is parsed from countText before popupWindow.dismiss() resets
                    // count to 1. The intent carries the event id, ticket id, quantity, whole-unit
                    // price, and the title and image that were passed in.
                    if (remainingVotes>0){
                        Intent intent=new Intent(this,FillInformationActivity.class);
                        intent.putExtra("_id",eventId);
                        intent.putExtra("ticket_id",ticketId);
                        intent.putExtra("e_t_total",Integer.parseInt(countText.getText().toString().trim()));
                        intent.putExtra("imgurl",this.intent.getStringExtra("imgurl"));
                        intent.putExtra("title",this.intent.getStringExtra("title"));
                        intent.putExtra("prices",price);
                        popupWindow.dismiss();
                        startActivity(intent);
                    }else {
                        ToastUtil.showToast(this,"所选活动票已售完");
                    }

                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_indent);
        initViews();
        setListeners();
        // The ticket request goes out before initPopup, but rows exist only once it answers and
        // sets the adapter, so the popup views are ready before any row can be tapped.
        loadTickets();
        initPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter at the clicked position and must be a
        // PayLvBean.
        selectedAdapter=parent.getAdapter();
        showTicketPopup((PayLvBean) selectedAdapter.getItem(position));
    }
}
