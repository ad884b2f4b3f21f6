// Stand-in for the cloud platform SDK (not served): its entry point. The platform is this machine: its address is the storage root folder named by the setting velravik.root.
package com.velravik.video.sdk;

import android.content.Context;

import com.velravik.video.comm.entity.ApiType;

public class Velravik {
    private static String serverPath;

    public static void initialize(Context context, ApiType apiType, String manufacturerCode) {
        serverPath = System.getProperty("velravik.root");
    }

    /** The platform's address, null before initialize. */
    public static String getServerPath() {
        return serverPath;
    }
}
