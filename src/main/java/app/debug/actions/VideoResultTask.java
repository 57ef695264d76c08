/*
 * Runnable with two separate jobs, chosen by which constructor set mode. Mode 0 handles a
 * successful video duration reply from the duration screen: if the reply still matches the pending
 * generation, it saves the selected index and closes the screen. Mode 1 handles a passive OTA
 * error for OtaRecoveryController and ignores it unless the session still matches.
 */
package app.debug.actions;

import java.io.Serializable;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import app.ota2.OtaRecoveryController;
import app.ota2.PassiveOtaListener;

import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.setting.SettingCameraDurationActivity;
import device.firmware.VideoSettingState;
import device.firmware.VideoStateHolder;

public final class VideoResultTask
        implements Runnable {
    public final int mode;
    /**
     * A DurationCommandCallback in mode 0 and a PassiveOtaListener in mode 1.
     */
    public final Object target;
    public final String sessionKey;
    public final long sessionId;
    /**
     * The generation handle in mode 0 and the error code in mode 1; payload is the sent config in
     * mode 0 and the error message in mode 1.
     */
    public final int code;
    public final Serializable payload;

    public VideoResultTask(DurationCommandCallback callback, String sessionKey, long sessionId, int code, VideoConfig videoConfig) {
        this.mode = 0;
        this.target = callback;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.code = code;
        this.payload = videoConfig;
    }

    public VideoResultTask(PassiveOtaListener passiveOtaListener, long sessionId, String sessionKey, int code, String payload) {
        this.mode = 1;
        this.target = passiveOtaListener;
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DurationCommandCallback callback = (DurationCommandCallback) target;
                VideoSettingState state = VideoStateHolder.videoState;
                // A false result means the reply is stale or superseded; the screen stays open and
                // nothing is saved.
                if (state.applySettingResult(sessionKey, sessionId, code, (VideoConfig) payload)) {
                    // 回到之前的页面
                    SettingCameraDurationActivity activity = callback.activity;
                    // The saved index comes from selectedIndex, not from the config that was sent;
                    // values outside 0 to 6 are stored as 0.
                    int durationIndex = (Integer) activity.selectedItem.selectedIndex.mValue;
                    storage.KeyValueStore prefs = PrefsHolder.prefs;
                    if (durationIndex < 0 || durationIndex >= 7) {
                        durationIndex = 0;
                    }
                    prefs.putInt(durationIndex, "setting_video_duration_index");

                    activity.finish();
                }
                return;

            default:
                OtaRecoveryController controller = ((PassiveOtaListener) target).owner;
                long sId = this.sessionId;
                String sKey = this.sessionKey;
                if (!controller.isPassiveMatch(sId, sKey)) {
                    return;
                }

                // Code 24 before any passive progress leads to recovery: the stage advances to 3,
                // the passive state is cleared, and recovery starts with the session id read
                // before those calls. Any other code, or 24 after progress has started, fails the
                // passive flow.
                if (this.code == 24 && !controller.passiveProgressStarted) {
                    long currentSessionId = BleSessionHolder.instance.getSessionId();
                    controller.advanceStage(3, "passive_not_confirmed");
                    controller.clearPassiveState("realtime_timeout");

                    String errorMsg = (String) this.payload;
                    AppLog.logMessage("BK_OTA_RECOVERY event=passive_not_confirmed,requestId=" + sId
                            + ",message=" + errorMsg);
                    controller.onPostOtaRecovery(currentSessionId, "realtime_timeout");
                } else {
                    String errorMsg = (String) this.payload;
                    // The reason string joins the code and the message, so code 7 with message x
                    // gives error_7:x.
                    controller.failPassive(sId, sKey, "error_" + this.code + ":" + errorMsg);
                }
        }
    }

}
