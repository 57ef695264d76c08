package app.callback;

import app.db.dao.MemoryReminderHandler;
import app.reminder.StateListener;

/**
 * A state callback of one kind. Kind 27: the result of a reminder trigger from glasses other than
 * BK ones (the memory reminder handler's), which those glasses get as a local reply.
 */
public final class IndexedCallback implements StateListener {
    public final Object target;
    public final int kind;

    public IndexedCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onStateChanged(int result) {
        MemoryReminderHandler.replyResult(result, "device_trigger_result");
    }
}
