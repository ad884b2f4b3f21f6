/*
 * Base for the transfer tasks: it holds the token type chosen at construction, a token source, the
 * shared OssManager, and a volatile cancel flag that cancel() sets and subclasses poll.
 */
package com.velravik.oss.task;

import com.velravik.oss.VelravikCloudToken;
import com.velravik.oss.OssHttpClient;
import com.velravik.oss.exception.TokenFaileException;
import com.velravik.oss.manager.OssManager;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

public abstract class LoadRunnable implements Runnable {
	private OssHttpClient.TokenType mTokenType;

	private VelravikCloudToken mCloudToken;

	public OssManager mOssManager;

	public LoadRunnable(OssHttpClient.TokenType tokenType) {
		mTokenType = tokenType;
		mCloudToken = VelravikCloudToken.newInstance();
		mOssManager = OssManager.getInstance();
	}

	public volatile boolean mIsCancel = false;

	public void cancel() {
		mIsCancel = true;
	}

	/**
	 * Picks the user or device token by type; any other type, including null, yields null.
	 */
	public UserCloudToken getCloudToken() throws TokenFaileException {
		if (OssHttpClient.TokenType.CLOUD_TOKEN.equals(mTokenType)) {
			return mCloudToken.getUserCloudToken();
		} else if (OssHttpClient.TokenType.DEVICE_TOKEN.equals(mTokenType)) {
			return mCloudToken.getDeviceCloudToken();
		}
		return null;
	}
}
