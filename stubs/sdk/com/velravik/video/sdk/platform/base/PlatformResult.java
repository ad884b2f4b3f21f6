// Stand-in for the cloud platform SDK (not served): a platform answer and its error, if any.
package com.velravik.video.sdk.platform.base;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class PlatformResult {
    private final PlatformCmd requestCommand;
    private HttpException httpException;
    private int errorCode;

    public PlatformResult(PlatformCmd requestCommand) {
        this.requestCommand = requestCommand;
    }

    public PlatformCmd getRequestCommand() {
        return requestCommand;
    }

    public HttpException getHttpException() {
        return httpException;
    }

    public void setHttpException(HttpException httpException) {
        this.httpException = httpException;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
