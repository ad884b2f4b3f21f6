// Stand-in for the cloud platform SDK (not served): the user's storage tokens.
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

import java.util.List;

public class GetUserCloudTokenResult extends PlatformResult {
    private List<UserCloudToken> list;

    public GetUserCloudTokenResult() {
        super(null);
    }

    public List<UserCloudToken> getUserCloudTokenList() {
        return list;
    }

    public void setList(List<UserCloudToken> list) {
        this.list = list;
    }
}
