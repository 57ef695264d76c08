package mediadownload;

/**
 * Where the media import from the glasses stands, as the download bar shows it.
 */
public enum DownloadState {
    IDLE,
    FOUND,
    CONNECT,
    DOWNLOAD,
    SUCCESS,
    FAIL
}
