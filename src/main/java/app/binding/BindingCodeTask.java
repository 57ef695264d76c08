/*
 * A single Runnable serves three paths, and the constructor used fixes the kind. Kinds 0 and 1
 * finish a binding check reply from BindingCheckCallback: kind 0 handles a check failure and kind
 * 1 a missing pairing code, each only for a current session in state 2. Kind 2 retries a duration
 * query for a RecordListActivity. For kind 2, sessionId holds the fetch generation and code, flag
 * and address hold the values the log prints as retry, recovery and reason.
 */
package app.binding;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

import app.log.AppLog;

public final class BindingCodeTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String address;
    public final long sessionId;
    public final int code;
    public final boolean flag;

    /**
     * The first two constructors differ only in the order of their int and boolean parameters.
     * Swapping the arguments at a call site silently changes the kind.
     */
    public BindingCodeTask(BindingCheckCallback callback, String address, long sessionId, int code, boolean flag) {
        this.kind = 0;
        this.owner = callback;
        this.address = address;
        this.sessionId = sessionId;
        this.code = code;
        this.flag = flag;
    }

    public BindingCodeTask(BindingCheckCallback callback, String address, long sessionId, boolean flag, int code) {
        this.kind = 1;
        this.owner = callback;
        this.address = address;
        this.sessionId = sessionId;
        this.flag = flag;
        this.code = code;
    }

    public BindingCodeTask(RecordListActivity activity, long fetchGeneration, int recordUuid, boolean onlyNewRecords, String addressBytes) {
        this.kind = 2;
        this.owner = activity;
        this.sessionId = fetchGeneration;
        this.code = recordUuid;
        this.flag = onlyNewRecords;
        this.address = addressBytes;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingCheckCallback callback = (BindingCheckCallback) owner;
                    BindingSession session = callback.session;
                    if (BindingSession.isCurrentSession(session, sessionId, address) && session.state == 2) {
                        AppLog.logWarnDefault("BindingConfirm code check failed code=" + code);
                        // With flag set, the session falls back after a failed check. Without it,
                        // a pairing code is requested instead.
                        if (flag) {
                            session.fallBack();
                        } else {
                            session.requestPairingCode();
                        }
                    }
                    return;
                }
            case 1:
                {
                    BindingCheckCallback callback = (BindingCheckCallback) owner;
                    if (BindingSession.isCurrentSession(callback.session, sessionId, address)) {
                        BindingSession session = callback.session;
                        // As in BindingCheckTask, when flag is set the event counts only while
                        // codeWriting is still true.
                        if (session.state == 2 && (!flag || session.codeWriting)) {
                            if (!flag) {
                                BindingSession current = callback.session;
                                current.pairingCodeMissing = true;
                                current.codeCheckFailed = false;
                                // A pending pairing code in the device cache is cleared only when
                                // the session holds no code of its own, that is, when pairingCode
                                // is 0.
                                if (current.pairingCode == 0) {
                                    DeviceCache.clearPendingPairingCode();
                                }
                                callback.session.requestPairingCode();
                            } else {
                                BindingSession current = callback.session;
                                // The same retry rule as in BindingCheckTask applies: because of
                                // the pre-increment, the first two failures retry after 1000 ms
                                // and the third falls back.
                                if (++current.checkRetries >= 3) {
                                    current.fallBack();
                                } else {
                                    current.handler.postDelayed(
                                            new BindingStepTask(current, address, sessionId, code, 0), 1000L);
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    RecordListActivity activity = (RecordListActivity) owner;
                    // The activity's bootstrapTask reference is cleared first, whether or not the
                    // retry goes ahead.
                    activity.bootstrapTask = null;
                    // The query restarts only if the activity is not destroyed, its session and
                    // bootstrap are both active, and the generation carried here still equals the
                    // activity's sessionId. A task from an older generation is dropped.
                    if (!activity.destroyed && activity.sessionActive && activity.bootstrapActive
                            && sessionId == activity.sessionId) {
                        AppLog.logMessage("BK_RECORD_TIMER event=duration_bootstrap_retry,session=" + sessionId
                                + ",retry=" + code + ",recovery=" + flag + ",reason=" + address);
                        activity.startDurationQuery();
                    }
                    return;
                }
        }
    }
}
