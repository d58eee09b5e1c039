/*
 * Wraps xUtils HttpUtils for subclasses. setBodyParams stages a form body, and sendRequest adds
 * query parameters and headers and sends. A RequestCallback per request turns the text reply into
 * a JSONObject, unwrapping a "meta" member when present, then calls onRequestSuccess with the
 * caller's request id; transport errors and unparseable replies go to onRequestFailure. Staged
 * body parameters are one-shot and consumed by the next POST, and requestIds counts outstanding
 * requests so the shared loading dialog closes when the last one finishes.
 */
package com.callevel.tourism.base;

import android.os.Bundle;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.dialog.ConfirmDialog;
import com.callevel.tourism.dialog.LoadingDialog;
import com.callevel.tourism.util.InstanceHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetActivity extends BaseActivity {
	private HttpUtils httpRequester;
	/**
	 * Staged by setBodyParams and added only to the next POST; hasBodyParams marks that a staged
	 * list is waiting.
	 */
	private List<NameValuePair> bodyParams;
	private boolean hasBodyParams,hasFileParams;
	protected BaseNetActivity self;
	private LoadingDialog loadingDialog;
	/**
	 * Works as a counter of outstanding requests: finishRequest removes the first entry, whichever
	 * id actually completed.
	 */
	private Vector<Integer> requestIds;
	/**
	 * Parallel arrays, with fileKeys[i] naming files[i], read only while hasFileParams is set.
	 */
	private String[] fileKeys;
	private File[] files;
	protected ConfirmDialog confirmDialog;

	/**
	 * 请求时开始的回调
	 */
	protected void onRequestStart(int requestId) {
	}

	/**
	 * setContentView 之后的回调
	 */
	protected void onViewReady() {
	}

	protected void onProgress(long total, long current,
                              boolean isUploading, int requestId) {
	}

	/**
	 * 请求失败后的回调
	 */
	protected abstract void onRequestFailure(String errorInfo, int requestId);

	/**
	 * 请求成功(目前只支持服务器返回json格式的数据),如果response中包含meta，默认回调中，
	 * 已经获取了meta中的内容，可以直接使用，无需处理。
	 *
	 * @param response   数据结果的内容
	 * @param requestId  请求id
	 */
	protected abstract void onRequestSuccess(JSONObject response,
                                             int requestId, boolean fromMemory);


	/**
	 * Within this class only onCancelled calls this hook.
	 */
	protected void onRequestComplete(int requestId) {
	}

	/**
	 * Sends with no query parameters, no loading dialog and no token header.
	 */
	public void sendRequest(HttpMethod httpMethod, String url, int requestId) {
		sendRequest(httpMethod, url, new String[]{}, new String[]{}, requestId,
				false, false,null);
	}

	public void sendRequest(HttpMethod httpMethod, String url,
						String[] paramNames, String[] paramValues, int requestId,String token) {
		sendRequest(httpMethod, url, paramNames, paramValues, requestId,
				false, false,token);
	}

	public void sendRequest(HttpMethod httpMethod, String url,
							String[] paramNames, String[] paramValues, int requestId,
							boolean showLoading, boolean useCacheOnFailure,String token) {
		// Mismatched arrays throw before the id is recorded, so a rejected call leaves requestIds
		// unchanged.
		if (paramNames.length != paramValues.length)
			throw new IllegalArgumentException(
					"check your Params key or value length!");
		requestIds.add(requestId);
		RequestCallback callback = new RequestCallback(requestId, showLoading);
		RequestParams params = new RequestParams();

		// paramNames go into the query string for every method; form fields come only from
		// setBodyParams.
		for (int i = 0; i < paramNames.length; i++) {
			params.addQueryStringParameter(paramNames[i], paramValues[i]);
		}
		// The token header is added only for a non-null, non-empty token.
		if(token!=null&&!token.equals("")) {
			params.addHeader("DOUZI_ACCESS_TOKEN", token);
		}
		params.addHeader("Content-Type","application/x-www-form-urlencoded");
		params.addHeader("Accept", "text/error");

		// Staged params are consumed only by POST, so a GET in between leaves them waiting.
		// Example: setBodyParams({"telphone"},{phone}) followed by a POST sends telphone in the
		// body and clears the flag.
		if(httpMethod == HttpMethod.POST){
			if (hasBodyParams) {
				params.addBodyParameter(bodyParams);
				hasBodyParams = false;
			}
			if(hasFileParams) {
				for (int i = 0; i < fileKeys.length; i++) {
					params.addBodyParameter(fileKeys[i],files[i]);
				}
				hasFileParams = false;
			}
		}
		httpRequester = InstanceHolder.getInstance();
		httpRequester.configUserAgent(Tourism_Application.appTag);
		// Both cache expiries are set to zero on the shared instance before each send.
		httpRequester.configCurrentHttpCacheExpiry(0L);
		httpRequester.configDefaultHttpCacheExpiry(0L);
		httpRequester.send(httpMethod, url, params, callback);
	}

	private class RequestCallback extends RequestCallBack<String> {
		private int requestId;
		private boolean showLoading;

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String text = response.result;
			LogUtils.e("返回:" + text + "statusCode:" + response.statusCode);
			// finishRequest runs before parsing, so the count and the dialog are updated even when
			// the reply is not JSON.
			finishRequest();
			Header[] header = response.getAllHeaders();
			if (header != null) {
				for (Header head : header) {
					System.out.println(head.getName() + "!!!!!" + head.getValue());
				}
			}
			try {
				JSONObject responseData = new JSONObject(text);
				// Example: {"meta":{"code":200}} delivers {"code":200}, while a reply without meta
				// is delivered whole; fromMemory is always false from this callback.
				if (responseData.has("meta")) {
					JSONObject meta = new JSONObject(responseData.getString("meta"));
					onRequestSuccess(meta, requestId, false);
				} else {
					onRequestSuccess(responseData, requestId, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A non-null reply that fails to parse is reported as a failure carrying the
				// parser's message.
				if (text != null)
					onRequestFailure(e.getMessage(),requestId);
			}
		}

		public RequestCallback(int requestId, boolean showLoading) {
			this.requestId = requestId;
			this.showLoading = showLoading;
		}

		@Override
		public void onStart() {
			if (showLoading)
				showLoadingDialog();
			LogUtils.e("请求：" + getRequestUrl());
			onRequestStart(requestId);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			onProgress(total, current, isUploading, requestId);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("YSF", "当前错误码：" + error.getExceptionCode() + "");
			LogUtils.e(msg, error);

			finishRequest();
			// Unlike onSuccess, this also dismisses the loading dialog directly, even while other
			// requests are pending.
			loadingDialog.dismiss();
			onRequestFailure(msg, requestId);
		}

		@Override
		public void onCancelled() {
			onRequestComplete(requestId);

		}

		public void finishRequest() {
			// Example: with two requests in flight, the first to finish shrinks the list to one
			// and leaves the dialog up. The second dismisses it (unless the activity is finishing)
			// and clears the list.
			if (requestIds.size() > 1) {
				requestIds.remove(0);
			} else {
				if (!isFinishing()) {
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
				requestIds.clear();
			}
		}

		public void showLoadingDialog() {
			if (!loadingDialog.isShowing()&&!isFinishing())
				loadingDialog.show();
		}

	}

	public void setBodyParams(String[] paramNames, String[] paramValues) {
		if (paramNames.length != paramValues.length)
			throw new IllegalArgumentException(
					"check your BodyParams key or value length!");
		// Replaces any previously staged list instead of appending to it.
		bodyParams = new ArrayList<NameValuePair>();
		String logParam = "body参数：";
		for (int i = 0; i < paramNames.length; i++) {
			BasicNameValuePair param = new BasicNameValuePair(paramNames[i],
					paramValues[i]);
			// 参数值可能含密码等敏感信息，日志中不输出
			logParam += paramNames[i] + "=***&";
			bodyParams.add(param);
		}
		// For names {"telphone","password"} logParam becomes "body参数：telphone=***&password=***".
		// With no names there is no "&" and nothing is trimmed.
		int end = logParam.lastIndexOf("&");
		if (end > 0) {
			logParam = logParam.substring(0, logParam.length() - 1);
		}
		hasBodyParams = true;
		LogUtils.e(logParam);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.self = this;
		try {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("载入中...");
		} catch (Exception e) {
			Log.e("YSFC", e.getMessage());
		}
		requestIds = new Vector<Integer>();
		confirmDialog = new ConfirmDialog(self);
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// onViewReady fires right after the layout is inflated, so overrides can already look up
		// views.
		onViewReady();
	}
}
