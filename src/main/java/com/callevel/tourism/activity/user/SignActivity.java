/*
 * Runs phone-number registration: onCreate inflates the layout, binds the views and routes every
 * clickable view to onClick. onClick either validates the form and posts it, or asks for an SMS
 * code and starts a background countdown. The countdown thread lowers countdown once a second and
 * posts message 1 to uiHandler, which relabels the code button on the main thread and re-enables
 * it at zero. Replies arrive through BaseNetActivity's onRequestSuccess and onRequestFailure, told
 * apart by the request ids below. A successful registration hands the phone number back to the
 * caller and finishes.
 */
package com.callevel.tourism.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeTabChangeEvent;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;
import com.callevel.tourism.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseNetActivity implements View.OnClickListener{

 	private ClearEditText phoneInput,codeInput,passwordInput,confirmInput;
	/**
	 * Whether each password field currently shows plain text; the matching eye icon flips it in
	 * onClick.
	 */
	private boolean passwordVisible,confirmVisible;
	private ImageView eyeView, confirmEyeView;
	private Button getCodeButton,submitButton;
	/**
	 * Seconds left before the code button is re-enabled: set to 60 on each get-code tap,
	 * decremented on the countdown thread and read on the main thread by uiHandler.
	 */
	private int countdown;
	// the countdown thread that owns the label; an older one, or any after onDestroy, stops at its next tick
	private volatile Thread countdownThread;
	/**
	 * Preferences file "tourism", opened in initListeners; the login branch of onRequestSuccess
	 * writes token, person_id and isLogin through its editor.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Ids passed to sendRequest and echoed back to the success and failure callbacks so each reply
	 * can be matched to its request.
	 */
	private final int SEND_CODE_REQUEST=1000,REGISTER_REQUEST=1001,LOGIN_REQUEST=1003;
	private TextView titleView,loginLinkView;
	private ImageView backView;
	private String phone,password,confirmPassword;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler=new Handler(){
		// Only message 1 is handled. The label reflects whatever countdown holds when the message
		// is processed: at zero the button gets the retry text and is enabled again.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(countdown==0){
						getCodeButton.setText("重新获取");
						getCodeButton.setEnabled(true);
					}else{
						getCodeButton.setText("倒计时 "+countdown);
					}
					break;
			}
		}
	};

	private void initListeners() {
		backView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		eyeView.setOnClickListener(this);
		confirmEyeView.setOnClickListener(this);
		// Preferences are opened during onCreate, so the editor exists before any click can send a
		// request whose reply writes to it.
		prefs=getSharedPreferences("tourism",Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
	}

	private void initViews() {
		titleView=(TextView)findViewById(R.id.tvTitle);
		titleView.setText("注册");
		loginLinkView=(TextView)findViewById(R.id.etLogin);
		backView=(ImageView)findViewById(R.id.ivBack);
		eyeView=(ImageView)findViewById(R.id.ivSee);
		confirmEyeView=(ImageView)findViewById(R.id.ivSee2);
		phoneInput=(ClearEditText)findViewById(R.id.etPhone);
		codeInput=(ClearEditText)findViewById(R.id.etCode);
		passwordInput=(ClearEditText)findViewById(R.id.etPwd);
		confirmInput=(ClearEditText)findViewById(R.id.etPwd2);
		// Both password fields start masked, matching passwordVisible and confirmVisible, which
		// start false.
		passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		confirmInput.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		getCodeButton=(Button)findViewById(R.id.btGetCode);
		submitButton=(Button)findViewById(R.id.btSub);
		loginLinkView.setText("已有账号，去");
		SpannableString ss=new SpannableString("登录");
		// The span covers characters 0 to 2, which is the whole two-character link text;
		// LoginLinkSpan colours it and opens PhoneLoginActivity on tap.
		ss.setSpan(new LoginLinkSpan(Constant.base_blue),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		loginLinkView.append(ss);
		// A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
		loginLinkView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onRequestFailure(String message, int requestId) {
		// The code request gets a fixed message, and every other id shows the message
		// BaseNetActivity passes in. The code button is not re-enabled here, so it stays locked
		// until the countdown ends.
		switch (requestId){
			case SEND_CODE_REQUEST:
				ToastUtil.showToast(context,"获取验证码失败！");
				break;
		default:
			ToastUtil.showToast(this,message);
			break;
		}
	}

	@Override
	protected void onRequestSuccess(JSONObject response, int requestId, boolean fromMemory) {
		switch (requestId){
			case SEND_CODE_REQUEST:
				// Code 200 shows the server's infos text. Any other code shows error only when it
				// is non-empty; otherwise nothing is shown.
				if(response.optInt("code")==200){
					ToastUtil.showToast(this,response.optString("infos"));
				}else if(!TextUtils.isEmpty(response.optString("error"))){
					ToastUtil.showToast(context,response.optString("error"));
				}
				break;
			case REGISTER_REQUEST:
				Log.e("DDQ",""+response);
				int code=response.optInt("code");
				// Both 200 and 201 count as success. The caller receives the phone number as an
				// extra with RESULT_OK, a HomeTabChangeEvent(true) is posted on the default
				// EventBus, and the activity finishes.
				if(code==201||code==200){
					Intent intent=new Intent();
					intent.putExtra("phone",phone);
					setResult(RESULT_OK,intent);
					ToastUtil.showToast(context,"注册成功");
					EventBus.getDefault().post(new HomeTabChangeEvent(true));
					finish();
				}else if(!TextUtils.isEmpty(response.optString("error"))){
					ToastUtil.showToast(context,response.optString("error"));
				}
				break;
			case LOGIN_REQUEST:
				if(response.optInt("code")==200){
					// infos holds a JSON object inside a string, for example {"token":"t","id":7},
					// so it is parsed again; a missing id is stored as 0, and nothing is saved
					// unless token is non-empty.
					String data=response.optString("infos");
					if(!TextUtils.isEmpty(data)){
						try {
							JSONObject obj=new JSONObject(data);
							String token=obj.optString("token");
							int id=obj.optInt("id",0);
							if(!TextUtils.isEmpty(token)){
								prefsEditor.putString("token",token);
								prefsEditor.putInt("person_id",id);
								prefsEditor.putBoolean("isLogin",true);
								// commit writes synchronously, so the login state is stored before
								// finishAllActivities runs and HomeActivity is started.
								prefsEditor.commit();
								finish();
								Constant.isLogin=true;
								Constant.token=token;
								Tourism_Application.getInstance().finishAllActivities();
								startActivity(new Intent(context,HomeActivity.class));
								Constant.isTokenError=false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(!TextUtils.isEmpty(response.optString("error"))){
					ToastUtil.showToast(context,response.optString("error"));
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btSub:
				// Fields are trimmed first, so input of only spaces counts as empty. The checks
				// run in order (all four filled, phone format, password format, equality), and the
				// first one that fails shows its toast and returns.
				phone=phoneInput.getText().toString().trim();
				password=passwordInput.getText().toString().trim();
				confirmPassword=confirmInput.getText().toString().trim();
				String code=codeInput.getText().toString().trim();
				if(code.length()==0||password.length()==0||phone.length()==0||confirmPassword.length()==0){
					ToastUtil.showToast(context,"资料信息不能为空~");
					return;
				}else if(!NickNameChecker.isPhoneNumber(phone)){
					ToastUtil.showToast(context,"手机号码格式错误~");
					return;
				}else if(!NickNameChecker.isPasswordValid(password)){
					ToastUtil.showToast(context,"密码格式错误~");
					return;
				}else if(!password.equals(confirmPassword)){
					ToastUtil.showToast(context,"两次密码输入不一致~");
					return;
				}
				// confirm_password and password come from the two trimmed strings, which are equal
				// here because of the check above.
				setBodyParams(new String[]{"telphone","telphone_code","password","confirm_password"},new String[]{phone,code,confirmPassword,password});
				sendRequest(HttpMethod.POST, "https://api.tourism.example/v2/registers/tel_registers", REGISTER_REQUEST);
				break;
			case R.id.ivBack:
				finish();
				break;
			case R.id.ivSee:
				// Each tap flips the flag and applies the new state: 1 masks the field, 2 shows
				// it.
				if(passwordVisible){
					passwordVisible=false;
					toggleVisibility(passwordInput,1,eyeView);
				}else{
					passwordVisible=true;
					toggleVisibility(passwordInput,2,eyeView);
				}
				break;
			case R.id.ivSee2:
				if(confirmVisible){
					confirmVisible=false;
					toggleVisibility(confirmInput,1,confirmEyeView);
				}else{
					confirmVisible=true;
					toggleVisibility(confirmInput,2,confirmEyeView);
				}
				break;
			case R.id.btGetCode:
				// Only the phone format is checked before the code is requested. The button is
				// disabled before sending, so no second countdown can start until it is re-enabled
				// at zero.
				phone=phoneInput.getText().toString().trim();
				if(!NickNameChecker.isPhoneNumber(phone)){
					ToastUtil.showToast(context,"手机号码格式不正确~");
					return;
				}
				countdown=60;
				getCodeButton.setEnabled(false);
				setBodyParams(new String[]{"telphone"},new String[]{phone});
				sendRequest(HttpMethod.POST, "https://api.tourism.example/v2/send_code", new String[]{}, new String[]{}, SEND_CODE_REQUEST, null);
				// Trace: countdown starts at 60 and the first tick makes it 59 and posts at once.
				// The 60th tick, about 59 seconds later, makes it 0 and re-enables the button. The
				// loop also stops as soon as countdownThread points to another thread or to null.
				countdownThread=new Thread(new Runnable() {
					@Override
					public void run() {
						while(countdown>0&&countdownThread==Thread.currentThread()){
							countdown--;
							uiHandler.sendEmptyMessage(1);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Only the thread still registered resets countdown to 60, so a replaced
						// or cancelled thread cannot overwrite the value a newer countdown uses.
						if(countdownThread==Thread.currentThread()){
							countdown=60;
						}
					}
				});
				countdownThread.start();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		// initViews needs the inflated layout for findViewById, and initListeners needs the views
		// initViews assigned, so this order is fixed.
		initViews();
		initListeners();
	}


	/**
	 * statu 1 masks the text and shows the bukejian icon; any other value shows plain text with
	 * the kejian icon. The cursor is then put back at the end of the text after the input type
	 * change.
	 */
	private void toggleVisibility(EditText editText,int statu,ImageView view){
		if(statu==1){
			editText.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
			view.setImageResource(R.mipmap.bukejian);
		}else{
			editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			view.setImageResource(R.mipmap.kejian);
		}
		editText.setSelection(editText.getText().length());
	}
	/**
	 * Draws the login link without underline in the given colour. The colour string is parsed with
	 * Color.parseColor on every draw, so it must be in a form that method accepts, such as
	 * "#RRGGBB".
	 */
	private class LoginLinkSpan extends ClickableSpan{
		String color;
		public LoginLinkSpan(String color){
			this.color=color;
		}
		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(SignActivity.this,PhoneLoginActivity.class));
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor(this.color));
			ds.setUnderlineText(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread and drops its queued messages so none reach the views after destruction.
		countdownThread=null;
		uiHandler.removeCallbacksAndMessages(null);
	}
}
