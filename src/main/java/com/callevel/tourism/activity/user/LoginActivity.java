/*
 * Runs a password login screen with links to sign-up, password recovery and WeChat authorization.
 * Login posts the phone and password. When the reply's "infos" carries a token, it is saved to the
 * "tourism" preferences and Constant, and HomeActivity opens. SignActivity is started with request
 * code 200, and the phone it returns fills the account field. The activity stays registered with
 * EventBus for its lifetime, so a successful WxLoginEvent from the phone-binding flow closes it.
 */
package com.callevel.tourism.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxLoginEvent;
import com.callevel.tourism.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseNetActivity implements OnClickListener, IWXAPIEventHandler {

	private EditText userEdit, pwdEdit;
	private Button loginButton, signButton;
	private LinearLayout weChatLayout;
	private TextView forgetView;
	
	private SharedPreferences prefs;
	/**
	 * This single editor is created in initViews and reused. Its edits reach storage only through
	 * the commit after a successful login, which also writes the user and pwd values put on each
	 * login click.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	//请求码
	private final int loginRequestCode = 1000;
	
	@SuppressLint("CommitPrefEdits")
	private void initViews() {
		userEdit = (EditText) findViewById(R.id.etUser);
		pwdEdit = (EditText) findViewById(R.id.etPwd);
		loginButton = (Button) findViewById(R.id.btLogin);
		signButton = (Button) findViewById(R.id.btSign);
		forgetView = (TextView) findViewById(R.id.tvForget);
		weChatLayout = (LinearLayout) findViewById(R.id.login_weichat_ll);
		
		prefs = getSharedPreferences("tourism", MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	private void initListeners() {
		loginButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		weChatLayout.setOnClickListener(this);
	}
	/**
	 * 微信登录
	 */
	private void startWxLogin() {
		// Checks that the WeChat app is installed before building the authorization request.
		// Otherwise the user only sees a toast.
		if (!Constant.api.isWXAppInstalled()) {
			// 未安装微信客户端，给出提示
			ToastUtil.showToast(this, "您还未安装微信客户端");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			// The scope asks for user info, and the state string is sent with the request through
			// the shared Constant.api.
			req.scope = "snsapi_userinfo";
			req.state = "com.callevel.tourism";
			Constant.api.sendReq(req);
		}
	}
	@Override
	protected void onRequestSuccess(JSONObject response, int requestCode, boolean isUseCache) {
		try {
			// A failed check returns here. A JSON exception is only logged, and processing
			// continues to the switch.
			if (!ToastUtil.checkResult(response, context, true)) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
		case loginRequestCode:
			String infos = response.optString("infos");
			// An empty "infos" ends handling without any message.
			if(!TextUtils.isEmpty(infos)){
				try {
					JSONObject object = new JSONObject(infos);
					String token = object.optString("token");
					// The id defaults to 0 when the reply has none.
					int id = object.optInt("id", 0);
					if (!TextUtils.isEmpty(token)) {
						prefsEditor.putString("token", token);
						prefsEditor.putInt("person_id", id);
						prefsEditor.putBoolean("isLogin", true);
						Constant.isLogin = true;
						Constant.token = token;
						// commit() writes synchronously, so the token and login flag are stored
						// before this screen finishes and the home screen starts.
						prefsEditor.commit();
						finish();
						//跳转到主页
						startActivity(new Intent(context, HomeActivity.class));
						Constant.isTokenError = false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onRequestFailure(String error, int requestCode) {
		ToastUtil.showToast(this, "登录失败");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// 200 is the code used to start SignActivity, so only its result fills in the phone,
			// with the cursor moved to the end.
			if(requestCode == 200) {
				String phone = data.getStringExtra("phone");
				if(phone != null) {
					userEdit.setText(phone);
					userEdit.setSelection(phone.length());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvForget:
			startActivity(new Intent(context, ForgetPwdActivity.class));
			break;
		case R.id.btLogin:
			if(ToastUtil.canClick()) {
				if(!ToastUtil.isNetworkAvailable(context)){
					ToastUtil.showToast(context, "请检查网络连接");
					return;
				}
				String user = userEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				
				// The credentials are put before validation, so even empty values are staged in
				// the editor.
				prefsEditor.putString("user", user);
				prefsEditor.putString("pwd", pwd);
				
				if (user.length() == 0) {
					ToastUtil.showToast(context, "请输入您的账号~");
				}else if (pwd.length() == 0) {
					ToastUtil.showToast(context, "请输入您的密码~");
				}else {
					setBodyParams(new String[]{"telphone", "password"}, new String[]{user, pwd});
					sendRequest(HttpMethod.POST, "http://api.example/v2/login/tel_password_login", new String[]{}, new String[]{}, loginRequestCode, null);
				}
			}
			break;
		case R.id.btSign:
			startActivityForResult(new Intent(context, SignActivity.class), 200);
			break;
		case R.id.login_weichat_ll:
			//微信登录
			startWxLogin();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initListeners();
		// Registered after the views exist, and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp arg0) {
	}
	
	/**
	 * MAIN thread mode makes finish run on the UI thread whatever thread posted the event.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEvent(WxLoginEvent event){
		if (event.isIswxlogin()) {
			finish();
		}
	}
}
