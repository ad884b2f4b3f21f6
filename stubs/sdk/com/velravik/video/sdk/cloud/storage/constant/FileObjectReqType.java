// Stand-in for the cloud platform SDK (not served): which objects a list asks for.
package com.velravik.video.sdk.cloud.storage.constant;

public enum FileObjectReqType {
    ALL
}
