// Stand-in for the cloud platform SDK (not served): the service whose storage info is asked for.
package com.velravik.video.sdk.cloud.storage.constant;

public enum ServiceType {
    PERSONAL_CLOUD_STORAGE
}
