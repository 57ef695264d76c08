/*
 * Fetches the recorded process exits through SdkCompat, then logs under the ProcessExitLogger tag
 * either that none exist or the fields of the first entry.
 */
package app.restore;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import java.util.List;

import app.callback.SdkCompat;
import app.log.AppLog;

/**
 * Work run on a thread of its own at start. Kind 4 logs why the app's previous process ended
 * (API 30+, ActivityManager's historical exit reasons, newest first).
 */
public final class RestoreTask implements Runnable {
    public final Context context;
    public final int kind;

    public RestoreTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is handled like an empty history, so that case also ends in
        // the state=none line.
        List reasons = activityManager == null ? null : SdkCompat.getProcessExitReasons(activityManager);
        if (reasons == null || reasons.isEmpty()) {
            AppLog.logInfo("ProcessExitLogger", "event=previous_process_exit,state=none");
            return;
        }
        // Only the first entry is read; the older exits in the list are not logged.
        ApplicationExitInfo info = (ApplicationExitInfo) reasons.get(0);
        // Fields are written as comma-separated key=value pairs; a null description prints as
        // "null" through string concatenation.
        AppLog.logInfo("ProcessExitLogger", "event=previous_process_exit,reason=" + info.getReason()
                + ",status=" + info.getStatus() + ",importance=" + info.getImportance()
                + ",timestamp=" + info.getTimestamp() + ",description=" + info.getDescription());
    }
}
