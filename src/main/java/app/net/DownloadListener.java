/*
 * Callbacks for a file download: progress counts, the finished file, or a failure code.
 */
package app.net;

import java.io.File;

public interface DownloadListener {
    void onProgress(int bytesDownloaded, int totalBytes);

    void onComplete(File file);

    void onFail(int errorCode);
}
