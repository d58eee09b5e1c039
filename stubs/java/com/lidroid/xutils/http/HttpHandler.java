// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils), which no registry serves (not on Maven Central).
// Runs one request with java.net.HttpURLConnection on a pool thread (HttpUtils) and delivers the
// callbacks on the main thread; cancel() stops every later callback.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHandler<T> implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String requestUrl;
    private final RequestParams params;
    private final String userAgent;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String userAgent,
                       RequestCallBack<T> callBack) {
        this.method = method;
        this.params = params;
        this.userAgent = userAgent;
        this.callBack = callBack;
        String query = encodeForm(params.queryParams);
        this.requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        callBack.setRequestUrl(requestUrl);
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        callBack.onCancelled();
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection = conn;
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            for (Header header : params.headers) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            // 只有 POST 带请求体：有文件时用 multipart/form-data，否则是 url-encoded 表单
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body;
                if (params.fileParams.isEmpty()) {
                    body = encodeForm(params.bodyParams).getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                } else {
                    String boundary = "----xUtilsBoundary" + System.nanoTime();
                    body = multipart(boundary);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            final int code = conn.getResponseCode();
            if (code >= 300) {
                final String message = conn.getResponseMessage();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(code, message), message);
                    }
                });
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            copy(in, bytes);
            in.close();
            final long length = bytes.size();
            final String text = new String(bytes.toByteArray(), "UTF-8");
            final Header[] headers = headers(conn);
            // Progress is reported only once here, after the whole body is read, with total and
            // current both equal to the body size, and never with isUploading true. xUtils 2 calls
            // onLoading as the transfer runs, including upload progress for request bodies.
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(length, length, false);
                }
            });
            post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) text, code, headers));
                }
            });
        } catch (IOException e) {
            final String message = e.toString();
            final HttpException error = new HttpException(0, message);
            error.initCause(e);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, message);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 回调在主线程执行；cancel() 之后不再回调
    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    // name=value&... (UTF-8); a null value gives the bare name
    private static String encodeForm(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                if (pair.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair pair : params.bodyParams) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
            String fileName = entry.getValue().getName();
            String type = URLConnection.guessContentTypeFromName(fileName);
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(entry.getValue());
            copy(in, out);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static Header[] headers(HttpURLConnection conn) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue; // the status line
            }
            for (String value : field.getValue()) {
                list.add(new BasicHeader(field.getKey(), value));
            }
        }
        return list.toArray(new Header[list.size()]);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
