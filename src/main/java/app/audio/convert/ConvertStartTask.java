package app.audio.convert;

import app.func.Callback;

import java.io.File;

/**
 * Error callback of a conversion started by startConvert: the conversion failed with the given
 * throwable, which the coordinator records as a failed task (or drops when the record was deleted).
 */
public final class ConvertStartTask implements Callback {
    public final RecordAudioConvertCoordinator coordinator;
    public final File file;
    public final String targetPath;
    public final long fileLength;
    public final long fileLastModified;

    public ConvertStartTask(RecordAudioConvertCoordinator coordinator, File file, String targetPath, long fileLength, long fileLastModified) {
        this.coordinator = coordinator;
        this.file = file;
        this.targetPath = targetPath;
        this.fileLength = fileLength;
        this.fileLastModified = fileLastModified;
    }

    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable) obj;
        coordinator.onConvertFailed(fileLength, fileLastModified, file.getAbsolutePath(), targetPath, error.getMessage());
    }
}
