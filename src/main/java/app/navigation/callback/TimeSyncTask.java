package app.navigation.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.bluetooth.BtConnectionRegistry;
import app.delegate.NavCoordinator;
import app.func.Callback;
import app.navigation2.GeoPoint;
import app.reminder.ReminderSyncCallback;
import app.reminder.TimestampSyncManager;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.ResultCallback;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import nav.Destination;

/**
 * Three steps, chosen by kind: kind 0 sends the memory records' reminder times to the glasses
 * once the repository has loaded them; kind 1 runs the navigation search when its input delay
 * ends; kind 2 continues that search once the phone's location is known.
 */
public final class TimeSyncTask implements ResultCallback, Callback {
    /** The glasses take at most this many reminders, as many as a reminder trigger may carry. */
    public static final int MAX_REMINDERS = 30;

    public final int kind;
    public final Object owner;
    public final String query;
    public final String text;
    public final long generation;
    public final boolean flag;

    /** Kind 0: minuteAligned rounds each reminder down to its minute, as the BK glasses need. */
    public TimeSyncTask(TimestampSyncManager manager, String deviceAddress, long sessionId, boolean minuteAligned, String reason) {
        this.kind = 0;
        this.owner = manager;
        this.query = deviceAddress;
        this.generation = sessionId;
        this.flag = minuteAligned;
        this.text = reason;
    }

    /** Kind 1: focused tells the destination field from the origin field. */
    public TimeSyncTask(NavigationSearchActivity activity, String raw, String normalized, boolean focused, long generation) {
        this.kind = 1;
        this.owner = activity;
        this.text = raw;
        this.query = normalized;
        this.flag = focused;
        this.generation = generation;
    }

    /** Kind 2. */
    public TimeSyncTask(NavigationSearchActivity activity, long generation, String normalized, boolean focused, String raw) {
        this.kind = 2;
        this.owner = activity;
        this.generation = generation;
        this.query = normalized;
        this.flag = focused;
        this.text = raw;
    }

    /**
     * The reminder times in seconds, each once and in order: only records with a reminder still
     * ahead, at most MAX_REMINDERS of the earliest.
     */
    public static ArrayList<Long> reminderSeconds(List records, boolean minuteAligned, long nowMillis) {
        TreeSet<Long> seconds = new TreeSet<>();
        for (Object entry : records) {
            MemoryRecord record = (MemoryRecord) entry;
            if (record == null || !record.isHasReminder() || record.getReminderTime() <= nowMillis) {
                continue;
            }
            long second = record.getReminderTime() / 1000;
            seconds.add(minuteAligned ? (second / 60) * 60 : second);
        }
        ArrayList<Long> result = new ArrayList<>(seconds);
        return result.size() > MAX_REMINDERS ? new ArrayList<>(result.subList(0, MAX_REMINDERS)) : result;
    }

    @Override // com.dravelio.glasses.home.ai.memory.data.ResultCallback
    public void onResult(List records) {
        TimestampSyncManager manager = (TimestampSyncManager) owner;
        ArrayList<Long> seconds = reminderSeconds(records, flag, System.currentTimeMillis());
        GallaLinReminderList.Builder list = GallaLinReminderList.newBuilder().setCount(seconds.size());
        ArrayList<MemoryRecord> reminders = new ArrayList<>();
        for (Long second : seconds) {
            // Unsigned 32-bit seconds on the wire.
            list.addTimestamps((int) second.longValue());
        }
        for (Object entry : records) {
            MemoryRecord record = (MemoryRecord) entry;
            if (record != null && record.isHasReminder() && record.getReminderTime() > 0) {
                reminders.add(record);
            }
        }
        MediaStabilizeUtils.logInfo("timestamp sync send reason=" + text + ", count=" + seconds.size());
        ReminderSyncCallback callback = new ReminderSyncCallback(manager, text, reminders, query, generation);
        if (!BtConnectionRegistry.manager.isConnected()) {
            // Not sent: the round ends as a failure, as a refused command would end it.
            callback.onFailure(-1);
            return;
        }
        BtConnectionRegistry.manager.controller.setMemoryReminders(list.build(), callback);
    }

    @Override // app.func.Callback
    public void accept(Object value) {
        NavigationSearchActivity activity = (NavigationSearchActivity) owner;
        if (kind == 1) {
            // The input delay has passed: the search runs unless newer input made it stale.
            activity.search(text, query, flag, false, generation);
            return;
        }
        if (!activity.isCurrent(query, generation, flag)) {
            return;
        }
        GeoPoint location = (GeoPoint) value;
        NavCoordinator coordinator = activity.coordinator;
        coordinator.setOrigin(location.latitude, location.longitude);
        coordinator.searchPoi(new Destination(text, text, 1), 1);
    }
}
