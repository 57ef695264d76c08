/*
 * Mutable event that reports one step of a Wi-Fi enable, connect and download cycle, with the step
 * given by the type passed to the constructor. Callers fill in only the fields that matter for
 * that step before passing the event on. tryClaim lets just one handler take ownership of an
 * event.
 */
package media.download;

import app.enhance.StateNames;

import java.util.List;

/**
 * WiFi / 查询媒体下载 事件
 */
public final class MediaDownloadEvent {
    /**
     * This flag is set only through tryClaim and is never cleared.
     */
    public boolean claimed;
    public int downloadFailedCount;
    public String downloadFolderPath;
    public int downloadProgress;
    /** The transfer speed in KB/s while downloading. */
    public int downloadSpeed;
    public int downloadSuccessCount;

    public List downloadSuccessPathList;
    /**
     * The default failure source is 1; the Wi-Fi connect-failure path sets it to 2, and toString
     * shows it through StateNames.getTransferName.
     */
    public int failureSource = 1;
    public int totalCount;
    /**
     * Type codes 1 to 11 map to the names printed by toString, and any other value prints as
     * "null".
     */
    public final int type;
    public int wifiEnableErrorCode;
    public boolean wifiEnabled;
    public boolean downloadPaused;

    public MediaDownloadEvent(int i) {
        this.type = i;
    }

    /**
     * The method is synchronized, so among concurrent callers exactly one gets true and every
     * later call gets false.
     */
    public final synchronized boolean tryClaim() {
        if (this.claimed) {
            return false;
        }
        this.claimed = true;
        return true;
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder builder = new StringBuilder();
        builder.append("MediaDownloadEvent{type=");
        // The text form leaves out downloadSpeed, downloadFailedCount, wifiEnabled and
        // downloadPaused.
        switch (this.type) {
            case 1:
                str = "WIFI_START_ENABLE";
                break;

            case 2:
                str = "WIFI_ENABLE_SUCCESS";
                break;

            case 3:
                str = "WIFI_START_CONNECT";
                break;

            case 4:
                str = "WIFI_CONNECT_SUCCESS";
                break;

            case 5:
                str = "DOWNLOAD_START";
                break;

            case 6:
                str = "DOWNLOAD_PROGRESS";
                break;

            case 7:
                str = "DOWNLOAD_FILE";
                break;

            case 8:
                str = "DOWNLOAD_FAILED";
                break;

            case 9:
                str = "DOWNLOAD_SUCCESS";
                break;

            case 10:
                str = "DOWNLOAD_INTERRUPTED";
                break;

            case 11:
                str = "IDLE";
                break;

            default:
                str = "null";
                break;
        }
        builder.append(str);
        builder.append(", wifiEnableErrorCode=");
        builder.append(this.wifiEnableErrorCode);
        builder.append(", failureSource=");
        builder.append(StateNames.getTransferName(this.failureSource));
        builder.append(", downloadProgress=");
        builder.append(this.downloadProgress);
        builder.append(", downloadSuccessCount=");
        builder.append(this.downloadSuccessCount);
        builder.append(", totalCount=");
        builder.append(this.totalCount);
        builder.append(", downloadFolderPath='");
        // The path is printed between single quotes, and a null path shows as 'null'.
        builder.append(this.downloadFolderPath);

        builder.append("', downloadSuccessPathList=");
        builder.append(this.downloadSuccessPathList);
        builder.append('}');
        return builder.toString();
    }
}
