// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), which no registry serves (not on Maven Central):
// only the method enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only three methods exist here, while xUtils 2's enum also has DELETE, HEAD, OPTIONS and
         * others.
         */
        GET, POST, PUT
    }
}
