/*
 * Binds a phone number to a session whose id arrives in the launching intent under "sessionid".
 * The get-code button posts the number and starts a worker thread that counts a shared countdown
 * down once a second, sending message 1 to the main-thread handler, which relabels or re-enables
 * the button. The submit button validates phone and code together with the session id. A reply
 * without a token opens SettingpwdActivity. A reply with a token triggers a second request that
 * stores the login in the "tourism" preferences and Constant, then posts a WxLoginEvent so the
 * login screens subscribed to it close as well.
 */
package com.callevel.tourism.activity.user;


import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxLoginBean;
import com.callevel.tourism.entity.WxLoginEvent;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;
import com.callevel.tourism.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindphoneActivity extends BaseNetActivity{

	private ClearEditText phoneEdit, codeEdit;
	private Button getCodeButton;
	/**
	 * Seconds left before another code can be requested. The worker thread writes it and the
	 * handler reads it, and 0 is the value that re-enables the button.
	 */
	private int countdown;
	private String phone, code;
	private Intent intent;
	private String sessionId; 
	
	private SharedPreferences prefs;
	private Gson gson = new Gson();
	private WxLoginBean wxLoginBean;
	
	/**
	 * These request codes are passed to sendRequest and come back in onRequestSuccess, where they
	 * pick the branch that reads the response.
	 */
	private final int requestSendCode = 1000;
	private final int requestLogin = 1001;
	private final int requestValidate = 1002;
	
	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText("绑定手机");
		
		phoneEdit = (ClearEditText) findViewById(R.id.etPhone);
		codeEdit = (ClearEditText) findViewById(R.id.etCode);
		
		getCodeButton = (Button) findViewById(R.id.btGetCode);
		
		intent = getIntent();
		// If the extra is absent this is null, and a validation reply that carries a token then
		// sends no login request.
		sessionId = intent.getStringExtra("sessionid");
		
		prefs = getSharedPreferences("tourism", MODE_PRIVATE);
	}

	private void initData() {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		initViews();
		initData();
		initListeners();
	}
	private void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone = phoneEdit.getText().toString().trim();
				if(!NickNameChecker.isPhoneNumber(phone)) {
					ToastUtil.showToast(context, "手机号码格式不正确~");
				}else {
					// Set before the thread starts so the first tick shows 59. After 60 one-second
					// ticks the value reaches 0 and the handler enables the button again.
					countdown = 60;
					getCodeButton.setEnabled(false);
					// The body parameter is set just before the send-code POST, which passes empty
					// query arrays.
					setBodyParams(new String[]{"telphone"}, new String[]{phone});
					sendRequest(HttpMethod.POST, "http://api.example/v2/send_code", new String[]{}, new String[]{}, requestSendCode, null);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while(countdown > 0) {
								countdown--;
								handler.sendEmptyMessage(1);
								try {
									Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							countdown = 60;
						}
					}).start();
				}
			}
		});
		
		findViewById(R.id.btSub).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone = phoneEdit.getText().toString().trim();
				code = codeEdit.getText().toString().trim();
				// Blank fields are checked before the format check, so an empty phone gets the
				// "required" message rather than the format error.
				if(code.length() == 0 || phone.length() == 0) {
					
					ToastUtil.showToast(context, "手机和验证码必填~");
					return;
				}
				
				if (!NickNameChecker.isPhoneNumber(phone)) {
					ToastUtil.showToast(context, "手机号码格式错误~");
					return;
				}
				
				// Validation is a GET with query parameters, and it carries the session id
				// received from the launching intent.
				sendRequest(HttpMethod.GET, "http://api.example/v2/registers/validate_telphone", new String[]{"telphone", "telphone_code", "sessionid"},
						new String[]{phone, code, sessionId}, requestValidate, null);
			}
		});
	}
	@Override
	protected void onRequestSuccess(JSONObject response, int requestCode, boolean isUseCache) {
		switch (requestCode) {
		case requestValidate:
			// A "code" of 200 marks success. Any other value only shows the server's "error" text,
			// if there is one.
			if(response.optInt("code")==200){
				try {
					// "infos" holds a JSON string that has to be parsed again. If it is malformed,
					// the exception is caught and the screen stays as it is.
					JSONObject object = new JSONObject(response.optString("infos"));
					String token = object.optString("token");
					// An empty token opens SettingpwdActivity with the phone, the session id and
					// type 0, and this screen closes.
					if(TextUtils.isEmpty(token)){
						Intent intent = new Intent(BindphoneActivity.this, SettingpwdActivity.class);
						intent.putExtra("phone", phoneEdit.getText().toString().trim());
						intent.putExtra("sessionid", sessionId);
						intent.putExtra("type", 0);
						startActivity(intent);
						finish();
					}else{
						if (!TextUtils.isEmpty(sessionId)) {
							setBodyParams(new String[]{"sessionid"}, new String[]{sessionId});
							sendRequest(HttpMethod.POST, "http://api.example/v2/registers/phone_wx_login", new String[]{}, new String[]{}, requestLogin, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				if(!TextUtils.isEmpty(response.optString("error"))){
					ToastUtil.showToast(context, response.optString("error"));
				}
			}
			break;
		case requestSendCode:
			if(response.optInt("code")==200){
				ToastUtil.showToast(this, response.optString("infos"));
			}else{
				if(!TextUtils.isEmpty(response.optString("error"))){
					ToastUtil.showToast(context, response.optString("error"));
				}
			}
			break;
		case requestLogin:
			// Gson maps "infos" onto WxLoginBean. A null bean or a blank token leaves the screen
			// open.
			wxLoginBean = gson.fromJson(response.optString("infos"), WxLoginBean.class);
			if (wxLoginBean != null && !TextUtils.isEmpty(wxLoginBean.getToken())) {
				// apply() writes asynchronously, and the Constant fields are set right after it so
				// the in-memory state matches at once.
				prefs.edit().putString("token", wxLoginBean.getToken()).putBoolean("isLogin", true).putInt("person_id", wxLoginBean.getId()).apply();
				Constant.isTokenError = false;
				Constant.isLogin = true;
				Constant.token = wxLoginBean.getToken();
				
				// The event is posted before finish so LoginActivity and NewLoginActivity, which
				// subscribe to WxLoginEvent, close too.
				EventBus.getDefault().post(new WxLoginEvent(true));
				
				finish();
			}
			break;
		}
	}

	@Override
	protected void onRequestFailure(String error, int requestCode) {
		
	}
	/**
	 * Created on the main thread, so tick messages from the worker thread are handled where the
	 * button may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (countdown == 0) {
					getCodeButton.setText("重新获取");
					getCodeButton.setEnabled(true);
				} else {
					getCodeButton.setText("倒计时 " + countdown);
				}
				break;
			}
		};
	};
}
