/*
 * Completion action of a conversion subscription: when the stream completes without the success
 * consumer having set the shared converted[0] flag, it reports a failure to the coordinator, using
 * the source length and modification time captured when the conversion started.
 */
package app.audio.convert;

import io.reactivex.rxjava3.functions.Action;

import java.io.File;

public final class ConvertFailureRunnable implements Action {
    public final RecordAudioConvertCoordinator coordinator;
    public final boolean[] converted;
    public final File file;
    public final long fileLastModified;
    public final long fileLength;
    public final String targetPath;

    public ConvertFailureRunnable(RecordAudioConvertCoordinator coordinator, boolean[] converted, File file, String targetPath, long fileLength, long fileLastModified) {
        this.coordinator = coordinator;
        this.converted = converted;
        this.file = file;
        this.targetPath = targetPath;
        this.fileLength = fileLength;
        this.fileLastModified = fileLastModified;
    }

    @Override
    public final void run() {
        RecordAudioConvertCoordinator coordinator = this.coordinator;
        coordinator.getClass();
        // ConvertSuccessConsumer sets this same array, so a completion that follows a delivered
        // file does nothing.
        if (!this.converted[0]) {
            coordinator.onConvertFailed(this.fileLength, this.fileLastModified, this.file.getAbsolutePath(), this.targetPath, "convert_complete_without_output");
        }
    }
}
