// Stand-in for xUtils 2's HttpException (com.lidroid.xutils), which no registry serves (not on Maven Central).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    // code: the HTTP status, or 0 when the request failed with an IOException
    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
