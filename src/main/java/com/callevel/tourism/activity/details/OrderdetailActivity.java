package com.callevel.tourism.activity.details;

import a.a.a.a.o.h;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.g_2;
import com.b.a.e;
import com.c.a.c.b.b_2.a_2;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.person.IndentActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.OrderDetailsBean;
import com.callevel.tourism.entity.SingleBean;
import com.callevel.tourism.util.ToastUtil;
import com.uuzuche.lib_zxing.activity.b_2;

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
    private e gson;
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
        intent=getIntent();
        eventId=intent.getIntExtra("event_id",0);
        bookingId=intent.getIntExtra("_id",0);

        gson=new e();
    }

    private void setListeners(){
        backIcon.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        lookOrderButton.setOnClickListener(this);

    }

    private void loadData() {
        sendRequest( a_2.GET,
                "https://api.booking.example/v1/events/"+eventId,
                new String[]{"access_token","id"},
                new String[]{Constant.token,eventId+""},1000,null);
        sendRequest( a_2.GET,
                "https://api.booking.example/v1/bookings/"+bookingId,
                new String[]{"access_token","id"},
                new String[]{Constant.token,bookingId+""},1001,null);

    }

    @Override
    protected void onRequestFailure(String message, int requestId) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRequestSuccess(JSONObject result, int requestId, boolean isFromCache) {
        if (result.optInt("code")==20401){
            /*token过期*/
           sendRequest(a_2.GET,
                   "https://api.booking.example/v1/wx/get_token",
                   new String[]{"person_id","password"},
                   new String[]{getSharedPreferences("tourism",MODE_PRIVATE).getInt("person_id",0)+"",
                           getSharedPreferences("tourism",MODE_PRIVATE).getString("pwd","")},20401,null);
        }else {
            switch (requestId){
                case 1000:
                    eventBean=gson.a(result.optString("infos"),SingleBean.class);
                    mapIntent=new Intent(this,MapActivity.class);
                    mapIntent.putExtra("latitude",eventBean.getLatitude());
                    mapIntent.putExtra("longitude",eventBean.getLongitude());
                    mapIntent.putExtra("destination",eventBean.getGeo_address());
                    g_2.a(this).a(eventBean.getEvent_posters().get(0).getAvatar().getUrl()+"").a(R.mipmap.hdpic).a(orderIcon);
                    orderTitleText.setText(eventBean.getName()+"");
                    dateText.setText( ToastUtil.formatTime(eventBean.getStart_time())+"-"+ToastUtil.formatTime(eventBean.getEnd_time()));
                    addressText.setText(eventBean.getAddress()+"");

                    break;
                case 1001:
                    orderBean=gson.a(result.optString("infos"),OrderDetailsBean.class);
                    phoneText.setText("手机号："+orderBean.getApplicant_telphone());
                    codeText.setText("验证码："+orderBean.getPay_serial_number());
                    Bitmap mBitmap = b_2.a(orderBean.getPay_serial_number(),400,400,null);
                    qrCodeImage.setImageBitmap(mBitmap);
                    break;
                case 20401:
                    String token=result.optString("infos");
                    if (!h.a(token)){
                        Constant.token=token;
                        getSharedPreferences("tourism",MODE_PRIVATE)
                                .edit().putString("token",token).apply();
                    }
                    loadData();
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
                if (ToastUtil.canClick()){
                    if (mapIntent!=null){
                        startActivity(mapIntent);
                    }
                }
                break;
            case R.id.order_lookorderbt:
                startActivity(new Intent(this,IndentActivity.class));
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
