/*
 * Starts file downloads and uploads on background thread pools and gives the caller a Handler to
 * cancel each one. Each method builds a LoadRunnable for the job, submits it to a pool from
 * ThreadManager and wraps the same runnable in a Handler. The caller's RequestCallBack and token
 * type are passed into the runnable. Which pool is used depends on the method: the first download
 * overload uses the single pool, the other download overload the download pool, and uploads the
 * upload pool.
 */
package com.velravik.oss;

import com.velravik.oss.manager.ThreadManager;
import com.velravik.oss.task.AsynUploadRunnable;
import com.velravik.oss.task.DownloadRunnable;
import com.velravik.oss.task.LoadRunnable;
import com.velravik.oss.task.UploadRunnable;
import com.velravik.video.sdk.cloud.storage.entity.DownLoadObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;

public class OssHttpClient {

    public interface RequestCallBack {
        void onStart(String tag);

        void onProgress(String tag, long totalSize, long currentSize);

        void onSuccess(String tag);

        void onFailure(String tag, Exception e, String msg);

    }

    /**
     * 获取cloudToken的方法 目前有两种
     */
    public enum TokenType {
        DEVICE_TOKEN, CLOUD_TOKEN
    }

    /**
     * Always fetches with CLOUD_TOKEN and runs on the single pool, so jobs started through this
     * overload wait on that pool rather than the download pool.
     */
    public Handler download(String filePathdir, String fileName, DownLoadObjectInfo objectInfo,
                            boolean isRange, RequestCallBack callBack) {
        ThreadManager.ThreadPoolProxy threadPool = ThreadManager.getSinglePool();
        LoadRunnable runnable =
                new DownloadRunnable(TokenType.CLOUD_TOKEN, filePathdir, fileName, objectInfo, isRange,
                        callBack);
        threadPool.execute(runnable);
        return new Handler(runnable);
    }

    /**
     * Lets the caller pick the token type and submits the job to the download pool.
     */
    public Handler download(TokenType tokenType, String filePathdir, String fileName, DownLoadObjectInfo objectInfo,
                            boolean isRange, RequestCallBack callBack) {
        ThreadManager.ThreadPoolProxy threadPool = ThreadManager.getDownloadPool();
        LoadRunnable runnable =
                new DownloadRunnable(tokenType, filePathdir, fileName, objectInfo, isRange,
                        callBack);
        threadPool.execute(runnable);
        return new Handler(runnable);
    }

    public Handler upload(TokenType tokenType, String uploadFilePath,
                          FileObjectInfo objectInfo,
                          RequestCallBack callBack, boolean isPublic) {
        ThreadManager.ThreadPoolProxy threadPool = ThreadManager.getUploadPool();
        LoadRunnable runnable;
        // Public uploads get an UploadRunnable that also receives the flag; every other upload
        // uses an AsynUploadRunnable, which takes no flag.
        if (isPublic) {
            runnable =
                    new UploadRunnable(tokenType, uploadFilePath,
                            objectInfo, callBack, isPublic);
        } else {
            runnable =
                    new AsynUploadRunnable(tokenType, uploadFilePath,
                            objectInfo, callBack);
        }

        threadPool.execute(runnable);
        return new Handler(runnable);
    }

    /**
     * The constructor is private, so only OssHttpClient's methods create a Handler, each bound to
     * the one runnable they submitted.
     */
    public class Handler {
        private LoadRunnable mTask;

        private Handler(LoadRunnable task) {
            mTask = task;
        }

        /**
         * Tells the runnable itself to cancel first, then asks the download pool to cancel the
         * same runnable, whichever pool the job was actually submitted to.
         */
        public void cancel() {
            mTask.cancel();
            ThreadManager.ThreadPoolProxy downloadPool = ThreadManager.getDownloadPool();
            downloadPool.cancel(mTask);
        }
    }

}
