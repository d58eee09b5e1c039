/*
 * Base for the app's activities. onCreate stores the screen size in Constant, registers the
 * activity with Tourism_Application, sets context and tints the status bar; onDestroy unregisters
 * it. Permission results for request code 99 are reduced to a single granted-or-denied hook call
 * that subclasses can override.
 */
package com.callevel.tourism.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.config.Constant;

public abstract class BaseActivity extends FragmentActivity {

	protected Context context;
	private int permissionRequestCode=99;//用于区分动态申请权限的请求码
	protected final String tag = getClass().getSimpleName();

	/**
	 * Returns true only if every entry is PERMISSION_GRANTED; an empty array also returns true.
	 */
	private boolean grantResultsAllGranted(int[] grantResults){
		for (int result : grantResults) {
			if(result!= PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void initStatusBar(Activity activity){
		// The colour is applied only on API 21 and later. Any exception, such as an unparseable
		// Constant.base_blue, is printed and the window is left unchanged.
		try {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// 设置状态栏颜色
				window.setStatusBarColor(Color.parseColor(Constant.base_blue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPermissionGranted(int requestCode){
		Log.d(tag,"获取权限成功="+requestCode);
	}

	public void onPermissionDenied(int requestCode){
		Log.d(tag,"获取权限失败="+requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Each created activity overwrites the shared screen size with its current display's pixel
		// size.
		Constant.screenW = displayMetrics.widthPixels;
		Constant.screenH = displayMetrics.heightPixels;
		Tourism_Application.getInstance().addActivity(this);
		context=this;
		initStatusBar(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, the reverse of onCreate, where registration follows
		// super.onCreate.
		Tourism_Application.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes go only to super; the hooks receive the fixed code 99.
		if(requestCode==permissionRequestCode){
			if (grantResultsAllGranted(grantResults)){
				onPermissionGranted(permissionRequestCode);
			} else {
				onPermissionDenied(permissionRequestCode);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

}
