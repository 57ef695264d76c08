package app.elvevo;

import app.callback.DeviceCallbacks;
import app.device.bk.PhotoBatchTask;

import java.io.File;

/**
 * The imaging OTA's FTP transaction on the updater's executor (kind 0, the only one): the upload,
 * then the updater's termination, which runs a cleanup the session left for it.
 */
public final class FtpUploadTask implements Runnable {
    public final FirmwareUpdater updater;
    public final File file;
    public final DeviceCallbacks callbacks;
    public final PhotoBatchTask completionTask;
    public final int kind;

    public FtpUploadTask(FirmwareUpdater updater, File file, DeviceCallbacks callbacks, PhotoBatchTask completionTask, int kind) {
        this.updater = updater;
        this.file = file;
        this.callbacks = callbacks;
        this.completionTask = completionTask;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            FirmwareUpdater.upload(updater, file, callbacks, completionTask);
        } finally {
            updater.terminate();
        }
    }
}
