// Stand-in for org.wlf.filedownloader (not served): a download listener whose methods do nothing
// until overridden.
package org.wlf.filedownloader.listener.simple;

import org.wlf.filedownloader.DownloadFileInfo;

public abstract class OnSimpleFileDownloadStatusListener {
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
    }

    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
    }
}
