/*
 * Uploads one local file to an OSS bucket through the SDK's asynchronous resumable upload, but
 * blocks the calling thread until that upload ends, so it can run as an ordinary task. run()
 * reports onStart, builds the object key, gets a client from the shared OssManager, starts the
 * upload and waits on the returned task. Progress, success and upload failures reach the
 * RequestCallBack from the SDK's callbacks, while a token failure is reported from run() itself.
 * cancel() and run() share mTask and the inherited cancel flag, so a cancel from another thread
 * reaches the upload whenever it arrives.
 */
package com.velravik.oss.task;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.velravik.oss.OssHttpClient;
import com.velravik.oss.exception.TokenFaileException;
import com.velravik.oss.test.App;
import com.velravik.oss.util.LogUtil;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

public class AsynUploadRunnable extends LoadRunnable {
	private FileObjectInfo mObjectInfo;
	private String mUploadFilePath;
	private OssHttpClient.RequestCallBack mCallBack;
	private OSSClient ossClient;
	/**
	 * Volatile because cancel() reads it from a thread other than the one in run(); it stays null
	 * until the upload has been started.
	 */
	private volatile OSSAsyncTask<ResumableUploadResult> mTask;

	public AsynUploadRunnable(OssHttpClient.TokenType tokenType, final String uploadFilePath, FileObjectInfo objectInfo,
			OssHttpClient.RequestCallBack callBack) {
		super(tokenType);
		mObjectInfo = objectInfo;
		mUploadFilePath = uploadFilePath;
		mCallBack = callBack;
	}
	
	@Override
	public void cancel() {
		// Sets the shared flag, then stops the SDK task. If run() has not yet assigned mTask, only
		// the flag is set, and run() cancels the task once it has made it.
		super.cancel();
		if (mTask != null) {
			mTask.cancel();
		}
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
			// sitePath must be non-empty, since its first character is dropped: a site path
			// "/video/" with file "a.mp4" gives the key "video/a.mp4".
			String objectKey = sitePath.substring(1) + cloudFileName;
			ossClient = mOssManager.getOssClient(App.getContext(), cloudToken, hostName);
			ResumableUploadRequest req = new ResumableUploadRequest(bucket, objectKey, mUploadFilePath);
			req.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
				@Override
				public void onProgress(ResumableUploadRequest request, long current, long total) {
					LogUtil.i("UploadRunnable", "onProgress : current =" + current + ", total = " + total);
					if (mCallBack != null) {
						// The SDK hands over (current, total), but the callback takes them as
						// (total, current).
						mCallBack.onProgress(mObjectInfo.getCloudFileName(), total, current);
					}
				}
			});
			mTask = ossClient.asyncResumableUpload(req,
					new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

						@Override
						public void onSuccess(ResumableUploadRequest req, ResumableUploadResult res) {
							if (mCallBack != null) {
								mCallBack.onSuccess(mObjectInfo.getCloudFileName());
							}
						}

						@Override
						public void onFailure(ResumableUploadRequest req, ClientException ex,
								ServiceException serviceEx) {
							if (mCallBack != null) {
								// Only one of the two exceptions is set, depending on where the failure occurred
								if (ex != null) {
									mCallBack.onFailure(mObjectInfo.getCloudFileName(), ex, ex.getMessage());
								} else {
									mCallBack.onFailure(mObjectInfo.getCloudFileName(), serviceEx,
											serviceEx != null ? serviceEx.getRawMessage() : null);
								}
							}
						}
					});
			if (mIsCancel) {
				mTask.cancel();
			}
			// Blocks until the SDK task ends, so the thread running this task stays occupied for
			// the whole upload.
			mTask.waitUntilFinished();
		} catch (TokenFaileException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudFileName(), e, e.getMessage());
			}
		} 
	}

}
