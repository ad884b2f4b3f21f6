// Stand-in for the cloud platform SDK (not served): a file in the user's cloud folder.
package com.velravik.video.sdk.cloud.storage.entity;

public class FileObject {
    private String dirId;
    private String fileName;
    private long fileSize;

    /** A file is known by its name in the user's folder. */
    public String getId() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
