// Stand-in for the cloud platform SDK (not served): the platform could not be reached.
package com.velravik.video.sdk.http.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }
}
