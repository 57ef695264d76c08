package app.background;

import android.text.TextUtils;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.audio.record.RecordManager;
import app.db.dao.AudioConvertCallback;
import app.enhance.ImageEnhanceRouter;
import app.log.AppLog;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.audio.recording.bean.Record;

import db.migrations.MigrationConstants;

import download.DownloadEvent;

import lut.SortComparator;

import storage.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Background work of one kind on one owner: kind 4 loads the record list of a RecordManager,
 * kind 7 is the application's start-up work on its background executor (DownloadEvent), kind 8
 * saves the notification settings list.
 */
public final class BackgroundTask implements Runnable, Callable {
    public final Object owner;
    public final int kind;

    public BackgroundTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        call();
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 4:
                return loadRecords((RecordManager) owner);
            case 7:
                // Image imports still pending enhancement when the process ended are routed again.
                ImageEnhanceRouter.restorePending(((DownloadEvent) owner).context);
                return Boolean.TRUE;
            case 8: {
                // The stored settings are replaced by the list, as the notification screen shows it.
                ArrayList notifications = (ArrayList) owner;
                AudioConvertCallback dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).notificationDao();
                dao.deleteRows();
                dao.insertAll(notifications);
                AppLog.logMessage("saveNotificationList: saved " + notifications.size());
                // The save's subscriber (MediaActionHandler kind 16) takes the outcome as a Boolean.
                return Boolean.TRUE;
            }
            default:
                throw new IllegalStateException("Unknown BackgroundTask kind: " + kind);
        }
    }

    /**
     * The recordings in the media directory, newest first: each playable file (.mp3, .wav) as a
     * ready record, and each source (.opus, .pcm) whose converted file is not there yet with the
     * coordinator's convert state, unless the user deleted it.
     */
    private static ArrayList<Record> loadRecords(RecordManager manager) {
        RecordAudioConvertCoordinator repository = manager.repository;
        ArrayList<Record> records = new ArrayList<>();
        HashSet<String> listedPaths = new HashSet<>();
        File[] files = new File(StorageDirs.getDirectory()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && file.length() > 0 && (name.endsWith(".mp3") || name.endsWith(".wav"))) {
                    Record record = RecordManager.buildReadyRecord(file);
                    if (record != null) {
                        records.add(record);
                        listedPaths.add(file.getAbsolutePath());
                    }
                }
            }
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (!file.isFile() || !(name.endsWith(".opus") || name.endsWith(".pcm"))) {
                    continue;
                }
                String targetPath = RecordAudioConvertCoordinator.getConvertTargetPath(file);
                if (TextUtils.isEmpty(targetPath) || listedPaths.contains(targetPath)
                        || repository.isDeleted(file.length(), file.lastModified(), targetPath)) {
                    continue;
                }
                Record record = RecordManager.buildRecord(file, targetPath, repository.getConvertState(targetPath));
                if (record != null) {
                    records.add(record);
                    listedPaths.add(targetPath);
                }
            }
        }
        records.sort(new SortComparator(18));
        return records;
    }
}
