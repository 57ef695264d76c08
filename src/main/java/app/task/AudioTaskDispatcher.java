/*
 * One class that serves as several unrelated callbacks, chosen by kind. onQueueDrained finishes a
 * reminder batch. accept handles an AI dialogue waiting timeout for kind 2, a BLE connect timeout
 * for kind 3 and a Bluetooth convergence recheck for kind 7, and treats every other kind as a
 * finished video build. Each instance carries a target, a payload and a sessionId, and every path
 * except the video-build one compares sessionId with the target's current session or version, so a
 * callback from an older session does nothing.
 */
package app.task;


import android.content.Intent;
import android.text.TextUtils;

import app.log.AppLog;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.ble.BleGatt;
import app.bluetooth.state.BtConnectionStateStore;
import app.reminder.ReminderAudioController;
import app.reminder.ReminderBatch;
import app.reminder.StateNames;
import audio.QueueDrainListener;
import ai.assistant.AiDialogueSession;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.videobuilder.BuildResult;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity;

// kind selects which of the bundled callbacks this instance carries
public final class AudioTaskDispatcher
        implements app.func.Callback, QueueDrainListener {
    public final int kind;
    public final Object target;
    public final long sessionId;
    public final Object payload;

    /**
     * Both constructors set the same fields; they differ only in whether sessionId or payload
     * comes second.
     */
    public AudioTaskDispatcher(Object target, long sessionId, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.sessionId = sessionId;
        this.payload = payload;
    }

    public AudioTaskDispatcher(Object target, Object payload, long sessionId, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.sessionId = sessionId;
    }

    @Override
    public void onQueueDrained() {
        ReminderAudioController reminderAudioController = (ReminderAudioController) target;
        long l = this.sessionId;
        boolean bl = reminderAudioController.isCurrent(l);

        if (!bl) {
            return;
        }
        reminderAudioController.abandonFocus();
        ReminderBatch reminderBatch = (ReminderBatch) payload;
        reminderBatch.complete();
    }

    @Override
    public void accept(Object object) {
        int n3 = this.kind;
        switch (n3) {
            case 2: {
                Long l2 = (Long) object;
                AiDialogueSession aiDialogueSession = (AiDialogueSession) target;
                long n4 = aiDialogueSession.version;
                long l3 = this.sessionId;

                AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) payload;
                // Acts only if the dialogue version is unchanged and this event is still the
                // active one; the wait is ended only while it shows and no assistant text has
                // arrived.
                if (l3 == n4 && aiDialogueSession.activeEvent == aiHistoryEvent) {
                    if (aiHistoryEvent.isShowAssistantWaiting() && TextUtils.isEmpty(aiHistoryEvent.getAssistant())) {
                        aiHistoryEvent.setShowAssistantWaiting(false);
                        aiHistoryEvent.expireAssistantWaiting();
                        aiDialogueSession.activeEvent = null;
                        aiDialogueSession.pendingTimer = null;

                        // The scroll target is posted only when the event is still in the list, so
                        // a negative index posts nothing.
                        int index = aiDialogueSession.indexOfEvent(aiHistoryEvent);
                        if (index >= 0) {
                            aiDialogueSession.scrollIndex.postValue(Integer.valueOf(index));
                        }
                    }
                }
                return;
            }
            case 3: {
                AuthClock authClock = (AuthClock) target;
                long l = this.sessionId;
                BleGatt bleGatt = (BleGatt) payload;
                Long l4 = (Long) object;
                long l5;
                // The staleness check and the state changes run under the clock monitor; a changed
                // session id, a replaced gatt or a finished connect makes this timeout stale.
                synchronized (authClock) {
                    if (l != authClock.currentSessionId || bleGatt != authClock.gatt || !authClock.connecting) {
                        AppLog.logMessage("ignore stale connect timeout, sessionId=" + l + ", currentSessionId=" + authClock.currentSessionId);
                        return;
                    }
                    AppLog.logMessage("connect timeout, reconnect, sessionId=" + l);
                    authClock.timeoutTask = null;
                    if (authClock.backoffEnabled) {
                        // Backoff grows by 5 per timeout and is capped at 120, so 118 becomes 123
                        // and is then cut to 120.
                        authClock.reconnectDelaySec = authClock.reconnectDelaySec + 5;
                        if (authClock.reconnectDelaySec > 120) {
                            authClock.reconnectDelaySec = 120;
                        }
                    }
                    // Raising the session id turns other pending callbacks for the old session
                    // stale and marks what the finally block checks.
                    l5 = authClock.currentSessionId + 1L;
                    authClock.currentSessionId = l5;
                }
                try {
                    // disconnect runs outside the lock, and the finally block runs even if it
                    // throws.
                    bleGatt.disconnect();
                } finally {
                    synchronized (authClock) {
                        // Disconnect handling and the reconnect run only if nothing bumped the
                        // session or swapped the gatt during disconnect; handleDisconnect receives
                        // the old session id.
                        if (authClock.currentSessionId == l5 && authClock.gatt == bleGatt) {
                            authClock.handleDisconnect(l);
                            authClock.scheduleReconnect();
                        } else {
                            AppLog.logMessage("skip stale timeout disconnect handling, sessionId=" + l
                                    + ", currentSessionId=" + authClock.currentSessionId);
                        }
                    }
                }
                return;
            }
            case 7: {
                Long version = (Long) object;
                BtConnectionStateStore store = (BtConnectionStateStore) target;
                // The pending recheck is cleared first, so it is gone whichever way this branch
                // ends.
                store.pendingRecheck = null;

                boolean bl2 = false;
                AuthClock clock = BleSessionHolder.manager;
                if (clock.isReady()) {
                    long currentSessionId = clock.currentSessionId();
                    String address = (String) payload;
                    long targetSessionId = this.sessionId;
                    // The recheck runs only when the manager is ready, its session equals
                    // sessionId and the payload address equals the current address.
                    if (currentSessionId == targetSessionId) {
                        bl2 = TextUtils.equals(address, BtConnectionStateStore.currentAddress());
                    }
                    if (bl2) {
                        AppLog.logDebug("BtConnectionStateStore", "local bt convergence recheck query, address=" + address + ", bleSessionId=" + targetSessionId);
                        store.runRecheck();
                    } else {
                        StringBuilder sb = new StringBuilder("local bt convergence recheck ignored, address=");
                        sb.append(address);
                        sb.append(", bleSessionId=");
                        sb.append(targetSessionId);
                        StateNames.logStringWithBuilder(sb, ", reason=SESSION_CHANGED", "BtConnectionStateStore");
                    }
                    return;
                }
                // A manager that is not ready is logged with the same SESSION_CHANGED reason as a
                // session mismatch.
                StringBuilder sb = new StringBuilder("local bt convergence recheck ignored, address=");
                sb.append((String) payload);
                sb.append(", bleSessionId=");
                sb.append(this.sessionId);
                StateNames.logStringWithBuilder(sb, ", reason=SESSION_CHANGED", "BtConnectionStateStore");
                return;
            }
            default: {
                BuildResult buildResult = (BuildResult) object;
                VideoBuilderSelectActivity activity = (VideoBuilderSelectActivity) this.target;
                // A finishing activity gets nothing; otherwise processing and preview are turned
                // off before the template screen opens with the media paths and both build
                // outputs.
                if (!activity.isFinishing()) {
                    activity.processing = false;
                    activity.setPreviewMode(false);
                    VideoBuilderSelectActivity.logPreprocessCost(this.sessionId, true, null);
                    Intent intent = new Intent(activity, VideoBuilderTemplateActivity.class);
                    intent.putExtra("media_paths", (String) this.payload);
                    intent.putExtra("material_video_path", buildResult.path);
                    intent.putExtra("first_preview_path", buildResult.description);
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }
}
