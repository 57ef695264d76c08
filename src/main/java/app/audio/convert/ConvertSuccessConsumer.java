/*
 * Success handler of a conversion subscription: it receives the converted File and marks the
 * shared flag so the completion action does not report a failure. It then either records a
 * finished task (state 0) in the coordinator or, when the record was tombstoned during the
 * conversion, deletes every file of the conversion and clears the task.
 */
package app.audio.convert;

import app.func.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import app.log.AppLog;

public final class ConvertSuccessConsumer implements Callback {
    public final RecordAudioConvertCoordinator coordinator;
    public final boolean[] converted;
    public final File file;
    public final long fileLastModified;
    public final long fileLength;
    public final String targetPath;

    public ConvertSuccessConsumer(RecordAudioConvertCoordinator coordinator, boolean[] converted, File file, String targetPath, long fileLength, long fileLastModified) {
        this.coordinator = coordinator;
        this.converted = converted;
        this.file = file;
        this.targetPath = targetPath;
        this.fileLength = fileLength;
        this.fileLastModified = fileLastModified;
    }

    @Override
    public final void accept(Object obj) {
        RecordAudioConvertCoordinator coordinator = this.coordinator;
        boolean[] converted = this.converted;
        File file = this.file;
        String targetPath = this.targetPath;
        long fileLength = this.fileLength;
        long fileLastModified = this.fileLastModified;
        File convertedFile = (File) obj;
        RecordAudioConvertCoordinator cc = coordinator;
        // This is set before anything else so ConvertFailureRunnable, which shares this array,
        // sees that the output arrived.
        converted[0] = true;
        String path = file.getAbsolutePath();
        // Dropping the active mark first lets clearDeleteTombstones, which returns early for
        // active targets, remove the tombstone below.
        synchronized (cc.lock) {
            ((HashSet) cc.activeTargets).remove(targetPath);
        }
        // The length and modification time checked here are the ones captured at start, so an
        // exact tombstone written for that source version matches.
        if (cc.isDeleted(fileLength, fileLastModified, targetPath)) {
            AppLog.logDebug("RecordAudioConvertCoordinator", "discard deleted converted audio, target = " + targetPath);
            RecordAudioConvertCoordinator.deleteConvertFiles(path, targetPath);
            synchronized (cc.lock) {
                ((HashMap) cc.tasksByPath).remove(targetPath);
            }
            // The task has been removed, so listeners receive null for this target.
            cc.notifyListeners(targetPath);
            cc.clearDeleteTombstones(targetPath, path);
            return;
        }
        ConvertTask convertTask = new ConvertTask(path, targetPath, 0, fileLength, fileLastModified, convertedFile);
        cc.putTask(convertTask);
    }
}
