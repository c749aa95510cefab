// Stand-in for org.wlf.filedownloader (not served): what a finished download hands its listeners.
package org.wlf.filedownloader;

public class DownloadFileInfo {
}
