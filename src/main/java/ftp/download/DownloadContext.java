/*
 * Groups the values that one download step needs. The references are final, but the RetryCounter
 * and DownloadRequest they point to have public mutable fields, so every holder of the context
 * sees the same state.
 */
package ftp.download;

import crash.process.PlatformInfoProvider;

import java.io.File;

/** 下载执行阶段共享的只读上下文。 */
public final class DownloadContext {
    public final String host;
    public final File localFile;
    public final RetryCounter counter;
    public final DownloadRequest request;
    public final PlatformInfoProvider session;

    public DownloadContext(
        String host,
        File localFile,
        RetryCounter counter,
        DownloadRequest request,
        PlatformInfoProvider session
    ) {
        this.host = host;
        this.localFile = localFile;
        this.counter = counter;
        this.request = request;
        this.session = session;
    }
}
