/*
 * Shows one booking's details by fetching the event (request 1000) and the booking (request 1001),
 * whose ids arrive as intent extras. onCreate binds the views and reads those ids, then loadData
 * sends both GETs. onRequestSuccess routes each answer by request id to its own views, so the two
 * may return in either order. An answer whose code equals Constant.ERRORTOKEN starts a token
 * request with the stored person id and password, and a non-empty new token is saved before both
 * fetches are sent again. The map button only works after the event answer has built mapIntent.
 */
package com.callevel.tourism.activity.details;

import android.text.TextUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.person.IndentActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.OrderDetailsBean;
import com.callevel.tourism.entity.SingleBean;
import com.callevel.tourism.util.DateUtil;
import com.callevel.tourism.util.ToastUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONObject;

/**
 * 订单详情
 */

public class OrderdetailActivity extends BaseNetActivity implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView orderIcon;
    private TextView titleText;
    private TextView orderTitleText;
    private TextView dateText;
    private TextView addressText;
    private Button mapButton;
    private Intent intent;
    private int eventId;
    private Intent mapIntent;
    private Gson gson;
    private  SingleBean eventBean;
    private TextView phoneText;
    private TextView codeText;
    private OrderDetailsBean orderBean;

    private ImageView qrCodeImage;
    private Button lookOrderButton;
    private int bookingId;

    private void initViews(){
        titleText=findViewById(R.id.tvTitle);
        titleText.setText("订单详情");
        backIcon=findViewById(R.id.ivBack);
        orderIcon=findViewById(R.id.order_icon);
        qrCodeImage=findViewById(R.id.order_QRcode);
        orderTitleText=findViewById(R.id.order_titile);
        dateText=findViewById(R.id.order_date);
        addressText=findViewById(R.id.order_address);
        phoneText=findViewById(R.id.order_phone);
        codeText=findViewById(R.id.order_code);
        mapButton=findViewById(R.id.order_mapbt);
        lookOrderButton=findViewById(R.id.order_lookorderbt);
        // Here "_id" carries the booking id, not the event id; a missing extra gives 0, and the
        // booking request then uses id 0.
        intent=getIntent();
        eventId=intent.getIntExtra("event_id",0);
        bookingId=intent.getIntExtra("_id",0);

        gson=new Gson();
    }

    private void setListeners(){
        backIcon.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        lookOrderButton.setOnClickListener(this);

    }

    /**
     * Both requests pass the current Constant.token, and each id appears both in the path and as
     * the id query value. The codes 1000 and 1001 are what onRequestSuccess switches on.
     */
    private void loadData() {
        sendRequest( HttpMethod.GET,
                "https://api.booking.example/v1/events/"+eventId,
                new String[]{"access_token","id"},
                new String[]{Constant.token,eventId+""},1000,null);
        sendRequest( HttpMethod.GET,
                "https://api.booking.example/v1/bookings/"+bookingId,
                new String[]{"access_token","id"},
                new String[]{Constant.token,bookingId+""},1001,null);

    }

    /**
     * Failures are not reported, so the views keep their layout contents and mapIntent stays null.
     */
    @Override
    protected void onRequestFailure(String message, int requestId) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRequestSuccess(JSONObject result, int requestId, boolean isFromCache) {
        // The token check comes before the switch, so an expired-token answer to either fetch only
        // starts a refresh. That refresh is sent with Constant.ERRORTOKEN as its request id, which
        // the switch catches when it answers.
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
                    eventBean=gson.fromJson(result.optString("infos"),SingleBean.class);
                    // mapIntent is built only here, from this event's coordinates and geo address;
                    // until this answer arrives, a map click is ignored.
                    mapIntent=new Intent(this,MapActivity.class);
                    mapIntent.putExtra("latitude",eventBean.getLatitude());
                    mapIntent.putExtra("longitude",eventBean.getLongitude());
                    mapIntent.putExtra("destination",eventBean.getGeo_address());
                    // Only the first poster is loaded; with an empty poster list nothing is loaded
                    // and the layout's image stays.
                    if (!eventBean.getEvent_posters().isEmpty()) {
                        Glide.with(this).load(eventBean.getEvent_posters().get(0).getAvatar().getUrl()+"").placeholder(R.mipmap.hdpic).into(orderIcon);
                    }
                    orderTitleText.setText(eventBean.getName()+"");
                    dateText.setText( DateUtil.formatTime(eventBean.getStart_time())+"-"+DateUtil.formatTime(eventBean.getEnd_time()));
                    addressText.setText(eventBean.getAddress()+"");

                    break;
                case 1001:
                    orderBean=gson.fromJson(result.optString("infos"),OrderDetailsBean.class);
                    phoneText.setText("手机号："+orderBean.getApplicant_telphone());
                    codeText.setText("验证码："+orderBean.getPay_serial_number());
                    // The QR code encodes the same pay serial number shown as the verification
                    // code, drawn as a 400 by 400 bitmap with null passed as the logo.
                    Bitmap qrCodeBitmap = CodeUtils.createImage(orderBean.getPay_serial_number(),400,400,null);
                    qrCodeImage.setImageBitmap(qrCodeBitmap);
                    break;
                case Constant.ERRORTOKEN:
                    String token=result.optString("infos");
                    // An empty token ends the flow without any message. A non-empty one replaces
                    // Constant.token, is saved under "token" in the tourism preferences, and
                    // loadData then re-sends both fetches, including one that may already have
                    // succeeded.
                    if (!TextUtils.isEmpty(token)){
                        Constant.token=token;
                        getSharedPreferences("tourism",MODE_PRIVATE)
                                .edit().putString("token",token).apply();
                        loadData();
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.order_mapbt:
                // ToastUtil.canClick gates repeated taps, and the null check covers the time
                // before the event answer arrives.
                if (ToastUtil.canClick()){
                    if (mapIntent!=null){
                        startActivity(mapIntent);
                    }
                }
                break;
            case R.id.order_lookorderbt:
                startActivity(new Intent(this,IndentActivity.class));
                // Finishing after starting IndentActivity removes this screen from the back stack.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        initViews();
        setListeners();
        loadData();
    }
}
