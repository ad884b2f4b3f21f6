// Stand-in for the cloud platform SDK (not served): the callbacks of an asynchronous request.
package com.velravik.video.sdk.platform.handler;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;

public interface PlatformResultHandler {
    void onSuccess(PlatformResult result);

    void onOtherFailure(PlatformResult result, HttpException t);

    void onCommandExecFailure(PlatformResult result, int errorCode);
}
