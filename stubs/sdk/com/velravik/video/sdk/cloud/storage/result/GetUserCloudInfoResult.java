// Stand-in for the cloud platform SDK (not served): the user's storage info.
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;

import java.util.List;

public class GetUserCloudInfoResult extends PlatformResult {
    private List<UserCloudInfo> list;

    public GetUserCloudInfoResult() {
        super(null);
    }

    public List<UserCloudInfo> getUserCloudInfoList() {
        return list;
    }

    public void setList(List<UserCloudInfo> list) {
        this.list = list;
    }
}
