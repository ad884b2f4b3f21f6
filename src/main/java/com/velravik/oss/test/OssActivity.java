/*
 * Runs a cloud storage demo. On start it asks VelravikCloud for the object list and remembers the
 * first .jpg object; buttons then download that object or upload a fixed local .mp4 file. Each
 * transfer takes two steps: first a platform request, whose reply reaches this class's onSuccess
 * and is dispatched on the request command, then an OssHttpClient transfer started from that
 * reply. Fields carry state between the steps: mFileObj and mLoadObjectInfo for download,
 * mFileObjectInfo for upload, and the returned handles that the stop buttons cancel. A download
 * can only start after the list reply has arrived.
 */
package com.velravik.oss.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ServiceException;
import com.velravik.oss.OssHttpClient;
import com.velravik.oss.util.LogUtil;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.FileObjectReqType;
import com.velravik.video.sdk.cloud.storage.constant.FileObjectSortMethod;
import com.velravik.video.sdk.cloud.storage.entity.DownLoadObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.FileObject;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;
import com.velravik.video.sdk.cloud.storage.result.GetDownLoadObjectInfoResult;
import com.velravik.video.sdk.cloud.storage.result.GetObjectsListResult;
import com.velravik.video.sdk.cloud.storage.result.GetUploadObjectInfoResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.example.ossdemo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OssActivity extends Activity implements View.OnClickListener, PlatformResultHandler {

    /**
     * Handle of the current download, kept so stopDownload can cancel it; each new download
     * replaces it.
     */
    private OssHttpClient.Handler mHandler;
    /**
     * Holds the first .jpg object from the list reply. It stays null until a reply containing one
     * arrives, and requestDownLoad does nothing while it is null.
     */
    private FileObject mFileObj;
    /**
     * First entry of the download info reply, which is passed to OssHttpClient.download.
     */
    private DownLoadObjectInfo mLoadObjectInfo;

    /**
     * Built when the activity is constructed, so Session.getSession() must already hold a
     * logged-in session. For user name u1, the path under external storage ends in
     * /OSS_DOWNLOAD/u1/aaa.mp4.
     */
    String uploadFilePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/OSS_DOWNLOAD/"
            + Session.getSession().getUsername()
            + "/aaa.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oss);
        findViewById(R.id.btn_start_download).setOnClickListener(this);
        findViewById(R.id.btn_stop_download).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_stop_upload).setOnClickListener(this);
        VelravikCloud velravikCloud = VelravikCloud.getVelravikCloud();
        // Requests the full object list. The reply arrives in onSuccess under
        // PlatformCmd.getObjectsList, where the first .jpg is picked.
        velravikCloud.getObjectsList(1000, "0", FileObjectReqType.ALL, FileObjectSortMethod.SORT_BY_SYS,
                null, 1, Integer.MAX_VALUE, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button ids are distinct, so at most one branch runs per click, even though the last
        // two checks are separate ifs.
        if (R.id.btn_start_download == id) {
            requestDownLoad();
        } else if (R.id.btn_stop_download == id) {
            stopDownload();
        }
        if (R.id.btn_upload == id) {
            requestUpload();
        }
        if (R.id.btn_stop_upload == id){
            stopUpload();
        }
    }

    /**
     * Runs only after the upload info reply has set mFileObjectInfo. It sends the file at
     * uploadFilePath and stores the returned handle in handler for stopUpload.
     */
    private void upload() {
        OssHttpClient client = new OssHttpClient();
        handler = client.upload(OssHttpClient.TokenType.CLOUD_TOKEN, uploadFilePath, mFileObjectInfo, new OssHttpClient.RequestCallBack() {
            @Override
            public void onSuccess(String objectName) {
                LogUtil.i("OssActivity", "objectName = " + objectName
                        + " , "
                        + "onSuccess");
            }

            @Override
            public void onStart(String objectName) {
                LogUtil.i("OssActivity", "objectName = " + objectName
                        + " , "
                        + "onStart");
            }

            @Override
            public void onProgress(String objectName, long total, long current) {
                LogUtil.i("OssActivity", "objectName = " + objectName + " , "
                        + "total = " + total
                        + " , "
                        + "current = " + current
                        + " , "
                        + "onProgress");
            }

            @Override
            public void onFailure(String objectName, Exception ex, String msg) {
                LogUtil.i("OssActivity", "objectName = " + objectName + " , "
                        + "onFailure" + " ; " + "msg = " + msg);
                // A failure is always logged. For a ServiceException from the OSS library, the
                // service error code, request id, host id and raw message are also logged.
                if (ex instanceof ServiceException) {
                    ServiceException serviceException = (ServiceException) ex;
                    LogUtil.e("OssActivity", "ErrorCode=" + serviceException.getErrorCode());
                    LogUtil.e("OssActivity", "RequestId=" + serviceException.getRequestId());
                    LogUtil.e("OssActivity", "HostId=" + serviceException.getHostId());
                    LogUtil.e("OssActivity", "RawMessage=" + serviceException.getRawMessage());
                }
            }
        }, false);
    }

    /**
     * Handle of the current upload, kept apart from mHandler so that each stop button cancels only
     * its own transfer.
     */
    private OssHttpClient.Handler handler;

    /**
     * 暂停上传
     */
    private void stopUpload() {
        // Pressing stop before any upload has started does nothing.
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Upload target returned by the cloud for the local file; onSuccess sets it just before
     * calling upload.
     */
    private FileObjectInfo mFileObjectInfo;

    /**
     * 向云平台发送请求以获取可上传文件信息
     */
    private void requestUpload() {
        File file = new File(uploadFilePath);
        // If the local file is missing, no request is made and a toast reports this instead.
        if (file.exists()) {
            List<FileObject> fileObjects = new ArrayList<>();
            // Describes the single file to upload: directory id "0", the file's own name and its
            // size in bytes, for example 1048576 for a 1 MiB file.
            FileObject obj  = new FileObject();
            obj.setDirId("0");
            obj.setFileName(file.getName());
            obj.setFileSize(file.length());
            fileObjects.add(obj);

            // The reply arrives in onSuccess under PlatformCmd.getUploadObjectInfo, which then
            // calls upload.
            VelravikCloud.getVelravikCloud().getUploadObjectInfo(3000, fileObjects,
                    1, Integer.MAX_VALUE, this);
        } else {
            Toast.makeText(this, R.string.there_is_no_this_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 向云平台发送请求以获取可下载文件信息
     */
    private void requestDownLoad() {
        // No .jpg object has been found yet
        if (mFileObj == null) {
            return;
        }
        // Asks for download info for this one object id. The reply reaches onSuccess under
        // PlatformCmd.getDownLoadObjectInfo, which calls download.
        VelravikCloud.getVelravikCloud().getDownLoadObjectInfo(2000, Arrays.asList(mFileObj.getId()),
                1, Integer.MAX_VALUE, this);
    }

    /**
     * 暂停下载
     */
    private void stopDownload() {
        // Pressing stop before any download has started does nothing.
        if (mHandler != null) {
            mHandler.cancel();
        }
    }

    /**
     * 开始下载
     */
    private void download() {
        OssHttpClient ossClient = new OssHttpClient();
        // Uses the file name of the picked list object and the info from the download reply, so
        // both mFileObj and mLoadObjectInfo must already be set.
        mHandler = ossClient.download(OssHttpClient.TokenType.CLOUD_TOKEN, "dir", mFileObj.getFileName(), mLoadObjectInfo, true, new OssHttpClient.RequestCallBack() {
            @Override
            public void onSuccess(String objectName) {
                LogUtil.i("OssActivity", "objectName = " + objectName
                        + " , "
                        + "onSuccess");
            }

            @Override
            public void onStart(String objectName) {
                LogUtil.i("OssActivity", "objectName = " + objectName
                        + " , "
                        + "onStart");
            }

            @Override
            public void onProgress(String objectName, long total, long current) {
                LogUtil.i("OssActivity", "objectName = " + objectName + " , "
                        + "total = " + total
                        + " , "
                        + "current = " + current
                        + " , "
                        + "onProgress");
            }

            @Override
            public void onFailure(String objectName, Exception ex, String msg) {
                // Logs the same way as the upload failure callback.
                LogUtil.i("OssActivity", "objectName = " + objectName + " , "
                        + "onFailure" + " ; " + "msg = " + msg);
                if (ex instanceof ServiceException) {
                    ServiceException serviceException = (ServiceException) ex;
                    LogUtil.e("OssActivity", "ErrorCode=" + serviceException.getErrorCode());
                    LogUtil.e("OssActivity", "RequestId=" + serviceException.getRequestId());
                    LogUtil.e("OssActivity", "HostId=" + serviceException.getHostId());
                    LogUtil.e("OssActivity", "RawMessage=" + serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // One handler serves all three requests, so the reply's command chooses both the branch
        // and the result subclass to cast to.
        PlatformCmd cmd = result.getRequestCommand();
        if (PlatformCmd.getObjectsList == cmd) {
            GetObjectsListResult infoResult = (GetObjectsListResult) result;
            List<FileObject> fileObjectList = infoResult.getFileObjectList();
            // Stops at the first name ending in .jpg. If there is none, mFileObj keeps its earlier
            // value.
            for (FileObject obj : fileObjectList) {
                if (obj.getFileName().endsWith(".jpg")){
                    mFileObj = obj;
                    break;
                }
            }

        } else if (PlatformCmd.getDownLoadObjectInfo == cmd) {
            GetDownLoadObjectInfoResult infoResult = (GetDownLoadObjectInfoResult) result;
            // Only the first info entry is used, matching the single id sent by requestDownLoad.
            mLoadObjectInfo = (DownLoadObjectInfo) infoResult.getDownLoadObjectInfo().get(0);
            LogUtil.e("OssActivity","download ...." + mLoadObjectInfo.getCloudObjectName());
            download();
        }else if (PlatformCmd.getUploadObjectInfo == cmd){
            GetUploadObjectInfoResult infoResult = (GetUploadObjectInfoResult) result;
            List<FileObjectInfo> fileObjectInfos = infoResult.getFileObjectInfos();
            // Only the first entry is used, matching the single FileObject sent by requestUpload.
            mFileObjectInfo = fileObjectInfos.get(0);
            upload();
        }
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {

    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException t) {

    }
}
