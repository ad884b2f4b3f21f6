/*
 * Downloads one OSS object into a local directory on the calling thread, optionally resuming where
 * an earlier attempt stopped. run() reads the object's size with a HEAD request, then issues a
 * GET, ranged from a saved byte offset when range mode is on, and streams the body into a
 * preallocated file named after the cloud object plus ".temp". In range mode each chunk also
 * rewrites the running byte count into a small text file under a ".temp" subfolder, which the next
 * run reads back as its start offset. Only an uncancelled transfer renames the file to the
 * requested name, deletes the offset file and reports success.
 */
package com.velravik.oss.task;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.Range;
import com.velravik.oss.OssHttpClient;
import com.velravik.oss.exception.TokenFaileException;
import com.velravik.oss.test.App;
import com.velravik.oss.util.LogUtil;
import com.velravik.video.sdk.cloud.storage.entity.DownLoadObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadRunnable extends LoadRunnable {
	private String mDownLoadFileName;// 下载文件名
	private DownLoadObjectInfo mObjectInfo;

	private boolean mIsRange;
	private OssHttpClient.RequestCallBack mCallBack;
	private String mDownLoadDir;
	private String mDownLoadTemp;

	public DownloadRunnable(OssHttpClient.TokenType tokenType, String downLoadDir, String fileName,
			DownLoadObjectInfo objectInfo, boolean isRange, OssHttpClient.RequestCallBack callBack) {
		super(tokenType);
		mDownLoadFileName = fileName;
		mObjectInfo = objectInfo;
		mIsRange = isRange;
		mCallBack = callBack;
		mDownLoadDir = downLoadDir;
		// Folder for the offset files, hidden inside the download directory.
		mDownLoadTemp = mDownLoadDir + "/.temp";
	}

	@Override
	public void run() {
		try {
			if (mCallBack != null) {
				mCallBack.onStart(mObjectInfo.getCloudObjectName());
			}

			UserCloudToken userCloudToken = getCloudToken();
			String sitePath = mObjectInfo.getSitePath();
			String bucket = mObjectInfo.getBucket();
			String objectName = mObjectInfo.getCloudObjectName();
			// As in the upload tasks, the leading character of sitePath is dropped to form the
			// key.
			String objectKey = sitePath.substring(1) + objectName;
			LogUtil.i("DownLoadRunnable", "objectName = " + objectKey);
			OSSClient ossClient = mOssManager.getOssClient(App.getContext(), userCloudToken, mObjectInfo.getHostName());
			HeadObjectRequest headReq = new HeadObjectRequest(bucket, objectKey);
			HeadObjectResult headObjectResult = ossClient.headObject(headReq);
			ObjectMetadata metadata = headObjectResult.getMetadata();
			// Full object size from the HEAD reply; it serves as both the range end and the
			// preallocated file length.
			long contentLength = metadata.getContentLength();
			GetObjectRequest request = new GetObjectRequest(bucket, objectKey);
			long startIndex = 0;
			String loadTempPath = mDownLoadTemp + File.separator + objectName + ".txt";
			String loadingTempPath = mDownLoadDir + File.separator + mObjectInfo.getCloudObjectName() + ".temp";
			String loadFilePath = mDownLoadDir + File.separator + mDownLoadFileName;
			if (mIsRange) {
				File file = new File(loadTempPath);
				// An offset file left by an interrupted run supplies the resume point; its first
				// line is the count of bytes already written.
				if (file.exists() && file.length() > 0) {
					BufferedReader bufR = new BufferedReader(new FileReader(file));
					String total = bufR.readLine();
					startIndex += Long.parseLong(total);
					bufR.close();
				}

				LogUtil.i("DownLoadRunnable", "temp startIndex = " + startIndex + "/contentLength = " + contentLength);

				// Range ends are inclusive: with 4096 bytes saved and a 10000-byte object, the
				// request asks for bytes 4096 to 9999.
				Range range = new Range(startIndex, contentLength - 1);
				request.setRange(range);
			}
			GetObjectResult objectResult = ossClient.getObject(request);
			int statusCode = objectResult.getStatusCode();
			LogUtil.i("DownLoadRunnable", "statusCode = " + statusCode);
			// 200 answers a whole-object request and 206 a ranged one; any other status is
			// reported as a ServiceException built here.
			if (statusCode == 206 || statusCode == 200) {
				InputStream inStream = objectResult.getObjectContent();
				File loadingFile = new File(loadingTempPath);
				if (!loadingFile.exists()) {
					File parentFile = loadingFile.getParentFile();
					if (parentFile != null) {
						parentFile.mkdirs();
					}
					loadingFile.createNewFile();
				}

				LogUtil.i("DownLoadRunnable", "file path = " + loadingFile.getAbsolutePath());

				RandomAccessFile raf = new RandomAccessFile(loadingFile.getAbsolutePath(), "rwd");
				LogUtil.i("DownLoadRunnable", "acc file path = " + mDownLoadDir + File.separator
						+ mObjectInfo.getCloudObjectName() + ".temp");
				// Sizing the file to the full length and then seeking to the offset lets resumed
				// bytes land at their own positions while earlier bytes stay in place.
				raf.setLength(contentLength);
				raf.seek(startIndex);
				int len = 0;
				byte[] buf = new byte[1024];
				long total = startIndex;
				// The cancel flag is checked once per 1024-byte read, so a cancel takes effect
				// after at most one more chunk, leaving the partial file and offset for a later
				// resume.
				while (((len = inStream.read(buf)) != -1) && !mIsCancel) {
					raf.write(buf, 0, len);
					total += len;

					if (mIsRange) {
						File file = new File(loadTempPath);
						if (!file.exists()) {
							File parentFile = file.getParentFile();
							if (!parentFile.exists()) {
								parentFile.mkdirs();
							}
							file.createNewFile();
						}

						// Rewritten from position 0 for each chunk; the count only grows, so each
						// new value has at least as many digits as the last and fully covers it.
						RandomAccessFile posAccessFile = new RandomAccessFile(file, "rwd");
						posAccessFile.write(String.valueOf(total).getBytes());
						posAccessFile.close();
					}
					LogUtil.i("DownLoadRunnable", "temp startIndex = " + total + "/contentLength = " + contentLength);
					if (mCallBack != null) {
						mCallBack.onProgress(mObjectInfo.getCloudObjectName(), contentLength, total);
					}
				}
				raf.close();
				inStream.close();
				// A cancelled download keeps its .temp file and sends neither a success nor a
				// failure callback.
				if (!mIsCancel) {
					File f = new File(loadingTempPath);
					f.renameTo(new File(loadFilePath));
					LogUtil.i("DownLoadRunnable", "download file path = " + mDownLoadDir + File.separator
							+ mDownLoadFileName);
					LogUtil.i("DownLoadRunnable", "DOWNLOAD SUCCESS");

					if (mIsRange) {
						File file = new File(loadTempPath);
						if (file.exists()) {
							file.delete();
						}
					}

					if (mCallBack != null) {
						mCallBack.onSuccess(mObjectInfo.getCloudObjectName());
					}
				}
			} else {
				if (mCallBack != null) {
					ServiceException ex = new ServiceException(statusCode, "服务器请求失败", "-1", "0", "", "");
					mCallBack.onFailure(mObjectInfo.getCloudObjectName(), ex, ex.getMessage());
				}
			}
		} catch (TokenFaileException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudObjectName(), e, e.getMessage());
			}
		} catch (ClientException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudObjectName(), e, e.getMessage());
			}
		} catch (ServiceException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudObjectName(), e, e.getRawMessage());
			}
		} catch (FileNotFoundException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudObjectName(), e, e.getMessage());
			}
		} catch (IOException e) {
			if (mCallBack != null) {
				mCallBack.onFailure(mObjectInfo.getCloudObjectName(), e, e.getMessage());
			}
		}

	}
}
