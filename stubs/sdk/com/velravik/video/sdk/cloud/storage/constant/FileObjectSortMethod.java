// Stand-in for the cloud platform SDK (not served): the order of an object list.
package com.velravik.video.sdk.cloud.storage.constant;

public enum FileObjectSortMethod {
    SORT_BY_SYS
}
