// Stand-in for the cloud platform SDK (not served): the command a result answers.
package com.velravik.video.sdk.platform.constant;

public enum PlatformCmd {
    getObjectsList, getDownLoadObjectInfo, getUploadObjectInfo
}
