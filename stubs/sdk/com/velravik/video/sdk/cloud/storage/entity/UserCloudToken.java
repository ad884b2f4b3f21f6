// Stand-in for the cloud platform SDK (not served): a storage token: key id, secret, token and expiry in epoch seconds.
package com.velravik.video.sdk.cloud.storage.entity;

public class UserCloudToken {
    private String cloudKeyId;
    private String cloudKeySecret;
    private String cloudToken;
    private long cloudExpireTime;

    public UserCloudToken(String cloudKeyId, String cloudKeySecret, String cloudToken, long cloudExpireTime) {
        this.cloudKeyId = cloudKeyId;
        this.cloudKeySecret = cloudKeySecret;
        this.cloudToken = cloudToken;
        this.cloudExpireTime = cloudExpireTime;
    }

    public String getCloudKeyId() {
        return cloudKeyId;
    }

    public String getCloudKeySecret() {
        return cloudKeySecret;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public long getCloudExpireTime() {
        return cloudExpireTime;
    }
}
