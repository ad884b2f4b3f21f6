// Stand-in for the cloud platform SDK (not served): a user's storage info.
package com.velravik.video.sdk.cloud.storage.entity;

public class UserCloudInfo {
    private String cloudBucket;
    private String photoUrl;
    private String cloudUrl;
    private String sitePath;

    public UserCloudInfo(String cloudBucket, String photoUrl, String cloudUrl, String sitePath) {
        this.cloudBucket = cloudBucket;
        this.photoUrl = photoUrl;
        this.cloudUrl = cloudUrl;
        this.sitePath = sitePath;
    }

    public String getCloudBucket() {
        return cloudBucket;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public String getSitePath() {
        return sitePath;
    }
}
