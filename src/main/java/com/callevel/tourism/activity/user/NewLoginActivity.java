/*
 * Runs a landing login screen offering WeChat authorization, phone login through
 * PhoneLoginActivity, and a shortcut to the home screen. WeChat login only sends an authorization
 * request through the shared Constant.api. The screen closes when a successful WxLoginEvent is
 * posted on EventBus, and it is registered for that between onCreate and onDestroy.
 */
package com.callevel.tourism.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.Tourism_Application;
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
import org.json.JSONObject;

public class NewLoginActivity extends BaseNetActivity implements IWXAPIEventHandler {

	private Button wxLoginButton, phoneLoginButton;
	private LinearLayout weiboLayout, qqLayout;
	private TextView gotoHomeView;
	
	private void initViews() {
		wxLoginButton = (Button) findViewById(R.id.btWxLogin);
		phoneLoginButton = (Button) findViewById(R.id.btPhoneLogin);
		weiboLayout = (LinearLayout) findViewById(R.id.xlwbLogin);
		qqLayout = (LinearLayout) findViewById(R.id.qqLogin);
		gotoHomeView = (TextView) findViewById(R.id.gotoHomeTv);
	}
	private void initListeners() {
		wxLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWxLogin();
			}
		});
		phoneLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewLoginActivity.this, PhoneLoginActivity.class));
			}
		});
		weiboLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 新浪微博登录，暂未实现
			}
		});
		qqLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 腾讯QQ登录，暂未实现
			}
		});
		gotoHomeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Other activities are closed through the application instance first, then the
				// home screen is started on its own.
				Tourism_Application.getInstance().finishAllActivities();
				startActivity(new Intent(context, HomeActivity.class));
			}
		});
	}
	/**
	 * 微信登录
	 */
	private void startWxLogin() {
		// The same installed-app check and request as in LoginActivity, with scope snsapi_userinfo
		// and the package name as state.
		if (!Constant.api.isWXAppInstalled()) {
			// 未安装微信客户端，给出提示
			ToastUtil.showToast(this, "您还未安装微信客户端");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com.callevel.tourism";
			Constant.api.sendReq(req);
		}
	}
	@Override
	protected void onRequestSuccess(JSONObject response, int requestCode, boolean isUseCache) {
		
	}

	@Override
	protected void onRequestFailure(String error, int requestCode) {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		initViews();
		initListeners();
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
	 * Receives the event posted by the phone-binding flow after a token is stored. A false flag is
	 * ignored and the screen stays open.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEvent(WxLoginEvent event){
		if (event.isIswxlogin()) {
			finish();
		}
	}
}
