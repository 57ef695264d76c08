/*
 * Keeps a persisted queue of imported image files waiting for enhancement, tags each with a key
 * for the device context it was imported under, and hands them to a single background executor
 * only while that context is still current. importImages records files and schedules them,
 * restorePending schedules one replay of the stored queue, and routeBatch claims each still-valid
 * source in processingPaths before queuing it. applyCachePathSwitch, completePending, deferPending
 * and removePending close out a source: they update the path caches, remove it from the persisted
 * set, or release its claim. The persisted set is read and rewritten whole under lock. Claims and
 * completions run under ImageStampCache.writeLock, which is taken before lock when both are held.
 */
package app.enhance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.binding.DeviceCache;
import app.firmware.ota.ImageFileChecker;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.reminder.StateNames;
import auth.NamedThreadFactory;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaPathCache;
import com.dravelio.glasses.home.media.utils.CommitCallback;
import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ImageEnhanceRouter {
    /**
     * Preference key that holds the pending queue as a string set, one entry per source, in the
     * format parsed by loadPendingSources.
     */
    private static final String KEY_PENDING_IMPORT_PATHS = "aw_image_enhance_pending_import_paths";
    /**
     * A dot can act as separator because Base64 flag 10 (URL_SAFE | NO_WRAP) only produces
     * letters, digits, '-', '_' and '=' padding, never '.'.
     */
    private static final String PENDING_PATH_SEPARATOR = ".";
    private static final String TAG = "AwImageEnhanceRouter";
    public static final CallStateDispatcher lutBridge = new CallStateDispatcher();
    /**
     * Single-threaded, so every EnhanceRouteTask submitted here runs one after another in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    /**
     * Callbacks keyed by a caller-chosen name; applyCachePathSwitch notifies each of them after a
     * switch. ConcurrentHashMap rejects null values, so registerListener needs a non-null
     * callback.
     */
    public static final ConcurrentHashMap<String, CommitCallback> listeners =
            new ConcurrentHashMap<>();
    /**
     * Absolute paths already claimed for routing. routeBatch adds a path only if it is absent, so
     * a path is not queued twice until it is completed or released.
     */
    public static final Set<String> processingPaths =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Lets restorePending enqueue its replay once; it is reset only when submitting that task
     * fails.
     */
    public static final AtomicBoolean restoreStarted = new AtomicBoolean();
    /**
     * Guards each load-modify-save of the persisted queue, so concurrent updates don't overwrite
     * each other's changes.
     */
    public static final Object lock = new Object();

    public static void registerListener(String key, CommitCallback commitCallback) {
        // A null or empty key is ignored. The LUT bridge is stored under one fixed key, so
        // repeated registrations overwrite that same entry.
        if (!TextUtils.isEmpty(key)) {
            listeners.put(key, commitCallback);
            if (lutBridge != null) {
                ImageInterpolationHelper.listeners.put(TAG + "#LutBridge", lutBridge);
            }
        }
    }

    public static void unregisterListener(String key) {
        if (!TextUtils.isEmpty(key)) {
            listeners.remove(key);
        }
    }

    public static void importImages(
            Context context, List<File> files, PendingMediaFile pendingMediaFile) {
        boolean isBkDevice;
        String identityKey;
        ArrayList sources;
        // Nothing is recorded unless the media file carries a device address, because its identity
        // key is what ties each source to a device context.
        if (context != null
                && files != null
                && !files.isEmpty()
                && pendingMediaFile != null
                && pendingMediaFile.hasDeviceAddress()) {
            Context applicationContext = context.getApplicationContext();
            ArrayList importableFiles = new ArrayList();
            // Only existing, readable, non-excluded files are kept. If none survive, the method
            // returns without touching the store.
            for (File file : files) {
                if (file != null
                        && file.isFile()
                        && ImageFileChecker.isReadableImage(file)
                        && !ImageInterpolationHelper.isExcludedFile(file)) {
                    importableFiles.add(file);
                }
            }
            if (!importableFiles.isEmpty()) {
                identityKey = pendingMediaFile.getIdentityKey();
                isBkDevice = pendingMediaFile.isBkDevice();
                // Entries are keyed by absolute path, so importing a file again replaces its
                // earlier device key and flag instead of adding a duplicate.
                synchronized (lock) {
                    LinkedHashMap pendingSources = loadPendingSources();
                    Iterator it = importableFiles.iterator();
                    while (it.hasNext()) {
                        String absolutePath = ((File) it.next()).getAbsolutePath();
                        PendingSource pendingSource = new PendingSource(absolutePath, identityKey, isBkDevice);
                        pendingSources.put(absolutePath, pendingSource);
                    }
                    savePendingSources(pendingSources);
                }
                // Files imported under another device context stay only in the persisted queue, to
                // be picked up by a later pass when that context matches again.
                if (TextUtils.equals(identityKey, currentDeviceKey())) {
                    sources = new ArrayList(importableFiles.size());
                    Iterator it2 = importableFiles.iterator();
                    while (it2.hasNext()) {
                        File importedFile = (File) it2.next();
                        PendingSource source = new PendingSource(importedFile.getAbsolutePath(), identityKey, isBkDevice);
                        sources.add(source);
                    }
                    try {
                        // If the executor rejects the task, the files remain persisted and nothing
                        // was claimed, so they can still be routed later.
                        executor.execute(new EnhanceRouteTask(applicationContext, sources, 0));
                        return;
                    } catch (RuntimeException runtimeException) {
                        AppLog.logError(TAG, "enqueue imported images failed: " + runtimeException.getMessage());
                        return;
                    }
                }
                AppLog.logDebug(TAG, "defer imported sources: source device context changed");
                return;
            }
        }
    }

    public static void restorePending(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        AtomicBoolean atomicBoolean = restoreStarted;
        // compareAndSet lets only the first caller enqueue the restore. Clearing the flag after a
        // failed submit lets a later call retry.
        if (atomicBoolean.compareAndSet(false, true)) {
            try {
                executor.execute(new EnhanceRouteTask(applicationContext, null, 2));
            } catch (RuntimeException runtimeException) {
                atomicBoolean.set(false);
                AppLog.logError(TAG, "enqueue pending restore failed: " + runtimeException.getMessage());
            }
        }
    }

    /**
     * Expects a non-null list. Each source ends one of three ways: it is removed from the store
     * when its file is gone, unreadable or excluded; it is left untouched when it belongs to
     * another device context; or it is claimed and queued. Example: with A deleted, B from another
     * device and C current and unclaimed, A is completed, B stays pending, and only C goes to the
     * executor.
     */
    public static void routeBatch(Context context, ArrayList<PendingSource> sources) {
        ArrayList routedSources = new ArrayList();
        Iterator<PendingSource> it = sources.iterator();
        while (it.hasNext()) {
            PendingSource pendingSource = it.next();
            File file = new File(pendingSource.path);
            String absolutePath = file.getAbsolutePath();
            if (!file.isFile() || !ImageFileChecker.isReadableImage(file) || ImageInterpolationHelper.isExcludedFile(file)) {
                completePending(absolutePath, "source is unavailable or already processed");
            } else if (isCurrentDevice(pendingSource.deviceKey)) {
                synchronized (ImageStampCache.writeLock) {
                    Set<String> set = processingPaths;
                    // Claiming and stamping happen under the stamp write lock, so the recorded
                    // stamp matches the moment the path entered processingPaths. A path that is
                    // already claimed is skipped silently.
                    if (set.add(absolutePath)) {
                        pendingSource.stamp = ImageStampCache.stampFor(absolutePath);
                        routedSources.add(pendingSource);
                    }
                }
            }
        }
        if (routedSources.isEmpty()) {
            return;
        }
        try {
            executor.execute(new EnhanceRouteTask(context, routedSources, 1));
        } catch (RuntimeException runtimeException) {
            // These paths are already in processingPaths. Each one is released under the stamp it
            // was given above, so it can be routed again later.
            Iterator it2 = routedSources.iterator();
            while (it2.hasNext()) {
                PendingSource routedSource = (PendingSource) it2.next();
                ImageStampCache.runWithStamp(
                        routedSource.stamp, () -> releaseProcessing(routedSource.path));
            }
            AppLog.logError(TAG, "enqueue route batch failed: " + runtimeException.getMessage());
        }
    }

    /**
     * Gated on ImageStampCache.needsRefresh under the write lock. When it returns false, the whole
     * switch is dropped, including completion and listener notification.
     */
    public static void switchCachePath(String sourcePath, String targetPath) {
        synchronized (ImageStampCache.writeLock) {
            if (ImageStampCache.needsRefresh(sourcePath)) {
                applyCachePathSwitch(sourcePath, targetPath);
            }
        }
    }

    /**
     * Completion and listener notification run even when the target is missing or empty; in that
     * case only the cache updates are skipped. Calling this directly skips the outer stamp check
     * that switchCachePath adds.
     */
    public static void applyCachePathSwitch(String sourcePath, String targetPath) {
        // Both paths are canonicalized so that different spellings of one file give the same key.
        // When that fails, canonicalPath keeps the raw string.
        String canonicalSource = canonicalPath(sourcePath);
        String canonicalTarget = canonicalPath(targetPath);
        File file = TextUtils.isEmpty(canonicalTarget) ? null : new File(canonicalTarget);
        if (file == null
                || !file.isFile()
                || file.length() <= 0) {
            AppLog.logError(
                    TAG,
                    "cache path switch skipped: target unavailable, target="
                            + targetPath);
        } else {
            MediaPathCache pathCache = MediaPathCache.INSTANCE;
            synchronized (pathCache) {
                if (canonicalSource != null && !canonicalSource.isEmpty() && canonicalTarget != null) {
                    File targetFile = new File(canonicalTarget);
                    // Only remember a mapping when the target really differs from the source.
                    if (targetFile.isFile()
                            && targetFile.length() > 0L
                            && !MediaPathCache.normalizePath(canonicalSource).equals(MediaPathCache.normalizePath(canonicalTarget))) {
                        pathCache.pathCache.put(MediaPathCache.normalizePath(canonicalSource), canonicalTarget);
                    }
                }
            }
            // Renames are applied for both the raw and the canonical forms, so entries stored
            // under either spelling are moved.
            MediaItemCache.renamePath(sourcePath, targetPath);
            MediaItemCache.renamePath(canonicalSource, canonicalTarget);
            AppLog.logDebug(
                    TAG,
                    "cache path switched: "
                            + canonicalSource
                            + " -> "
                            + canonicalTarget
                            + ", listenerCount="
                            + listeners.size());
        }
        // Removes the source from the queue and drops its claim, subject to the stamp check inside
        // completePending.
        completePending(sourcePath, "success");
        Iterator<CommitCallback> it = listeners.values().iterator();
        while (it.hasNext()) {
            // Each listener is called inside its own try, so one that throws does not stop the
            // rest from receiving the canonical source and target.
            try {
                it.next().onFailure(canonicalSource, canonicalTarget);
            } catch (Exception e) {
                StateNames.logExceptionWithBuilder(e, new StringBuilder("notify success listener failed: "), TAG);
            }
        }
    }

    /**
     * A call that fails the needsRefresh check leaves the path claimed.
     */
    public static void releaseProcessing(String path) {
        synchronized (ImageStampCache.writeLock) {
            if (!ImageStampCache.needsRefresh(path)) {
                return;
            }
            processingPaths.remove(path);
        }
    }

    /**
     * Takes the stamp write lock and then lock; code that needs both should take them in this
     * order to avoid deadlock. The store is rewritten only if the path was present in it, but the
     * claim is dropped either way.
     */
    public static void completePending(String path, String reason) {
        synchronized (ImageStampCache.writeLock) {
            if (!ImageStampCache.needsRefresh(path)) {
                return;
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            synchronized (lock) {
                LinkedHashMap pendingSources = loadPendingSources();
                if (pendingSources.remove(path) != null) {
                    savePendingSources(pendingSources);
                    AppLog.logDebug(TAG, "pending source completed: reason=" + reason + ", path=" + path);
                }
            }
            processingPaths.remove(path);
        }
    }

    /**
     * Unlike completePending, this leaves the persisted entry in place so the source can be
     * retried; it only releases the claim. needsRefresh is checked here without the write lock,
     * and again inside releaseProcessing.
     */
    public static void deferPending(String path, String reason) {
        boolean needsRefresh = ImageStampCache.needsRefresh(path);
        if (!needsRefresh) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        releaseProcessing(path);
        AppLog.logDebug(TAG, "pending source deferred: reason=" + reason + ", path=" + path);
    }

    public static void removePending(String path) {
        // Takes only lock, not the stamp write lock, even though it edits processingPaths. The
        // store is saved even if nothing matched; both filters are built from the same path.
        synchronized (lock) {
            LinkedHashMap pendingSources = loadPendingSources();
            pendingSources.entrySet().removeIf(new MediaFilterPredicate(path, 1));
            savePendingSources(pendingSources);
            Set<String> set = processingPaths;
            set.removeIf(new MediaFilterPredicate(path, 0));
        }
    }

    /**
     * Returns a fresh list. It is empty when no device address is stored, because currentDeviceKey
     * then returns an empty key.
     */
    public static ArrayList<PendingSource> pendingForCurrentDevice() {
        ArrayList<PendingSource> result;
        synchronized (lock) {
            result = new ArrayList();
            String deviceKey = currentDeviceKey();
            if (!TextUtils.isEmpty(deviceKey)) {
                for (PendingSource pendingSource : loadPendingSources().values()) {
                    if (TextUtils.equals(deviceKey, pendingSource.deviceKey)) {
                        result.add(pendingSource);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the map from preferences on every call. Callers change this new map and pass it
     * back to savePendingSources.
     */
    public static LinkedHashMap<String, PendingSource> loadPendingSources() {
        Set<String> stringSet = PrefsHolder.prefs.preferences.getStringSet(
                KEY_PENDING_IMPORT_PATHS, Collections.emptySet());
        LinkedHashMap<String, PendingSource> pendingSources = new LinkedHashMap<>();
        if (stringSet != null) {
            Iterator<String> it = stringSet.iterator();
            while (it.hasNext()) {
                String entry = it.next();
                PendingSource pendingSource = null;
                if (!TextUtils.isEmpty(entry)) {
                    // Entries are stored as base64(deviceKey).base64(path).flag
                    int separatorIndex = entry.indexOf(PENDING_PATH_SEPARATOR);
                    // The first dot must leave a non-empty device part with something after it;
                    // entries that fail this are treated as legacy and dropped. Example: device
                    // key "AB", path "/x" and flag true are stored as "QUI=.L3g=.1".
                    if (separatorIndex > 0 && separatorIndex < entry.length() - 1) {
                        try {
                            String deviceKey = new String(
                                    Base64.decode(entry.substring(0, separatorIndex), 10), StandardCharsets.UTF_8);
                            int pathStart = separatorIndex + 1;
                            // If no second dot follows, the rest of the entry is the path and the
                            // flag stays false. Only the exact text "1" yields true.
                            int flagIndex = entry.indexOf(PENDING_PATH_SEPARATOR, pathStart);
                            String encodedPath = flagIndex > 0
                                    ? entry.substring(pathStart, flagIndex)
                                    : entry.substring(pathStart);
                            String path = new String(Base64.decode(encodedPath, 10), StandardCharsets.UTF_8);
                            boolean background = flagIndex > 0 && "1".equals(entry.substring(flagIndex + 1));
                            if (!TextUtils.isEmpty(path)) {
                                pendingSource = new PendingSource(path, deviceKey, background);
                            }
                        } catch (IllegalArgumentException e) {
                            AppLog.logError(TAG, "decode pending source failed: " + e.getMessage());
                        }
                    } else {
                        AppLog.logDebug(TAG, "ignore legacy pending source without device context");
                    }
                }
                // Entries that decode to the same path collapse into one, the last one read.
                if (pendingSource != null) {
                    pendingSources.put(pendingSource.path, pendingSource);
                }
            }
        }
        return pendingSources;
    }

    public static void savePendingSources(LinkedHashMap<String, PendingSource> pendingSources) {
        // An empty map deletes the key instead of storing an empty set.
        if (pendingSources.isEmpty()) {
            PrefsHolder.prefs.remove(KEY_PENDING_IMPORT_PATHS);
            return;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        // deviceKey and path must be non-null here, or getBytes throws.
        for (PendingSource pendingSource : pendingSources.values()) {
            linkedHashSet.add(
                    Base64.encodeToString(pendingSource.deviceKey.getBytes(StandardCharsets.UTF_8), 10)
                            + "."
                            + Base64.encodeToString(pendingSource.path.getBytes(StandardCharsets.UTF_8), 10)
                            + "."
                            + (pendingSource.bkDevice ? "1" : "0"));
        }
        SharedPreferences.Editor editor = PrefsHolder.prefs.editor;
        editor.putStringSet(KEY_PENDING_IMPORT_PATHS, linkedHashSet);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    public static String currentDeviceKey() {
        String deviceAddress = DeviceCache.getPref("device_address");
        if (TextUtils.isEmpty(deviceAddress)) {
            return "";
        }
        String deviceType = DeviceCache.getDeviceType();
        String firmwareVersion = DeviceCache.getPref("device_allwinner_firmware_version");
        return deviceAddress.trim().toUpperCase(Locale.US)
                + "\u001f"
                + (deviceType == null ? "" : deviceType.trim())
                + "\u001f"
                + (firmwareVersion != null ? firmwareVersion.trim() : "")
                + "\u001f"
                + PrefsHolder.prefs.preferences
                        .getBoolean("setting_photo_orientation_is_portrait", false);
    }

    public static boolean isCurrentDevice(String deviceKey) {
        // An empty key never matches, even though currentDeviceKey itself returns "" when no
        // address is stored.
        return !TextUtils.isEmpty(deviceKey) && TextUtils.equals(deviceKey, currentDeviceKey());
    }

    /**
     * Null or empty input is returned unchanged. I/O or security errors fall back to the raw path.
     */
    public static String canonicalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException | SecurityException e) {
            AppLog.logDebug(TAG, "canonical path fallback: path=" + path + ", error=" + e.getMessage());
            return path;
        }
    }
}
