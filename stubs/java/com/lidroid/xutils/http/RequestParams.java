// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), which no registry serves (not on Maven Central).
// HttpHandler reads the lists: query pairs go into the URL, body pairs and files into a POST body.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    final List<Header> headers = new ArrayList<Header>();
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        bodyParams.addAll(nameValuePairs);
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }
}
