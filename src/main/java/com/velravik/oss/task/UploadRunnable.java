/*
 * Uploads one local file to an OSS bucket with a single blocking put on the calling thread,
 * optionally marking the object public-read. run() reports onStart, derives the key from the site
 * path and cloud file name, gets a client from the shared OssManager, attaches a progress callback
 * and sends the request. A 200 status is reported as success; any other status becomes a
 * ServiceException built here. Token, client and service errors are each passed to onFailure.
 */
package com.velravik.oss.task;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velravik.oss.OssHttpClient;
import com.velravik.oss.exception.TokenFaileException;
import com.velravik.oss.test.App;
import com.velravik.oss.util.LogUtil;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

public class UploadRunnable extends LoadRunnable {
	private FileObjectInfo mObjectInfo;
	private String mUploadFilePath;
	private OssHttpClient.RequestCallBack mCallBack;
	private OSSClient ossClient;
	private boolean isPublic;

	public UploadRunnable(OssHttpClient.TokenType tokenType, final String uploadFilePath, FileObjectInfo objectInfo,
			OssHttpClient.RequestCallBack callBack, boolean isPublic) {
		super(tokenType);
		mObjectInfo = objectInfo;
		mUploadFilePath = uploadFilePath;
		mCallBack = callBack;
		this.isPublic = isPublic;
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void run() {
		try {
			if (mCallBack != null) {
				mCallBack.onStart(mObjectInfo.getCloudFileName());
			}

			UserCloudToken cloudToken = getCloudToken();
			String hostName = mObjectInfo.getHostName();
			String bucket = mObjectInfo.getBucket();
			String sitePath = mObjectInfo.getSitePath();
			String cloudFileName = mObjectInfo.getCloudFileName();
			// As in the other tasks, the first character of sitePath is dropped, so sitePath must
			// not be empty.
			String objectKey = sitePath.substring(1) + cloudFileName;
			ossClient = mOssManager.getOssClient(App.getContext(), cloudToken, hostName);
			PutObjectRequest req = new PutObjectRequest(bucket, objectKey, mUploadFilePath);
			if (isPublic) {
				ObjectMetadata meta = new ObjectMetadata();
				// The x-oss-object-acl header sets the object's access at upload time, making it
				// readable without signed requests.
				meta.setHeader("x-oss-object-acl", "public-read");
				req.setMetadata(meta);
				LogUtil.d("public", "here");
			}
			req.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request, long current, long total) {
					if (mCallBack != null) {
						mCallBack.onProgress(mObjectInfo.getCloudFileName(), total, current);
					}
				}
			});
			// setProgressCallback stores a single callback, so this second one, which also logs,
			// is the one in effect.
			req.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest req, long current, long total) {
					LogUtil.i("UploadRunnable", "onProgress : current =" + current + ", total = " + total);
					if (mCallBack != null) {
						// Arguments are passed as (total, current), the reverse of the SDK's
						// order.
						mCallBack.onProgress(mObjectInfo.getCloudFileName(), total, current);
					}
				}
			});

			// Blocks until the upload finishes; failures surface as the ClientException or
			// ServiceException caught below.
			PutObjectResult putObject = ossClient.putObject(req);
			int statusCode = putObject.getStatusCode();
			LogUtil.i("UploadRunnable", "statusCode = " + statusCode);
			if (statusCode == 200) {
				if (mCallBack != null) {
					mCallBack.onSuccess(mObjectInfo.getCloudFileName());
				}
			} else {
				if (mCallBack != null) {
					ServiceException ex = new ServiceException(statusCode, "服务器请求失败", "-1", "0", "", "");
					mCallBack.onFailure(mObjectInfo.getCloudFileName(), ex, ex.getMessage());
				}
			}
		} catch (TokenFaileException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudFileName(), e, e.getMessage());
			}
		} catch (ClientException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudFileName(), e, e.getMessage());
			}
		} catch (ServiceException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudFileName(), e, e.getRawMessage());
			}
		}
	}

}
