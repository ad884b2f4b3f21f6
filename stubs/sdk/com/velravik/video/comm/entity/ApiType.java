// Stand-in for the cloud platform SDK (not served): the kind of API the app uses.
package com.velravik.video.comm.entity;

public enum ApiType {
    SMART_HOME
}
