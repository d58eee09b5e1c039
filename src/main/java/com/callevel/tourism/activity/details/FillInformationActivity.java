/*
 * Collects the applicant's name, phone and email for a ticket booking, validates them, and posts
 * the booking to the server. On success it forwards the booking the server returns, plus the
 * ticket's image, title and price, to PayOrderActivity and closes itself. onClick stores the
 * trimmed input in fields, and submitBooking sends those fields. onRequestSuccess dispatches by
 * request code: 1000 is the booking reply, and Constant.ERRORTOKEN is a token refresh that saves
 * the new token and sends the same booking again. The refresh path resends from the stored fields,
 * so submitBooking relies on onClick having filled them first.
 */
package com.callevel.tourism.activity.details;

import android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.FillInformationBean;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;

import org.json.JSONObject;

/**
 * 文件功能描述:门票预订->完善资料界面
 */
public class FillInformationActivity extends BaseNetActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText phoneInput;
    private EditText emailInput;
    private Intent intent;
    private int ticketId;
    private int eventId;
    private int ticketTotal;
    /**
     * Trimmed inputs captured in onClick and kept as fields so that a retry after a token refresh
     * can resend them without reading the views again.
     */
    private String applicantName;
    private String applicantPhone;
    private String email;
    private TextView confirmView;
    private TextView titleView;
    private ImageView backImage;
    private Gson gsonHelper;
    private FillInformationBean bookingInfo;
    private String imageUrl;
    private String title;
    private int prices;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillinformation);
        initData();
        initListeners();
    }
    
    private void initData() {
        intent = getIntent();
        // Missing extras default to 0, and these values are sent unchanged, so a launch without
        // ticket_id posts ticket id 0.
        ticketId = intent.getIntExtra("ticket_id", 0);
        eventId = intent.getIntExtra("_id", 0);
        ticketTotal = intent.getIntExtra("e_t_total", 0);
        imageUrl = intent.getStringExtra("imgurl");
        title = intent.getStringExtra("title");
        prices = intent.getIntExtra("prices", 0);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("完善资料");
        backImage = (ImageView) findViewById(R.id.ivBack);
        confirmView = (TextView) findViewById(R.id.fillf_confirmtv);
        emailInput = (EditText) findViewById(R.id.fillf_emailet);
        nameInput = (EditText) findViewById(R.id.fillf_nameet);
        phoneInput = (EditText) findViewById(R.id.fillf_phoneet);
        gsonHelper = new Gson();
    }
    
    /**
     * 给按钮设置监听
     */
    private void initListeners() {
        backImage.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }
    
    /**
     * 提交订单
     */
    private void submitBooking() {
        // The two arrays are parallel: the n-th key pairs with the n-th value, so both must change
        // together. Int fields are turned into strings by concatenating an empty string.
        setBodyParams(new String[]{"access_token", "booking[event_ticket_id]", "booking[e_t_total]", "booking[applicant_real_name]", "booking[applicant_telphone]", "booking[applicant_email]"},
                new String[]{Constant.token, ticketId + "", ticketTotal + "", applicantName, applicantPhone, email});
        String url = "http://api.example/v1/bookings";
        // Request code 1000 routes the reply to the first case of onRequestSuccess.
        sendRequest(HttpMethod.POST, url, new String[]{}, new String[]{}, 1000, null);
    }
    
    @Override
    protected void onRequestFailure(String errorInfo, int requestCode) {
    
    }
    
    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requestCode, boolean fromMemory) {
        // A reply code equal to Constant.ERRORTOKEN means the token was rejected. The second
        // condition stops the refresh request's own reply from starting yet another refresh.
        if (jsonObject.optInt("code") == Constant.ERRORTOKEN && requestCode != Constant.ERRORTOKEN) {
            //未获取到token
            String personId = getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0) + "";
            // Credentials come from the "tourism" preferences; when a key is missing, the defaults
            // 0 and empty are sent.
            String pwd = getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "");
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{personId, pwd}, Constant.ERRORTOKEN, null);
            return;
        }
        switch (requestCode) {
            case 1000:
                // The infos object is parsed before the code is checked, but the bean is read only
                // in the success branch. Codes 200 and 201 both count as success.
                bookingInfo = gsonHelper.fromJson(jsonObject.optString("infos"), FillInformationBean.class);
                if (jsonObject.optInt("code") == 200||jsonObject.optInt("code") == 201) {
                    Intent intent = new Intent(this, PayOrderActivity.class);
                    intent.putExtra("remTime", bookingInfo.getRem_time());
                    intent.putExtra("_id", bookingInfo.getId());
                    intent.putExtra("e_t_total", bookingInfo.getE_t_total());
                    intent.putExtra("name", bookingInfo.getApplicant_real_name());
                    intent.putExtra("phone", bookingInfo.getApplicant_telphone());
                    intent.putExtra("email", bookingInfo.getApplicant_email());
                    intent.putExtra("imgurl", imageUrl);
                    intent.putExtra("title", title);
                    intent.putExtra("prices", prices);
                    Log.e("DDQ", "prices:"+prices);
                    startActivity(intent);
                    finish(); //用过finish，销毁这个上个页面
                } else {
                    ToastUtil.showToast(this,jsonObject.optString("error"));
                }
                break;
            case Constant.ERRORTOKEN:
                //重新获取到token
                String tokenFromNew = jsonObject.optString("infos");
                if (!TextUtils.isEmpty(tokenFromNew)) {
                    // The token is set in memory so that submitBooking sends it, and it is saved
                    // under "token" for later sessions. The booking is then resent with the fields
                    // onClick already captured.
                    Constant.token = tokenFromNew;
                    getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("token", tokenFromNew).apply();
                    submitBooking();
                } else {
                    ToastUtil.showToast(this,jsonObject.optString("error"));
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.fillf_confirmtv:
                // The tap is ignored whenever ToastUtil.canClick returns false.
                if (!ToastUtil.canClick()) {
                    break;
                }
                email = emailInput.getText().toString().trim();
                applicantName = nameInput.getText().toString().trim();
                applicantPhone = phoneInput.getText().toString().trim();
                // Checks run in the order empty, phone, name, email, and only the first failure is
                // shown. For example, an empty email together with a bad phone shows only the
                // fill-everything message.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(applicantName) || TextUtils.isEmpty(applicantPhone)) {
                    ToastUtil.showToast(this,"所有资料必须填完才能确认订单哦~");
                } else if (!(NickNameChecker.isPhoneNumber(applicantPhone))) {
                    ToastUtil.showToast(this,"手机格式不正确~");
                } else if (!(NickNameChecker.isName(applicantName))) {
                    ToastUtil.showToast(this,"姓名格式不正确~");
                } else if (!NickNameChecker.isEmail(email)) {
                    ToastUtil.showToast(this,"邮箱格式不正确~");
                } else {
                    submitBooking();
                }
                break;
        }
    }
}
