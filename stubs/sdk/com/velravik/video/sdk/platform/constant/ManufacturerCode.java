// Stand-in for the cloud platform SDK (not served): the maker's code given at start.
package com.velravik.video.sdk.platform.constant;

public enum ManufacturerCode {
    VELRAVIK;

    public String getCode() {
        return name();
    }
}
