/*
 * Keeps a persistent map from file path to a signature string, bounded in size and evicting the
 * oldest insertion first. The map is read lazily from a JSON file under the app's files directory,
 * skipping the read on the main thread, and is merged into the in-memory entries. Each change
 * bumps revision and schedules one delayed save on a single background thread. Without a storage
 * directory the cache works in memory only and never saves.
 */
package com.dravelio.base.utils;

import android.content.Context;
import android.os.Looper;

import app.log.AppLog;
import app.util4.ImageBackupUtils;
import auth.NamedThreadFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.audio.record.ActionDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class ImportedImageValidationCache {
    private static final String TAG = "ImportedImageValidationCache";

    private static final String CACHE_FILE_NAME = "media_validation.json";

    /**
     * Files larger than 8 MiB (8 × 1024 × 1024 bytes) are not read, which also keeps the int cast
     * of the length in readSnapshot exact.
     */
    private static final long MAX_CACHE_BYTES = 8388608L;

    public static volatile ImportedImageValidationCache instance;
    public static final Gson jsonDecoder = new Gson();

    public static volatile ActionDispatcher sizedCache = new ActionDispatcher(16);

    public final File directory;

    public final int maxEntries;

    public final long saveDelayMillis;

    /**
     * Set before the file is read, so a failed or undecodable read is not retried by later calls.
     */
    public boolean loaded;

    /**
     * Incremented on every change that should be written out.
     */
    public long revision;

    public long lastWriteTime;

    /**
     * Stays true while a save is pending, so a burst of changes produces one scheduled write.
     */
    public boolean saveScheduled;

    public boolean readFailed;

    public static final class Snapshot {

        public int version;

        public Map<String, String> entries;
    }

    /**
     * Insertion-ordered, so the first key from the iterator is the oldest entry; replacing a value
     * with put keeps the key's original position.
     */
    public final LinkedHashMap entries = new LinkedHashMap();

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory(5));

    public ImportedImageValidationCache(File directory) {
        this.directory = directory;
        // Holds 20000 entries; Math.max guarantees at least 1.
        maxEntries = Math.max(1, 20000);
        // Saves run 1000 ms after the first change in a burst.
        saveDelayMillis = Math.max(1L, 1000L);
    }

    /**
     * Double-checked locking on the volatile field; only the first caller builds the instance.
     */
    public static ImportedImageValidationCache getInstance() {
        ImportedImageValidationCache local = instance;
        if (local != null) return local;

        synchronized (ImportedImageValidationCache.class) {
            if (instance == null) {
                File dir = null;
                try {
                    Context app = ImageBackupUtils.appContext.getApplicationContext();
                    if (app != null) {
                        dir = new File(app.getFilesDir(), "media_index");
                    }
                } catch (RuntimeException ignored) {
                    // keep memory-only fallback when storage is unavailable
                }
                // A null directory means memory-only mode: ensureLoaded marks it loaded at once
                // and scheduleSave does nothing.
                instance = new ImportedImageValidationCache(dir);
            }
            return instance;
        }
    }

    public final void ensureLoaded() {
        if (loaded) return;
        if (directory == null) {
            loaded = true;
            return;
        }

        // Reading the file on the main thread is skipped; a later call loads it.
        sizedCache.getClass();

        // Any failure to query the looper is treated as not being on the main thread, so loading
        // proceeds.
        boolean onMainThread = false;
        try {
            Looper looper = Looper.myLooper();
            onMainThread = looper != null && looper == Looper.getMainLooper();
        } catch (RuntimeException | LinkageError ignored) {
            onMainThread = false;
        }

        if (onMainThread) {
            AppLog.logDebug(TAG, "cache_load_deferred,reason=main_thread");
            return;
        }

        loaded = true;
        applySnapshot(readSnapshot());
    }

    /**
     * In-memory entries win over file entries for the same path. Entries with a null or empty
     * signature, or whose path is no longer a regular file, are dropped and mark the data pruned.
     * For example, with 20000 entries already held, each new file entry is added and the oldest is
     * then removed, keeping the size at 20000.
     */
    public final void applySnapshot(com.dravelio.base.utils.Snapshot snapshot) {
        if (snapshot == null) return;
        int loadedEntries = 0;
        boolean pruned = false;
        for (Map.Entry<String, String> entry : snapshot.entries.entrySet()) {
            String path = entry.getKey();
            String signature = entry.getValue();
            if (path == null || signature == null || signature.isEmpty()
                    || !new File(path).isFile()) {
                pruned = true;
                continue;
            }
            if (!entries.containsKey(path)) {
                entries.put(path, signature);
                loadedEntries++;
                if (entries.size() > maxEntries) {
                    Iterator<String> iterator = entries.keySet().iterator();
                    if (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                    pruned = true;
                }
            }
        }
        AppLog.logDebug(TAG, "cache_loaded,entries=" + loadedEntries + ",pruned=" + pruned);
        // Pruning means the file no longer matches memory, so a rewrite is scheduled.
        if (pruned) {
            revision++;
            scheduleSave();
        }
    }

    public final com.dravelio.base.utils.Snapshot readSnapshot() {
        File file = new File(directory, CACHE_FILE_NAME);
        // A missing, empty or oversized file is treated as no data rather than a read failure.
        if (!file.isFile() || file.length() <= 0L || file.length() > MAX_CACHE_BYTES) {
            readFailed = false;
            return null;
        }

        String json;
        try (FileInputStream input = new FileInputStream(file)) {
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            int offset = 0;
            // read may return fewer bytes than requested, so it loops; if the stream ends early,
            // only the bytes read are decoded.
            while (offset < size) {
                int read = input.read(buffer, offset, size - offset);
                if (read < 0) break;
                offset += read;
            }
            json = new String(buffer, 0, offset, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            AppLog.logWarn(TAG, "cache_read_failed,error=" + e.getClass().getSimpleName());
            readFailed = true;
            return null;
        }
        readFailed = false;

        try {
            com.dravelio.base.utils.Snapshot snapshot = jsonDecoder.fromJson(json, com.dravelio.base.utils.Snapshot.class);
            // Only version 1 with a non-null entries map is accepted; anything else is ignored
            // like a missing file.
            return snapshot != null && snapshot.version == 1 && snapshot.entries != null
                    ? snapshot : null;
        } catch (JsonSyntaxException | IllegalStateException e) {
            AppLog.logWarn(TAG, "cache_decode_failed,error=" + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Null paths are ignored. An unchanged signature returns without bumping revision or
     * scheduling a save. A new path at capacity evicts the oldest entry first, so with 20000
     * entries the size stays 20000.
     */
    public final void putEntry(String path, String signature) {
        if (path == null) return;
        synchronized (this) {
            ensureLoaded();
            String old = (String) entries.get(path);
            if (signature.equals(old)) return;
            if (old == null && entries.size() >= maxEntries) {
                Iterator<String> iterator = entries.keySet().iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
            entries.put(path, signature);
            revision++;
            scheduleSave();
        }
    }

    /**
     * When scheduling is rejected the flag is reset so a later change can try again.
     */
    public final void scheduleSave() {
        if (directory == null || saveScheduled) return;
        saveScheduled = true;
        try {
            executor.schedule(new ValidationCacheSaver(this), saveDelayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
            saveScheduled = false;
        }
    }
}
