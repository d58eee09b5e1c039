/*
 * Builds a fragment's view once, keeps that view across view recreations, and sends HTTP requests
 * through a shared xUtils HttpUtils. Results are delivered back by request code. A subclass
 * supplies the view in createContentView and receives replies in onJsonResponse or onTextResponse;
 * optional hooks report start, progress and cancellation. Body parameters are staged with
 * setBodyParams and consumed by the next POST sendRequest. Each sent task is tracked so that
 * finishRequest can close the loading dialog when the last task completes, and onDestroy can
 * cancel the rest.
 */
package com.callevel.tourism.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.util.InstanceHolder;
import com.callevel.tourism.dialog.ConfirmDialog;
import com.callevel.tourism.dialog.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	protected
	Activity activity;

	private View rootView;

	private Gson gson;

	/**
	 * Set by setBodyParams and cleared by the next POST sendRequest, so staged body parameters
	 * apply to one POST only. Non-POST calls leave them staged.
	 */
	private boolean hasBodyParams=false;

	private boolean hasFileParams=false;

	private List<NameValuePair> bodyParams;

	private File[] files;

	private String[] fileKeys;

	private LoadingDialog loadingDialog;

	protected ConfirmDialog confirmDialog;

	private HttpUtils httpRequester;

	/**
	 * Tasks started by sendRequest, oldest first. finishRequest trims this list and onDestroy
	 * cancels what remains.
	 */
	private Vector<HttpHandler<String>> requestTasks;

	//设置view布局
	protected abstract View createContentView(LayoutInflater inflater);

	//初始化视图
	protected void initViews() {

	}

	//请求开始时回调
	protected void onRequestStart(int requestCode){

	}

	//下载进度回调
	protected void onRequestProgress(long count, long current, boolean isUploading, int requestCode){

	}

	//子类实现，用来接受String数据
	protected abstract void onTextResponse(String text, int requestCode);

	//子类实现，用来接受JsonObject数据
	protected abstract void onJsonResponse(JSONObject json, int requestCode,boolean isFromCache);
	/**
	 *
	 * @param requestCode 用于区分数据请求，根据请求码区分数据的处理方式
     */
	public void sendRequest(HttpMethod method, String url, String[] keys, String[] values,int requestCode,String token) {

		// Always built with showLoading false, so requests sent here never show the loading dialog
		// on their own. Callers use showLoading directly.
		LoadCallback callback = new LoadCallback(requestCode,false,false);
		RequestParams params = new RequestParams();
		// The loop runs over keys, so values must be at least as long as keys. Every pair becomes
		// a query-string parameter, POST included.
		for (int i = 0; i < keys.length; i++) {
			params.addQueryStringParameter(keys[i], values[i]);
		}
		// The token header is added only for a non-null, non-empty token.
		if(token!=null&&!token.equals("")) {
			params.addHeader("DOUZI_ACCESS_TOKEN",token);
		}
		params.addHeader("Accept", "application/json");
		if(method==HttpMethod.POST) {
			if (hasBodyParams) {
				params.addBodyParameter(bodyParams);
				hasBodyParams = false;
			}
			if (hasFileParams) {
				for (int i = 0; i < fileKeys.length; i++) {
					params.addBodyParameter(fileKeys[i], files[i]);
				}
				hasFileParams = false;
			}
		}
		// The instance is shared, and it is reconfigured on every call, so these settings stay in
		// force for any later user of the same instance.
		httpRequester = InstanceHolder.getInstance();
		httpRequester.configUserAgent(Tourism_Application.appTag);
		httpRequester.configCurrentHttpCacheExpiry(0L);
		httpRequester.configDefaultHttpCacheExpiry(0L);

		HttpHandler<String> task = httpRequester.send(method, url, params, callback);
		LogUtils.e("请求：" + url);
		requestTasks.add(task);
	}

	public void setBodyParams(String[] keys, String[] values) {

		// A length mismatch throws before anything is replaced, so previously staged parameters
		// stay as they were.
		if (keys.length != values.length) {
			throw new IllegalArgumentException("check your BodyParams key or value length!");
		}
		bodyParams = new ArrayList<>();
		String logParam = "body参数：";

		for (int i = 0; i < keys.length; i++) {
			BasicNameValuePair nvps = new BasicNameValuePair(keys[i], values[i]);
			logParam += keys[i] + "=" + values[i] + "&";//log格式：key1=value1&key2=value2&
			bodyParams.add(nvps);
		}
		// Trims the final "&". For example, keys {a,b} with values {1,2} log as text ending
		// "a=1&b=2". With no keys there is no "&", and the text is left unchanged.
		logParam = (logParam.lastIndexOf("&") > 0) ? logParam.substring(0, logParam.length() - 1) : logParam;//去除最后个&
		hasBodyParams = true;

		LogUtils.e(logParam);

	}

	/**
	 * Removes by position, the oldest entry, not the task that finished. Only when at most one
	 * task is left does it close the loading dialog and clear the list. Example: with three tasks,
	 * two calls shrink the list to one, and the third call clears it and dismisses the dialog.
	 */
	public void finishRequest() {

		if (requestTasks.size() > 1) {
			requestTasks.remove(0);
		}else {
			// The dialog is touched only while the activity is not finishing.
			if(!activity.isFinishing()){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
			requestTasks.clear();
		}
	}


	protected void onRequestFinish(int requestCode) {

	}

	private class LoadCallback extends RequestCallBack<String> {

		/**
		 * Decides whether onStart shows the loading dialog.
		 */
		private boolean showLoading;
		//请求码 用于区分请求
		private int requestCode;
		public LoadCallback(int requestCode,boolean showLoading, boolean cacheThenRequest) {
			this.requestCode = requestCode;
			this.showLoading = showLoading;
		}

		@Override
		public void onStart() {
			if (showLoading)
				showLoading();
			LogUtils.i("请求：" + getRequestUrl());
			BaseFragment.this.onRequestStart(requestCode);
		}

		@Override
		public void onCancelled() {
			BaseFragment.this.onRequestFinish(requestCode);
		}

		@Override
		public void onLoading(long count, long current, boolean isUploading) {
			BaseFragment.this.onRequestProgress(count, current, isUploading, requestCode);
		}

		@Override
		public void onFailure(HttpException error, String text) {
			LogUtils.e(text, error);
			// Closes the loading dialog and reports a fixed failure text through onTextResponse
			// with the same request code, so subclasses see failures in the text callback.
			loadingDialog.dismiss();
			onTextResponse("请求连接失败 请重试", requestCode);

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			String result = response.result;

			String[] split=result.split(";");
			LogUtils.e("changdu"+split.length);
			LogUtils.e("返回:" + result);
			// Runs before parsing, so the loading dialog may close before the subclass handles the
			// data.
			finishRequest();
			//数据格式解析
			try {
				JSONObject resultObj = new JSONObject(result);
				//是否需要截取返回的result
					if (resultObj.has("meta")) {
						JSONObject metaObj = new JSONObject(resultObj.getString("meta"));
						BaseFragment.this.onJsonResponse(metaObj, requestCode,false);
					} else {
						BaseFragment.this.onJsonResponse(resultObj, requestCode,false);
					}
			} catch (JSONException e) {
				e.printStackTrace();
				if (result != null) {
					BaseFragment.this.onTextResponse(result,requestCode);
				}
			}
		}
	}

	//显示进度条对话框
	public void showLoading() {
		// Shows the dialog only if it is not already showing and the activity is not finishing.
		if (!loadingDialog.isShowing())
			if (!activity.isFinishing()) {

				loadingDialog.show();
			}
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured in onCreate, so the activity, both dialogs and rootView all exist before
		// onCreateView runs.
		activity=getActivity();

		gson=new Gson();

		loadingDialog=new LoadingDialog(activity);

		confirmDialog=new ConfirmDialog(activity);

		requestTasks=new Vector<>();

		// The view is built once per fragment instance. ViewUtils.inject then binds annotated
		// fields against this root, and initViews runs after binding.
		rootView = createContentView(LayoutInflater.from(activity));

		ViewUtils.inject(this, rootView);

		initViews();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Returns the same rootView every time. If an earlier container still holds it, it is
		// detached first, because a view that already has a parent cannot be added to another
		// container.
		ViewGroup parent = (ViewGroup) rootView.getParent();

		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every tracked task gets t.cancel() when the fragment is destroyed.
		for(HttpHandler<String> t:requestTasks){
			t.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}



}
