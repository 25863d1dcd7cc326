// Stands in for the host app's DOWNLOAD_INFO: the state of one file download.
package com.torbedor.plugin.download;

public class DOWNLOAD_INFO {
    public final String filePathName;
    /** 1 downloading, 2 paused or idle, 3 waiting, 4 finished. */
    public int downloadStatus;
    public long downloadSize;
    public long fileTotalSize;

    public DOWNLOAD_INFO(String filePathName) {
        this.filePathName = filePathName;
    }
}
