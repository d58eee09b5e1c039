/*
 * Shows a pending booking with a countdown until it expires and starts payment through the WeChat
 * Open SDK. onCreate binds the views and starts a one-second Timer, then bindData reads the
 * booking id, remaining seconds, quantity, price and contact details from the intent. The
 * TimerTask runs on the Timer's thread, updates the hours, minutes and seconds fields, and posts
 * messages to handler, which writes the labels or, once time runs out, disables the pay button. A
 * pay click POSTs to the booking's pay endpoint, and the answer becomes a PayReq sent through
 * Constant.api. When the screen resumes with Constant.isWxPay set, it opens the order details and
 * closes.
 */
package com.callevel.tourism.activity.details;

import android.text.TextUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxPayBean;
import com.callevel.tourism.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**订单支付*/
public class PayOrderActivity extends BaseNetActivity implements View.OnClickListener {

    private Intent intent;
    private int hours=0;
    private int minutes=0;
    private int seconds=0;
    private int count;
    private String title;
    private String imageUrl;
    private ImageView backIcon;
    private ImageView wechatCheckImage;
    private ImageView alipayCheckImage;
    private TextView titleText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView ticketTitleText;
    private TextView countText;
    private TextView priceText;
    private ImageView iconImage;
    private int prices;
    private Button payButton;
    /**
     * Seconds left before the order expires, taken from the "remTime" extra and decremented once
     * per timer tick.
     */
    private int remainingSeconds;
    private boolean isAlipay;
    /**
     * Booking id from the "_id" extra; it is used in the pay request and passed on as "_id" to
     * OrderdetailActivity.
     */
    private int bookingId=0;
    private TextView nameText;
    private TextView phoneText;
    private TextView emailText;
    private String name;
    private String phone;
    private String email;
    private Gson gson;
    private WxPayBean payBean;

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){

                hourText.setText(hours+"");
                minuteText.setText(minutes+"");
                secondText.setText(seconds+"");
            }

            if(msg.arg1==2) {
               payButton.setText("订单已失效，请退出重新下单");
               payButton.setEnabled(false);
            }
        }
    };
   /**
    * Cancelled on expiry and in onDestroy; a cancelled Timer cannot schedule tasks again.
    */
   private Timer timer;
   private Message mMessage;

   private void initViews(){
       titleText=findViewById(R.id.tvTitle);
       titleText.setText("订单支付");
       backIcon =findViewById(R.id.ivBack);
       hourText=findViewById(R.id.payo_hour);
       minuteText=findViewById(R.id.payo_minute);
       secondText=findViewById(R.id.payo_ss);
       ticketTitleText =findViewById(R.id.payo_title);
       countText=findViewById(R.id.payo_count);
       priceText=findViewById(R.id.payo_price);
       nameText=findViewById(R.id.payo_nametv);
       phoneText=findViewById(R.id.payo_phonetv);
       emailText=findViewById(R.id.payo_emailtv);
       iconImage=findViewById(R.id.payo_icon);
       wechatCheckImage=findViewById(R.id.payo_wximg);
       alipayCheckImage=findViewById(R.id.payo_zfbimg);
       payButton=findViewById(R.id.payo_paybt);
       intent=getIntent();
       isAlipay=false;
       timer=new Timer();
       // The first tick comes one second later, after onCreate has run bindData, so
       // remainingSeconds already holds the extra's value.
       timer.schedule(countdownTask,1000,1000);
        gson=new Gson();
    }

    @SuppressLint("SetTextI18n")
    private void bindData(){
         imageUrl=intent.getStringExtra("imgurl");
         title=intent.getStringExtra("title");
         prices=intent.getIntExtra("prices",0);
         remainingSeconds=intent.getIntExtra("remTime",0);
         bookingId=intent.getIntExtra("_id",0);
         count=intent.getIntExtra("e_t_total",0);
         name=intent.getStringExtra("name");
         phone=intent.getStringExtra("phone");
         email=intent.getStringExtra("email");

        Glide.with(this).load(imageUrl).placeholder(R.mipmap.hdpic).into(iconImage);
        ticketTitleText.setText(title);
        countText.setText(count+"张");
        priceText.setText("¥ "+prices);
        nameText.setText(name);
        phoneText.setText(phone);
        emailText.setText(email);

        // isAlipay was just set to false in initViews, so the first check mark always goes on the
        // WeChat option.
        if (isAlipay){
            Glide.with(this).load(R.mipmap.check).placeholder(R.mipmap.check).into(alipayCheckImage);
            Glide.with(this).load(R.mipmap.weixuanzhong).placeholder(R.mipmap.weixuanzhong).into(wechatCheckImage);
        }else {
            Glide.with(this).load(R.mipmap.check).placeholder(R.mipmap.check).into(wechatCheckImage);
            Glide.with(this).load(R.mipmap.weixuanzhong).placeholder(R.mipmap.weixuanzhong).into(alipayCheckImage);
        }
    }

    private void setListeners(){
        backIcon.setOnClickListener(this);
        payButton.setOnClickListener(this);
        wechatCheckImage.setOnClickListener(this);
        alipayCheckImage.setOnClickListener(this);
    }

   TimerTask countdownTask=new TimerTask() {
        @Override
        public void run() {
            // The counter is decremented first and then split. For example, 3725 becomes 3724,
            // giving 1 hour, 2 minutes and 4 seconds, and 125 becomes 124, giving 0, 2 and 4.
            // Taking the modulo by 24*3600 drops whole days, so hours stay below 24.
            remainingSeconds--;
            if (remainingSeconds>=3600){
                hours=remainingSeconds%(24*3600)/3600;
                minutes=remainingSeconds%(24 * 3600) % 3600/ 60;
                seconds=remainingSeconds % (24 * 3600) % 3600 % 60 % 60;
            }else {
                hours=0;
                minutes=remainingSeconds/60;
                seconds=remainingSeconds%60;
            }
            // Zero still shows as 0 0 0. The next tick goes negative, posts the expiry message and
            // cancels the timer, so a missing remTime extra (0) expires on the first tick.
            if (remainingSeconds>=0){
                mMessage=handler.obtainMessage();
                mMessage.what=1;
                handler.sendMessage(mMessage);
            }else {
                mMessage=handler.obtainMessage();
                mMessage.arg1=2;
                handler.sendMessage(mMessage);
                timer.cancel();
            }
        }
    };

    private void requestPay(){
        // The token and booking id go in as body parameters set just before the POST, while the
        // query arrays are empty.
        setBodyParams(new String[]{"access_token","id"},new String[]{Constant.token,bookingId+""});
        sendRequest(HttpMethod.POST,
                "https://api.booking.example/v1/bookings/" + bookingId+"/pay_app",
                new String[]{},
                new String[]{},1000,null);
    }

    @Override
    protected void onRequestFailure(String message, int requestId) {
        ToastUtil.showToast(this,"访问网络失败~");
    }

    @Override
    protected void onRequestSuccess(JSONObject result, int requestId, boolean isFromCache) {
        // The requestId check means an expired-token answer to the token request itself does not
        // ask for another token; that answer falls through to the ERRORTOKEN case instead.
        if (result.optInt("code")==Constant.ERRORTOKEN && requestId!=Constant.ERRORTOKEN){
            /*token过期*/
            sendRequest(HttpMethod.GET,
                    "https://api.booking.example/v1/wx/get_token",
                    new String[]{"person_id","password"},
                    new String[]{getSharedPreferences("tourism",MODE_PRIVATE).getInt("person_id",0)+"",
                            getSharedPreferences("tourism",MODE_PRIVATE).getString("pwd","")},Constant.ERRORTOKEN,null);
        }else {
            switch (requestId){
                case 1000:
                    // Only codes 200 and 201 count as success. Any other code shows the server's
                    // error text, and no payment starts.
                    if (result.optInt("code")!=200 && result.optInt("code")!=201){
                        ToastUtil.showToast(this,result.optString("error"));
                        break;
                    }
                    payBean=gson.fromJson(result.optString("infos"),WxPayBean.class);
                    // Each PayReq field is copied from the matching WxPayBean field, and
                    // Constant.api hands the request to the WeChat client.
                    PayReq request = new PayReq();

                    request.appId=payBean.getAppid();
                    request.partnerId=payBean.getPartnerid();
                    request.prepayId= payBean.getPrepayid();
                    request.packageValue= payBean.getPackageX();
                    request.nonceStr= payBean.getNoncestr();
                    request.timeStamp= payBean.getTimestamp();
                    request.sign= payBean.getSign();
                    Log.e("PayOrder","Event_id"+payBean.getEvent_id());
                    Constant.api.sendReq(request);

                    break;
                case Constant.ERRORTOKEN:
                    String token=result.optString("infos");
                    // A non-empty token is stored in memory and in the tourism preferences, and
                    // the payment is requested again; an empty token shows the error text instead.
                    if (!TextUtils.isEmpty(token)){
                        Constant.token=token;
                        getSharedPreferences("tourism",MODE_PRIVATE)
                                .edit().putString("token",token).apply();
                        requestPay();
                    }else {
                        ToastUtil.showToast(this,result.optString("error"));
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
            case R.id.payo_wximg:
                // canClick throttles taps, so a tap that comes too fast changes nothing and shows
                // a toast.
                if (ToastUtil.canClick()){
                    Glide.with(this).load(R.mipmap.check).placeholder(R.mipmap.check).into(wechatCheckImage);
                    Glide.with(this).load(R.mipmap.weixuanzhong).placeholder(R.mipmap.weixuanzhong).into(alipayCheckImage);
                    isAlipay=false;
                }else {
                    ToastUtil.showToast(this,"点击太过频繁~");
                }

                break;
            case R.id.payo_zfbimg:
                if (ToastUtil.canClick()){
                    Glide.with(this).load(R.mipmap.check).placeholder(R.mipmap.check).into(alipayCheckImage);
                    Glide.with(this).load(R.mipmap.weixuanzhong).placeholder(R.mipmap.weixuanzhong).into(wechatCheckImage);
                    isAlipay=true;
                }else {
                    ToastUtil.showToast(this,"点击太过频繁~");
                }
                break;
            case R.id.payo_paybt:
                // Only with isAlipay false does the click reach requestPay.
                if (ToastUtil.canClick()){
                    /*支付功能*/
                    if (isAlipay){
                        ToastUtil.showToast(this,"支付宝支付。。。");
                    }else {
                        requestPay();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payorder);
        initViews();
        setListeners();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and clearing queued messages keeps ticks from reaching the handler
        // after the views are gone.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked on every resume. When it is set, this opens the order details with
        // the event id from payBean, which the pay answer filled, and the booking id. The flag is
        // then cleared so this runs once, and the screen finishes.
        if (Constant.isWxPay){
            Intent intent=new Intent(this,OrderdetailActivity.class);
            intent.putExtra("event_id",payBean.getEvent_id());
            intent.putExtra("_id",bookingId);
            startActivity(intent);
            Constant.isWxPay=false;
            finish();
        }
    }
}
