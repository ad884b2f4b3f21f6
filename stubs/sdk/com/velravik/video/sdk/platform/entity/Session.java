// Stand-in for the cloud platform SDK (not served): sign-in. Any non-empty name and password sign in; the user id is the name.
package com.velravik.video.sdk.platform.entity;

import android.text.TextUtils;

import com.velravik.video.comm.entity.AppType;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

public class Session {
    private static Session session;
    private final String username;
    private final String serverPath;

    private Session(String username, String serverPath) {
        this.username = username;
        this.serverPath = serverPath;
    }

    /** Answers on the caller's thread before it returns. */
    public static void login(int requestId, String username, String password, AppType appType, String extra,
                             PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(null);
        if (Velravik.getServerPath() == null) {
            handler.onOtherFailure(result, new HttpException("The platform is not initialized"));
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            handler.onCommandExecFailure(result, 1);
        } else {
            session = new Session(username, Velravik.getServerPath());
            handler.onSuccess(result);
        }
    }

    public static Session getSession() {
        return session;
    }

    public String getUserId() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public String getServerPath() {
        return serverPath;
    }
}
