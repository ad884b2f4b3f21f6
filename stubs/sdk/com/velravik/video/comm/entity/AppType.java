// Stand-in for the cloud platform SDK (not served): the kind of app that signs in.
package com.velravik.video.comm.entity;

public enum AppType {
    ANDROID
}
