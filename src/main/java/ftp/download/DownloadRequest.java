package ftp.download;

import java.io.File;

/**
 * 单个下载请求的状态。
 */
public final class DownloadRequest {
    public final String remoteName;
    public final File localFile;
    /**
     * Independent status flags; a new request starts with all of them false. For an AR screenshot
     * package: ready and started say the plan holds its msg_list.bin and photo.jpg,
     * msgListReady and photoReady that they were downloaded, emitted that the package was reported.
     */
    public boolean ready;
    public boolean started;
    public boolean msgListReady;
    public boolean photoReady;
    public boolean emitted;

    public DownloadRequest(File localFile, String remoteName) {
        this.remoteName = remoteName;
        this.localFile = localFile;
    }
}
