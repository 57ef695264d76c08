/*
 * Coordinates background scans of the local media folder for keyed listeners and delivers a
 * per-listener item list on the main thread. requestScan registers a listener and, unless scanning
 * is suspended, starts a quick scan through MediaTask and a full scan through LocalMediaScanTask.
 * Both run on ioScheduler, and their results are observed on mainScheduler. Every scan-state field
 * is changed under the controller's monitor, while listener callbacks and scan starts run after
 * the monitor is released. Keys sit in pendingKeys while the current scan will serve them, or in
 * deferredKeys while they wait for a later one. finishScan drops any result whose cache version or
 * snapshot version moved after the scan began, then rescans.
 */
package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.core.Observable;

import com.dravelio.glasses.bean.MediaItem;

import app.audio.record.ActionDispatcher;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.log.AppLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class LocalMediaScanController {
    /**
     * Read without locking on the fast path in getInstance; volatile makes a fully constructed
     * controller visible to other threads.
     */
    public static volatile LocalMediaScanController instance;
    public static final ActionDispatcher thumbnailOptions = new ActionDispatcher(19);
    public final ActionDispatcher pathProvider;
    public final Scheduler ioScheduler;
    public final Scheduler mainScheduler;
    /**
     * A second put with the same key replaces the listener; insertion order decides the order in
     * which listeners are notified.
     */
    public final LinkedHashMap<String, MediaScanListener> listeners = new LinkedHashMap<>();
    /**
     * Keys the running or next scan will answer; deferredKeys holds keys that need a scan taken
     * after their request.
     */
    public final LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    public final LinkedHashSet<String> deferredKeys = new LinkedHashSet<>();
    /**
     * True from the moment a full scan is scheduled until finishScan runs, so requestScan and
     * endSuspend never start a second scan while one is running.
     */
    public boolean scanning;
    public boolean followUpPending;
    /**
     * While above zero, requests only queue their keys and finished scans deliver nothing.
     */
    public int suspendCount;
    public boolean quickScanStarted;
    /**
     * Incremented by finishScan for each accepted result; startQuickScan passes its value to
     * MediaSnapshotConsumer.
     */
    public long deletionVersion;
    /**
     * startScan captures this value; LocalMediaScanTask commits to the cache, and finishScan
     * accepts a result, only while it still matches.
     */
    public long snapshotVersion;

    public LocalMediaScanController(ActionDispatcher pathProvider, Scheduler ioScheduler, Scheduler mainScheduler) {
        this.pathProvider = pathProvider;
        this.ioScheduler = ioScheduler;
        this.mainScheduler = mainScheduler;
    }

    /**
     * Double-checked locking: the volatile read skips the monitor once the instance exists, and
     * the second null check inside the lock stops two threads from each building a controller.
     */
    public static LocalMediaScanController getInstance() {
        LocalMediaScanController current = instance;
        if (current != null) {
            return current;
        }
        synchronized (LocalMediaScanController.class) {
            if (instance == null) {
                instance = new LocalMediaScanController(
                        new ActionDispatcher(20),
                        Schedulers.io(),
                        AndroidSchedulers.mainThread()
                );
            }
            return instance;
        }
    }

    /**
     * Decides under the lock which scans to start, and starts them only after the lock is
     * released. Example: on an idle controller the first request adds its key to pendingKeys, sets
     * quickScanStarted and scanning, and runs both startQuickScan and startScan. A later request
     * made while scanning only adds its key.
     */
    public void requestScan(String key, MediaScanListener listener, boolean fromDeleteCallback) {
        boolean startedDeferredQuickScanLocked = false;
        boolean startScanLocked;
        boolean startQuickScan;
        synchronized (this) {
            listeners.put(key, listener);
            // The key waits in pendingKeys; endSuspend starts the scans once the count is back to
            // zero.
            if (suspendCount > 0) {
                pendingKeys.add(key);
                return;
            }
            // A delete-callback request cannot be served by the running scan, whose snapshot
            // predates the deletion, so it waits for the follow-up scan that finishScan starts.
            if (scanning && fromDeleteCallback) {
                deferredKeys.add(key);
                followUpPending = true;
                startScanLocked = false;
                startQuickScan = false;
                startedDeferredQuickScanLocked = true;
            } else {
                pendingKeys.add(key);
                // The quick scan starts only while quickScanStarted is false, and nothing in this
                // class resets that flag.
                startQuickScan = !quickScanStarted;
                quickScanStarted = true;
                startScanLocked = !scanning;
                if (startScanLocked) {
                    scanning = true;
                }
            }
        }

        if (startedDeferredQuickScanLocked) {
            AppLog.logDebug("LocalMediaScanController", "request deferred to next scan: waiter=" + key
                    + ", reason=本轮快照早于本次请求");
            return;
        }
        if (startQuickScan) {
            startQuickScan();
        }
        if (startScanLocked) {
            startScan();
        }
    }

    /**
     * Only joins a scan that is already in progress; when no scan runs, the call is ignored and
     * the listener is not stored.
     */
    public void addListener(String key, MediaScanListener listener) {
        synchronized (this) {
            if (scanning) {
                listeners.put(key, listener);
                pendingKeys.add(key);
            }
        }
    }

    /**
     * finishScan notifies only keys that are still pending and registered, so a removed key gets
     * no callback.
     */
    public void removeListener(String key) {
        synchronized (this) {
            listeners.remove(key);
            pendingKeys.remove(key);
            deferredKeys.remove(key);
        }
    }

    /**
     * Lowers the count, never below zero, and at zero with keys pending starts the quick scan if
     * it has not started yet and a full scan if none is running. Example: from a count of 2, the
     * first call leaves 1 and starts nothing, and the second reaches 0 and resumes.
     */
    public void endSuspend() {
        boolean resumeQuickScan;
        boolean resumeSnapshotScan;
        synchronized (this) {
            if (suspendCount > 0) {
                suspendCount--;
            }
            resumeQuickScan = suspendCount == 0 && !pendingKeys.isEmpty() && !quickScanStarted;
            if (resumeQuickScan) {
                quickScanStarted = true;
            }
            resumeSnapshotScan = suspendCount == 0 && !scanning && !pendingKeys.isEmpty();
            if (resumeSnapshotScan) {
                scanning = true;
            }
        }
        if (resumeQuickScan) {
            startQuickScan();
        }
        if (resumeSnapshotScan) {
            startScan();
        }
    }

    public void startQuickScan() {
        // Both versions are captured before submitting, so MediaSnapshotConsumer can tell whether
        // a deletion or an accepted scan happened meanwhile.
        long quickDeletionVersion = MediaItemCache.getVersion();
        long startDeletionVersion;
        synchronized (this) {
            startDeletionVersion = deletionVersion;
        }
        Observable.fromCallable(new MediaTask(this, 0))
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(
                        new MediaSnapshotConsumer(this, startDeletionVersion, quickDeletionVersion),
                        new ActionDispatcher(21),
                        Functions.EMPTY_ACTION
                );
    }

    /**
     * Captures the cache version and snapshotVersion that the task and finishScan compare against.
     * ScanCompletionConsumer kind 0 gets the result and kind 1 gets the error.
     */
    public void startScan() {
        long startDeletionVersion = MediaItemCache.getVersion();
        long startSnapshotVersion;
        synchronized (this) {
            startSnapshotVersion = snapshotVersion;
        }
        Observable.fromCallable(new LocalMediaScanTask(this, startSnapshotVersion, startDeletionVersion))
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new ScanCompletionConsumer(this, 0), new ScanCompletionConsumer(this, 1), Functions.EMPTY_ACTION);
    }

    /**
     * Runs on the scan thread. It copies the listener map under the lock, then formats items only
     * for keys that are still pending, so formatTimestamp is never called while the monitor is
     * held. A key removed after the copy is skipped at its membership check.
     */
    public LinkedHashMap<String, List<MediaItem>> collectListenerResults(List<MediaItem> cached) {
        LinkedHashMap<String, MediaScanListener> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(listeners);
        }
        LinkedHashMap<String, List<MediaItem>> result = new LinkedHashMap<>(snapshot.size());
        for (Map.Entry<String, MediaScanListener> e : snapshot.entrySet()) {
            String key = e.getKey();
            synchronized (this) {
                if (!pendingKeys.contains(key)) {
                    continue;
                }
            }
            result.put(key, buildItems(cached, e.getValue()));
        }
        return result;
    }

    /**
     * Runs on mainScheduler with the task's result, or with null after a failure. It decides under
     * the lock who to notify and whether a follow-up scan is needed, then notifies and restarts
     * outside the lock.
     */
    public void finishScan(ScanResult result) {
        LinkedHashMap<String, MediaScanListener> completed;
        boolean hasFollowUp = false;
        int waiterCount;
        synchronized (this) {
            scanning = false;
            // Nothing is delivered while suspended; deferred keys join pendingKeys so endSuspend
            // can serve them with a fresh scan.
            if (suspendCount > 0) {
                pendingKeys.addAll(deferredKeys);
                deferredKeys.clear();
                followUpPending = false;
                return;
            }

            // A stale result is not answered with null: its keys move to deferredKeys, so
            // completed stays empty and the follow-up branch rescans for them. Example: a deletion
            // raises the cache version from 5 to 6 mid-scan, and result.deletionStamp is still 5.
            if (result != null && (result.deletionStamp != MediaItemCache.getVersion() || result.snapshotVersion != snapshotVersion)) {
                deferredKeys.addAll(pendingKeys);
                pendingKeys.clear();
                followUpPending = true;
                AppLog.logDebug("LocalMediaScanController", "scan skipped: local deletion committed after snapshot");
                result = null;
            }
            if (result != null) {
                deletionVersion++;
            }
            completed = new LinkedHashMap<>();
            for (String key : pendingKeys) {
                MediaScanListener listener = listeners.get(key);
                if (listener != null) {
                    completed.put(key, listener);
                }
            }
            pendingKeys.clear();
            boolean wasFollowUpPending = followUpPending;
            followUpPending = false;
            // scanning is set here, inside the lock, so a concurrent request cannot start a second
            // scan before the startScan call below.
            if (wasFollowUpPending && !deferredKeys.isEmpty()) {
                pendingKeys.addAll(deferredKeys);
                deferredKeys.clear();
                waiterCount = pendingKeys.size();
                scanning = true;
                hasFollowUp = true;
            } else {
                waiterCount = 0;
            }
        }
        // A failure, or a result that was not accepted, reaches each waiter as
        // onMediaListed(null).
        if (result == null) {
            for (MediaScanListener listener : completed.values()) {
                listener.onMediaListed(null);
            }
        } else {
            for (Map.Entry<String, MediaScanListener> e : completed.entrySet()) {
                // The list precomputed by LocalMediaScanTask is used when present. A key that
                // joined after that step, for example through addListener, has its list built here
                // from the full item list.
                List<MediaItem> payload = result.listenerResults.get(e.getKey());
                if (payload == null) {
                    payload = buildItems(result.items, e.getValue());
                }
                e.getValue().onMediaListed(payload);
            }
        }

        if (hasFollowUp) {
            AppLog.logDebug("LocalMediaScanController", "scan follow-up: waiters=" + waiterCount
                    + ", reason=有请求晚于本轮快照");
            startScan();
        }
    }

    /**
     * Builds a new list in cached order, skips null items and items without a path, and stamps
     * each copy with the listener's formatted timestamp. Type 2 items keep their duration and
     * their anti-shake, stabilizing and normalizing flags. Other types keep only path, display
     * text and creation time. An empty input gives an empty list.
     */
    public static ArrayList<MediaItem> buildItems(List<MediaItem> cached, MediaScanListener listener) {
        ArrayList<MediaItem> copy = new ArrayList<>(cached.size());
        for (MediaItem item : cached) {
            if (item == null || item.getPath() == null) {
                continue;
            }
            String display = listener.formatTimestamp(item.getCreateMills());
            if (item.getType() == 2) {
                MediaItem wrapper = new MediaItem(
                        item.getPath(),
                        display,
                        item.getDuration(),
                        item.getCreateMills(),
                        item.isAntiShake(),
                        item.isStabilizing()
                );
                wrapper.setNormalizing(item.isNormalizing());
                copy.add(wrapper);
            } else {
                copy.add(new MediaItem(item.getPath(), display, item.getCreateMills()));
            }
        }
        return copy;
    }

}
