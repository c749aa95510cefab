// Stand-in for org.wlf.filedownloader (not served): what a finished download hands its listeners.
package org.wlf.filedownloader;

public class DownloadFileInfo {
    private final String url;

    DownloadFileInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
