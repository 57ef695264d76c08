package app.elvevo;

import app.device.bk.PhotoBatchTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The firmware file as the FTP upload reads it: each read first checks that the upload was not
 * cancelled, and every whole percent read is published through the updater (up to 99; 100 once
 * the firmware is committed).
 */
public final class ProgressInputStream extends FilterInputStream {
    public final FirmwareUpdater updater;
    public final long length;
    public final PhotoBatchTask completionTask;
    public long sent;
    public int percent;

    public ProgressInputStream(FirmwareUpdater updater, InputStream source, long length, PhotoBatchTask completionTask) {
        super(source);
        this.updater = updater;
        this.length = length;
        this.completionTask = completionTask;
    }

    @Override
    public int read() throws IOException {
        updater.checkCancelled();
        int value = super.read();
        if (value != -1) {
            advance(1);
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        updater.checkCancelled();
        int read = super.read(buffer, offset, count);
        if (read > 0) {
            advance(read);
        }
        return read;
    }

    public void advance(int count) {
        sent += count;
        if (length <= 0) {
            return;
        }
        int next = (int) Math.min(99L, sent * 100L / length);
        if (next > percent) {
            percent = next;
            updater.publishProgress(completionTask, next);
        }
    }
}
