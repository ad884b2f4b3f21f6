// Stand-in for the cloud platform SDK (not served): where the files to upload go.
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.cloud.storage.entity.FileObjectInfo;

import java.util.List;

public class GetUploadObjectInfoResult extends PlatformResult {
    private List<FileObjectInfo> list;

    public GetUploadObjectInfoResult() {
        super(PlatformCmd.getUploadObjectInfo);
    }

    public List<FileObjectInfo> getFileObjectInfos() {
        return list;
    }

    public void setList(List<FileObjectInfo> list) {
        this.list = list;
    }
}
