// Stand-in for the cloud platform SDK (not served): where an object is kept: bucket, storage host, site path and name.
package com.velravik.video.sdk.cloud.storage.entity;

public class FileObjectInfo {
    private String bucket;
    private String hostName;
    private String sitePath;
    private String cloudFileName;

    public FileObjectInfo(String bucket, String hostName, String sitePath, String cloudFileName) {
        this.bucket = bucket;
        this.hostName = hostName;
        this.sitePath = sitePath;
        this.cloudFileName = cloudFileName;
    }

    public String getBucket() {
        return bucket;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSitePath() {
        return sitePath;
    }

    public String getCloudFileName() {
        return cloudFileName;
    }
}
