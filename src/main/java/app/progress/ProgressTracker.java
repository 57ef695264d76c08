package app.progress;

import ftp.download.DownloadCallbackBridge;

/**
 * The progress of a multi-file download: each file's percentage, with its 1-based position among
 * all files, goes to the download callback once per change.
 */
public final class ProgressTracker {
    public final DownloadCallbackBridge callback;
    public final int total;
    private int lastIndex = -1;
    private int lastProgress = -1;

    public ProgressTracker(DownloadCallbackBridge callback, int total) {
        this.callback = callback;
        this.total = total;
    }

    public synchronized void update(int index, int progress) {
        if (index == lastIndex && progress == lastProgress) {
            return;
        }
        lastIndex = index;
        lastProgress = progress;
        callback.onProgress(index, total, progress);
    }
}
