package com.dravelio.glasses.home.media;

import android.content.Context;

import com.dravelio.glasses.bean.MediaItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.log.AppLog;
import app.util4.ImageBackupUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The gallery's persisted media index: MediaItemCache's items as a snapshot in
 * media_items.json, written on an io thread (MediaTaskRunner kind 0), read back by MediaTask kind 0.
 */
public final class MediaIndexStore {
    public static final Gson parser = new Gson();
    public static volatile MediaIndexStore instance;

    public final File directory;
    public final AtomicBoolean scheduled = new AtomicBoolean();
    public final AtomicReference pendingSnapshot = new AtomicReference();

    public MediaIndexStore(File directory) {
        this.directory = directory;
    }

    /** Null until the application context is set. */
    public static MediaIndexStore getInstance() {
        if (instance == null) {
            Context context = ImageBackupUtils.appContext;
            if (context == null) {
                return null;
            }
            synchronized (MediaIndexStore.class) {
                if (instance == null) {
                    instance = new MediaIndexStore(new File(context.getApplicationContext().getFilesDir(), "media_index"));
                }
            }
        }
        return instance;
    }

    public final void updateSnapshot(List<MediaItem> items) {
        ArrayList<SnapshotItem> snapshotItems = new ArrayList<>();
        for (MediaItem item : sanitize(items)) {
            SnapshotItem snapshotItem = new SnapshotItem();
            snapshotItem.type = item.getType();
            snapshotItem.path = item.getPath();
            snapshotItem.date = item.getDate();
            snapshotItem.duration = item.getDuration();
            snapshotItem.createMills = item.getCreateMills();
            snapshotItem.antiShake = item.isAntiShake();
            snapshotItems.add(snapshotItem);
        }
        pendingSnapshot.set(new Snapshot(1, snapshotItems));
        scheduleSave();
    }

    public final void scheduleSave() {
        if (scheduled.compareAndSet(false, true)) {
            Schedulers.io().scheduleDirect(new MediaTaskRunner(this, 0));
        }
    }

    /** Written to a temporary file first, so a reader never sees half a snapshot. */
    public final void writeSnapshot(Snapshot snapshot) {
        File target = new File(directory, "media_items.json");
        File temp = new File(directory, "media_items.json.tmp");
        directory.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(temp)) {
            stream.write(parser.toJson(snapshot).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLog.logWarn("MediaIndexSnapshotStore", "snapshot_write_failed,error=".concat(e.getClass().getSimpleName()));
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            AppLog.logWarn("MediaIndexSnapshotStore", "snapshot_rename_failed");
            temp.delete();
        }
    }

    public static List<MediaItem> toMediaItems(List<SnapshotItem> snapshotItems) {
        ArrayList<MediaItem> items = new ArrayList<>(snapshotItems.size());
        for (SnapshotItem snapshotItem : snapshotItems) {
            if (snapshotItem == null) {
                continue;
            }
            if (snapshotItem.type == MediaItem.TYPE_IMAGE) {
                items.add(new MediaItem(snapshotItem.path, snapshotItem.date, snapshotItem.createMills));
            } else if (snapshotItem.type == MediaItem.TYPE_VIDEO) {
                items.add(new MediaItem(snapshotItem.path, snapshotItem.date, snapshotItem.duration,
                        snapshotItem.createMills, snapshotItem.antiShake));
            }
        }
        return items;
    }

    /** Images and videos with a path, each path once. */
    public static List<MediaItem> sanitize(List<MediaItem> items) {
        ArrayList<MediaItem> result = new ArrayList<>(items.size());
        HashSet<String> seen = new HashSet<>();
        for (MediaItem item : items) {
            if (item == null || item.getType() == MediaItem.TYPE_HEADER || item.getPath() == null
                    || item.getPath().isEmpty() || !seen.add(MediaPathCache.normalizePath(item.getPath()))) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /** The items whose file is still there. */
    public static List<MediaItem> filterExisting(List<MediaItem> items) {
        ArrayList<MediaItem> result = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            if (item != null && item.getPath() != null && new File(item.getPath()).isFile()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The persisted media index (media_items.json): a format version (1) and the indexed items.
     */
    public static final class Snapshot {
        public int version;
        public List<SnapshotItem> items;

        public Snapshot(int version, List<SnapshotItem> items) {
            this.version = version;
            this.items = items;
        }
    }

    /**
     * One media item of the persisted index: what a MediaItem is built from.
     */
    public static final class SnapshotItem {
        public int type;
        public String path;
        public String date;
        public String duration;
        public long createMills;
        public boolean antiShake;
    }
}
