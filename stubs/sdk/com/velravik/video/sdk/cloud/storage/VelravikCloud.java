// Stand-in for the cloud platform SDK (not served): the cloud storage requests. The platform is the folder at
// the cloud URL (the storage root); a user's cloud files are the files in <root>/<userId>/, which the
// object-storage host (the setting velravik.host, host:port) serves. Tokens carry the settings
// velravik.keyId and velravik.keySecret and live velravik.tokenLifetime seconds. Handlers are called on the
// caller's thread before the request returns.
package com.velravik.video.sdk.cloud.storage;

import com.velravik.video.sdk.cloud.storage.constant.FileObjectReqType;
import com.velravik.video.sdk.cloud.storage.constant.FileObjectSortMethod;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.cloud.storage.entity.DownLoadObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.FileObject;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;
import com.velravik.video.sdk.cloud.storage.result.GetDownLoadObjectInfoResult;
import com.velravik.video.sdk.cloud.storage.result.GetObjectsListResult;
import com.velravik.video.sdk.cloud.storage.result.GetUploadObjectInfoResult;
import com.velravik.video.sdk.cloud.storage.result.GetUserCloudInfoResult;
import com.velravik.video.sdk.cloud.storage.result.GetUserCloudTokenResult;
import com.velravik.video.sdk.cloud.storage.result.GetUserDeviceCloudTokenResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class VelravikCloud {
    /** The error code of a user the platform has no folder for. */
    public static final int ERROR_NO_SUCH_USER = 404;

    private static VelravikCloud cloud;
    private Session session;
    private String cloudUrl;

    public synchronized static VelravikCloud getVelravikCloud() {
        if (cloud == null) {
            cloud = new VelravikCloud();
        }
        return cloud;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setVelravikCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public GetUserCloudTokenResult getUserCloudToken(int requestId) {
        return token(new GetUserCloudTokenResult());
    }

    public GetUserDeviceCloudTokenResult getUserDeviceCloudToken(int requestId) {
        return token(new GetUserDeviceCloudTokenResult());
    }

    public void getUserCloudInfo(int requestId, ServiceType serviceType, String startTime, String endTime,
                                 PlatformResultHandler handler) {
        GetUserCloudInfoResult result = checked(new GetUserCloudInfoResult());
        if (ok(result)) {
            result.setList(Collections.singletonList(new UserCloudInfo(bucket(), host(), host(), sitePath())));
        }
        reply(result, handler);
    }

    /** The files of the user's folder by name, the page (from 1) of pageSize of them. */
    public void getObjectsList(int requestId, String dirId, FileObjectReqType reqType, FileObjectSortMethod sortMethod,
                               String keyword, int page, int pageSize, PlatformResultHandler handler) {
        GetObjectsListResult result = checked(new GetObjectsListResult());
        if (ok(result)) {
            File[] files = new File(cloudUrl, session.getUserId()).listFiles(File::isFile);
            Arrays.sort(files);
            int from = (int) Math.min(files.length, (page - 1L) * pageSize);
            int to = (int) Math.min(files.length, (long) from + pageSize);
            List<FileObject> list = new ArrayList<>();
            for (File file : Arrays.asList(files).subList(from, to)) {
                FileObject obj = new FileObject();
                obj.setDirId(dirId);
                obj.setFileName(file.getName());
                obj.setFileSize(file.length());
                list.add(obj);
            }
            result.setList(list);
        }
        reply(result, handler);
    }

    public void getDownLoadObjectInfo(int requestId, List<String> ids, int page, int pageSize,
                                      PlatformResultHandler handler) {
        GetDownLoadObjectInfoResult result = checked(new GetDownLoadObjectInfoResult());
        if (ok(result)) {
            List<FileObjectInfo> list = new ArrayList<>();
            for (String id : ids) {
                list.add(new DownLoadObjectInfo(bucket(), host(), sitePath(), id));
            }
            result.setList(list);
        }
        reply(result, handler);
    }

    public void getUploadObjectInfo(int requestId, List<FileObject> fileObjects, int page, int pageSize,
                                    PlatformResultHandler handler) {
        GetUploadObjectInfoResult result = checked(new GetUploadObjectInfoResult());
        if (ok(result)) {
            List<FileObjectInfo> list = new ArrayList<>();
            for (FileObject obj : fileObjects) {
                list.add(new FileObjectInfo(bucket(), host(), sitePath(), obj.getFileName()));
            }
            result.setList(list);
        }
        reply(result, handler);
    }

    private <T extends GetUserCloudTokenResult> T token(T result) {
        if (ok(checked(result))) {
            long expireTime = System.currentTimeMillis() / 1000
                    + Long.parseLong(System.getProperty("velravik.tokenLifetime", "3600"));
            result.setList(Collections.singletonList(new UserCloudToken(System.getProperty("velravik.keyId", "keyId"),
                    System.getProperty("velravik.keySecret", "keySecret"), UUID.randomUUID().toString(), expireTime)));
        }
        return result;
    }

    /** Records the platform's error first: an address that can't be reached, or a user with no folder. */
    private <T extends PlatformResult> T checked(T result) {
        if (cloudUrl == null || !new File(cloudUrl).isDirectory()) {
            result.setHttpException(new HttpException("Can't reach the platform at " + cloudUrl));
        } else if (!new File(cloudUrl, session.getUserId()).isDirectory()) {
            result.setErrorCode(ERROR_NO_SUCH_USER);
        }
        return result;
    }

    private static boolean ok(PlatformResult result) {
        return result.getHttpException() == null && result.getErrorCode() == 0;
    }

    private static void reply(PlatformResult result, PlatformResultHandler handler) {
        if (result.getHttpException() != null) {
            handler.onOtherFailure(result, result.getHttpException());
        } else if (result.getErrorCode() != 0) {
            handler.onCommandExecFailure(result, result.getErrorCode());
        } else {
            handler.onSuccess(result);
        }
    }

    private static String bucket() {
        return System.getProperty("velravik.bucket", "velravik");
    }

    private static String host() {
        return System.getProperty("velravik.host");
    }

    private String sitePath() {
        return "/" + session.getUserId() + "/";
    }
}
