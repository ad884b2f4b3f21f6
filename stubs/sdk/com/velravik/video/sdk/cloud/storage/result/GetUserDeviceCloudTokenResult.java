// Stand-in for the cloud platform SDK (not served): the storage tokens of the user's devices.
package com.velravik.video.sdk.cloud.storage.result;

public class GetUserDeviceCloudTokenResult extends GetUserCloudTokenResult {
}
