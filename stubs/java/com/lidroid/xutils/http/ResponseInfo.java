// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), which no registry serves (not on Maven Central).
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {

    public T result;
    public final int statusCode;
    private final Header[] headers;

    ResponseInfo(T result, int statusCode, Header[] headers) {
        this.result = result;
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
