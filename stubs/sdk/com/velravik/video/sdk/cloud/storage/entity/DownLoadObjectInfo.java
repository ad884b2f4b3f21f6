// Stand-in for the cloud platform SDK (not served): where an object to download is kept.
package com.velravik.video.sdk.cloud.storage.entity;

public class DownLoadObjectInfo extends FileObjectInfo {

    public DownLoadObjectInfo(String bucket, String hostName, String sitePath, String cloudObjectName) {
        super(bucket, hostName, sitePath, cloudObjectName);
    }

    public String getCloudObjectName() {
        return getCloudFileName();
    }
}
