// Stand-in for the cloud platform SDK (not served): a page of the user's cloud files.
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.cloud.storage.entity.FileObject;

import java.util.List;

public class GetObjectsListResult extends PlatformResult {
    private List<FileObject> list;

    public GetObjectsListResult() {
        super(PlatformCmd.getObjectsList);
    }

    public List<FileObject> getFileObjectList() {
        return list;
    }

    public void setList(List<FileObject> list) {
        this.list = list;
    }
}
