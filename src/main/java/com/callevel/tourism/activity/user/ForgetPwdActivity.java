/*
 * Runs the first step of password recovery, checking a phone number with an SMS code before
 * ResetPwdActivity opens. Get-code sends the number and runs a 30-second countdown on a worker
 * thread, and the main-thread handler shows each tick on the button. Next sends the phone and code
 * to a confirm endpoint and disables itself until a response, a failure or a parse error enables
 * it again. When ResetPwdActivity returns RESULT_OK, this screen finishes too.
 */
package com.callevel.tourism.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseNetActivity implements OnClickListener {

	private ImageView backView, clearView;
	private EditText phoneEdit, codeEdit;
	private Button getCodeButton, nextButton;
	
	/**
	 * Set only when the confirm request is sent, so the reset screen gets the number that was
	 * checked even if the field is edited afterwards.
	 */
	private String phone;
	
	/**
	 * 获取验证码的倒计时
	 */
	private int countdown;
	
	private TextView titleView;
	
	/**
	 * These request codes route responses in onRequestSuccess and onRequestFailure.
	 */
	private final int requestSendCode = 1001;
	private final int requestConfirm = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initViews();
		initListeners();
	}
	private void initListeners() {
		backView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the phone field has text.
				if (s.length() == 0) {
					clearView.setVisibility(View.GONE);
				}else {
					clearView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("找回密码-验证手机号");
		
		phoneEdit = (EditText) findViewById(R.id.etPhone);
		codeEdit = (EditText) findViewById(R.id.etCode);
		backView = (ImageView) findViewById(R.id.ivBack);
		clearView = (ImageView) findViewById(R.id.ivClose);
		getCodeButton = (Button) findViewById(R.id.btGetCode);
		nextButton = (Button) findViewById(R.id.btNext);
	}
	@Override
	protected void onRequestSuccess(JSONObject response, int requestCode, boolean isUseCache) {
		try {
			// If the result check fails or throws, handling stops. Only the confirm button is
			// re-enabled, because the get-code button follows the countdown instead.
			if (!ToastUtil.checkResult(response, context, true)) {
				if(requestCode == requestConfirm) {
					nextButton.setEnabled(true);
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(requestCode == requestConfirm) {
				nextButton.setEnabled(true);
			}
			return;
		}
		switch (requestCode) {
		case requestSendCode:
			ToastUtil.showToast(context, "验证码已发送");
			break;

		case requestConfirm:
			nextButton.setEnabled(true);
			//验证通过后跳转到重置密码界面
			Intent intent = new Intent(context, ResetPwdActivity.class);
			intent.putExtra("phone", phone);
			// Request code 200 is used here, but onActivityResult ignores the request code: any
			// RESULT_OK finishes this screen.
			startActivityForResult(intent, 200);
			break;
		}
	}

	@Override
	protected void onRequestFailure(String error, int requestCode) {
		if(requestCode == requestConfirm) {
			nextButton.setEnabled(true);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btGetCode:
			String tel = phoneEdit.getText().toString();
			if (!NickNameChecker.isPhoneNumber(tel)) {
				ToastUtil.showToast(context, "手机号码格式不正确~");
			}else {
				// Starts at 30 so the first tick shows 29, and the button comes back after 30
				// seconds.
				countdown = 30;
				getCodeButton.setEnabled(false);
				setBodyParams(new String[]{"telphone"}, new String[]{tel});
				sendRequest(HttpMethod.POST, "http://api.example/v1/send_code", new String[]{}, new String[]{}, requestSendCode, null);
				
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
						countdown = 30;
					}
				}).start();
			}
			break;
		case R.id.ivClose:
			phoneEdit.setText("");
			break;
		case R.id.btNext:
			String input = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			if (!NickNameChecker.isPhoneNumber(input)) {
				ToastUtil.showToast(context, "手机号码格式不正确~");
			}else if(code.length() == 0) {
				ToastUtil.showToast(context, "请输入验证码~");
			}else {
				phone = input;
				setBodyParams(new String[]{"telphone", "telphone_code"}, new String[]{input, code});
				sendRequest(HttpMethod.POST, "http://api.example/v1/login/confirm_telphone", requestConfirm);
				// Disabled after sending so repeated taps cannot queue more confirm requests.
				// Every response path re-enables it.
				nextButton.setEnabled(false);
			}
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(countdown == 0) {
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
				}else {
					getCodeButton.setText("倒计时 " + countdown);
				}
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending tick messages so none are handled after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
