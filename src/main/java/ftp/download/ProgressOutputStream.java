/*
 * Wraps the local file output. Each write is forwarded, and any IOException is rethrown as
 * WrappedIOException, so failures in local writes can be told apart from network errors. After
 * each write, addProgress updates the tracker with this file's percentage and, when at least one
 * second has passed, reports bytes per second to the bridge.
 */
package ftp.download;

import app.progress.ProgressTracker;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/** 包装文件输出流，按写入字节推进文件进度并上报下载速度。 */
public final class ProgressOutputStream extends FilterOutputStream {
    public final long totalSize;
    public final DownloadCallbackBridge callback;
    public final ProgressTracker tracker;
    public final int index;
    public long bytesWritten;
    /**
     * The clock starts at construction, so the first speed sample covers the time since the stream
     * was created.
     */
    public long lastSampleTime = System.currentTimeMillis();
    public long bytesSinceSample;

    public ProgressOutputStream(
        FileOutputStream output,
        long totalSize,
        DownloadCallbackBridge callback,
        ProgressTracker tracker,
        int index
    ) {
        super(output);
        this.totalSize = totalSize;
        this.callback = callback;
        this.tracker = tracker;
        this.index = index;
    }

    @Override
    public void write(int byteValue) throws WrappedIOException {
        try {
            out.write(byteValue);
        } catch (IOException exception) {
            throw new WrappedIOException(exception);
        }
        addProgress(1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws WrappedIOException {
        // The whole range is written in one call and counted once, instead of going byte by byte
        // through write(int).
        try {
            out.write(buffer, offset, length);
        } catch (IOException exception) {
            throw new WrappedIOException(exception);
        }
        addProgress(length);
    }

    public void addProgress(int count) {
        bytesWritten += count;
        bytesSinceSample += count;
        // The percentage is capped at 100 and is 0 when the size is unknown or zero; for example,
        // 250 of 1000 bytes gives 25.
        int fileProgress = totalSize <= 0
            ? 0
            : (int) Math.min(100L, bytesWritten * 100L / totalSize);
        tracker.update(index, fileProgress);

        long now = System.currentTimeMillis();
        long elapsed = now - lastSampleTime;
        if (elapsed >= 1000L) {
            // Bytes since the last sample are scaled to a per-second rate: 300000 bytes over 1500
            // ms gives 200000, capped at Integer.MAX_VALUE.
            int speed = (int) Math.min(
                Integer.MAX_VALUE,
                bytesSinceSample * 1000L / Math.max(1L, elapsed));
            callback.onDownloadSpeed(speed);
            // The counter and timestamp reset only after a report, so bytes keep adding up across
            // writes until a full second has passed.
            bytesSinceSample = 0L;
            lastSampleTime = now;
        }
    }
}
