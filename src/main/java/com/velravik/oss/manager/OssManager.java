package com.velravik.oss.manager;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

/**
 * 获取OSSClient的类
 * 
 */
public class OssManager {
	private static OssManager mInstance;
	private OssManager(){
	}
	public synchronized static OssManager getInstance() {
		if (mInstance == null) {
			mInstance = new OssManager();
		}
		return mInstance;
	}
	/**
	 * Unpacks the token's key ID, secret, security token and expire time and delegates to the
	 * overload below.
	 */
	public OSSClient getOssClient(Context context, UserCloudToken token,
			final String host) {
		final String cloudKeyId = token.getCloudKeyId();
		final String cloudKeySecret = token.getCloudKeySecret();
		final String cloudToken = token.getCloudToken();
		final long expireTime = token.getCloudExpireTime();
		return getOssClient(context, cloudKeyId, cloudKeySecret, cloudToken,
				expireTime, host);
	}
	public OSSClient getOssClient(Context context, final String cloudKeyId,
			final String cloudKeySecret, final String cloudToken,
			final long expireTime, final String host) {
		// The provider returns the same captured values on every request and fetches nothing.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				return new OSSFederationToken(cloudKeyId, cloudKeySecret,
						cloudToken, expireTime);
			}
		};
		return new OSSClient(context, "https://" + host,
				credentialProvider);
	}
}
