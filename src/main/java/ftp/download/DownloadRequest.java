package ftp.download;

import java.io.File;

/**
 * 单个下载请求的状态。
 */
public final class DownloadRequest {
    public final String remoteName;
    public final File localFile;
    /**
     * Independent status flags; a new request starts with all of them false.
     */
    public boolean ready;
    public boolean started;
    public boolean finished;
    public boolean failed;
    public boolean retryable;

    public DownloadRequest(File localFile, String remoteName) {
        this.remoteName = remoteName;
        this.localFile = localFile;
    }
}
