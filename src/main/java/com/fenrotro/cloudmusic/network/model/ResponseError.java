/*
 * Describes a failed request either by a caught throwable or by url, message and status code, and
 * renders it as text.
 */
package com.fenrotro.cloudmusic.network.model;

public class ResponseError extends ResponseBaseApi {
    private Throwable throwable;
    private String url;
    private String message;
    private int code;

    public ResponseError(Throwable throwable) {
        this.throwable = throwable;
    }

    public ResponseError(String url, String message, int code) {
        this.url = url;
        this.message = message;
        this.code = code;
    }
    public ResponseError() {

    }

    @Override
    public String toString() {
        // A throwable wins. Otherwise 404 and Not Found give "404 Not Found" with the url on the
        // next line.
        if (throwable != null)
            return throwable.getMessage();
        return code + " " + message + "\n" +  url;
    }
}
