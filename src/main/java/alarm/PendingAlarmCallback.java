package alarm;

import app.listeners.MemoryDetailFragment;
import app.ui.dialog.PermissionCallback;

/**
 * The calendar permission popup's answer for a reminder time picked while the permission is
 * missing. Opening the settings keeps the time as the screen's pending alarm time, which its
 * onResume sets once the permission is held; cancelling keeps nothing.
 */
public final class PendingAlarmCallback implements PermissionCallback {
    public final MemoryDetailFragment fragment;
    public final long time;
    public final int kind;

    public PendingAlarmCallback(MemoryDetailFragment fragment, long time, int kind) {
        this.fragment = fragment;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public void onOpenSettings() {
        fragment.pendingAlarmTime = time;
    }

    @Override
    public void onCancel() {
    }
}
