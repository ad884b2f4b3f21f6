// Stand-in for the cloud platform SDK (not served): where the objects to download are kept.
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;

import java.util.List;

public class GetDownLoadObjectInfoResult extends PlatformResult {
    private List<FileObjectInfo> list;

    public GetDownLoadObjectInfoResult() {
        super(PlatformCmd.getDownLoadObjectInfo);
    }

    public List<FileObjectInfo> getDownLoadObjectInfo() {
        return list;
    }

    public void setList(List<FileObjectInfo> list) {
        this.list = list;
    }
}
