// Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils), which no registry serves (not on Maven Central).
// HttpHandler calls every method on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private String requestUrl;

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public final String getRequestUrl() {
        return requestUrl;
    }

    // set by HttpHandler: the full URL, query string included
    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
