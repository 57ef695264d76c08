/*
 * Sends tele-delete requests for file stamp ids through BtConnectionRegistry.manager and tracks
 * which ids are in flight. enqueueSerialDeletes cleans an id list into deleteQueue.
 * processDeleteQueue then sends one id per call on the main thread, schedules a follow-up task
 * after intervalMs, and runs the stored completion callback once the queue is empty. Overwrite
 * deletes are tracked separately: clearOverwriteTracking moves a finished id into
 * overwriteAckTimes, and the two prune methods drop expired entries from the ack-time maps.
 */
package app.galroza;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.BtConnectionRegistry;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.reminder.StateNames;
import app.tasks.ActionEvent;

import app.tasks.CheckConnectedTask;

import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TeleDeleteCoordinator {
    public static final TeleDeleteCoordinator INSTANCE = new TeleDeleteCoordinator();
    /**
     * The id sets and ack-time maps are synchronized wrappers, and ack times are wall-clock
     * milliseconds.
     */
    public final Set<Integer> overwritingStampIds = Collections.synchronizedSet(new HashSet());
    public final Map<Integer, Long> overwriteAckTimes = Collections.synchronizedMap(new HashMap());
    public final Map<Integer, Long> deleteAckTimes = Collections.synchronizedMap(new HashMap());
    public final Set<Integer> deletingStampIds = Collections.synchronizedSet(new HashSet());
    public final VersionedLiveData deleteRetryGate = new VersionedLiveData();
    public final VersionedLiveData overwriteRetryGate = new VersionedLiveData();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * deleteQueue, intervalMs and pendingCallback are plain fields shared by the queue methods,
     * which schedule their steps through mainHandler.
     */
    public final LinkedList<Integer> deleteQueue = new LinkedList();
    public long intervalMs = 100L;
    public Runnable pendingCallback = null;
    public final ActionEvent sendCallback = new ActionEvent(this, 27);

    public void pruneOverwriteAcks() {
        long now = System.currentTimeMillis();
        // removeIf iterates the map's entry view, and a synchronizedMap requires the caller to
        // lock on the map itself while doing so.
        synchronized (overwriteAckTimes) {
            overwriteAckTimes.entrySet().removeIf(new ExpiryPredicate(now, 0));
        }
    }

    public void clearOverwriteTracking(int fileStampId) {
        if (fileStampId <= 0) {
            return;
        }
        // Only an id that was actually being overwritten gets an ack time; older entries are
        // pruned first so the map does not keep stale ones.
        if (this.overwritingStampIds.remove(Integer.valueOf(fileStampId))) {
            pruneOverwriteAcks();
            this.overwriteAckTimes.put(Integer.valueOf(fileStampId), System.currentTimeMillis());
            StateNames.logStringWithBuilder(new StringBuilder("clearOverwriteTracking: cleared stampId=").append(fileStampId), ", overwriteAckGraceMs=2500", "TeleDeleteCoordinator");
        }
    }

    public void processDeleteQueue() {
        if (this.deleteQueue.isEmpty()) {
            // The callback is cleared before it runs, so a re-entrant call sees an empty queue
            // with no callback and cannot run it twice.
            Runnable cb = this.pendingCallback;
            this.pendingCallback = null;
            if (cb != null) {
                cb.run();
                return;
            }
            return;
        }
        Integer next = this.deleteQueue.poll();
        if (next != null) {
            executeDeleteFromApp(next);
        }
        // The follow-up is posted even when the send failed, so one failed id does not stall the
        // rest of the batch.
        this.mainHandler.postDelayed(new CheckConnectedTask(this, 26), this.intervalMs);
    }

    public void enqueueSerialDeletes(List<Integer> list, Runnable runnable) {
        // This cancels every pending task on mainHandler, including a scheduled step of an earlier
        // batch, and drops that batch's callback without running it.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.deleteQueue.clear();
        this.pendingCallback = null;
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            HashSet hashSet = new HashSet();
            // Nulls, non-positive ids and repeats are dropped while first-seen order is kept: [3,
            // 0, 3, null, 7] queues 3 then 7.
            for (Integer num : list) {
                if (num != null && num.intValue() > 0 && hashSet.add(num)) {
                    arrayList.add(num);
                }
            }
            if (arrayList.isEmpty()) {
                // With nothing to queue, the runnable runs at once, so it must be non-null on this
                // path.
                runnable.run();
                return;
            }
            this.intervalMs = 100L;
            this.pendingCallback = runnable;
            this.deleteQueue.addAll(arrayList);
            AppLog.logDebug("TeleDeleteCoordinator", "enqueueSerialDeletes: count=" + arrayList.size() + ", intervalMs=" + this.intervalMs);
            processDeleteQueue();
            return;
        }
        runnable.run();
    }

    public boolean executeDeleteFromApp(int stampId) {
        if (stampId <= 0) {
            return false;
        }
        // The id is marked before sending and unmarked if sendTeleDelete returns false, so the set
        // keeps only ids whose request went out.
        this.deletingStampIds.add(Integer.valueOf(stampId));
        boolean isSent = BtConnectionRegistry.manager.sendTeleDelete(TeleDeleteFileInfo.newBuilder().setFileStampId(stampId).build(), this.sendCallback);
        if (!isSent) {
            this.deletingStampIds.remove(Integer.valueOf(stampId));
        }
        AppLog.logDebug("TeleDeleteCoordinator", "executeDeleteFromApp: stampId=" + stampId + ", isSent=" + isSent);
        return isSent;
    }

    public void executeOverwriteDelete(int stampId) {
        if (stampId <= 0) {
            return;
        }
        // This uses the same mark-then-undo pattern as executeDeleteFromApp, but on
        // overwritingStampIds, which clearOverwriteTracking later empties.
        this.overwritingStampIds.add(Integer.valueOf(stampId));
        boolean isSent = BtConnectionRegistry.manager.sendTeleDelete(TeleDeleteFileInfo.newBuilder().setFileStampId(stampId).build(), this.sendCallback);
        if (!isSent) {
            this.overwritingStampIds.remove(Integer.valueOf(stampId));
        }
        AppLog.logDebug("TeleDeleteCoordinator", "executeOverwriteDelete: stampId=" + stampId + ", isSent=" + isSent);
    }

    public void pruneDeleteAcks() {
        long now = System.currentTimeMillis();
        synchronized (this.deleteAckTimes) {
            this.deleteAckTimes.entrySet().removeIf(new ExpiryPredicate(now, 1));
        }
    }


}
