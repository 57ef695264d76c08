/*
 * Wraps one record-list action so it runs only when run is called. Kind 0 calls
 * checkDownloadRequirements, and any other kind calls startRecord on the activity.
 * RecordListObserver creates kind 1 as the pending action for a start deferred through
 * deferOnDeviceBusy.
 */
package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

public final class RecordListRunnable implements Runnable {
    public final int kind;
    public final RecordListActivity activity;

    public RecordListRunnable(RecordListActivity recordListActivity, int kind) {
        this.kind = kind;
        this.activity = recordListActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecordListActivity recordListActivity = this.activity;
        switch (this.kind) {
            case 0:
                PendingState audioDispatcher = RecordListActivity.durationSnapshot;
                recordListActivity.checkDownloadRequirements();
                return;
            default:
                PendingState audioDispatcher2 = RecordListActivity.durationSnapshot;
                recordListActivity.startRecord();
                return;
        }
    }
}
