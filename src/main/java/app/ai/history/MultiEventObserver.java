/*
 * Routes LiveData changes for several features through one Observer class, with the type fixed at
 * construction picking the reaction: logging the chosen AI voice, syncing prompter playback state,
 * logging prompter completion and delete acknowledgements, stopping AI playback on a phone call,
 * and feeding location and route changes to VoiceGuidanceController. Except in case 0, a null
 * value does nothing. Both navigation branches throw IllegalStateException when
 * VoiceGuidanceController.instance has not been set.
 */
package app.ai.history;

import app.binding.BleSessionHolder;
import app.lorromex.PlaybackStateHolder;
import app.lorromex.PlaybackSnapshot;
import app.galroza.PrompterSessionState;
import app.log.AppLog;
import app.keepalive.AppUtils;
import ai.assistant.ExternalAudioGuard;
import app.voice.VoiceGuidanceController;
import app.navigation2.LocationUpdate;
import app.navigation2.RouteState;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

import java.util.List;

public final class MultiEventObserver implements Observer {
    /**
     * Selects the reaction in onChanged; 0 to 5 have their own branches and every other value uses
     * the route-state branch.
     */
    public final int type;

    public MultiEventObserver(int type) {
        this.type = type;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int kind = this.type;
        Object value = obj;
        switch (kind) {
            case 0:
                AppLog.logInfoDefault("AIHistoryFragment, VoicesResult onChanged = " + AppUtils.selectAiVoice((List) value));
                return;
            case 1:
                PrompterSession.State state = (PrompterSession.State) value;
                if (state != null) {
                    // The holder is updated first so that the snapshot read back reflects this
                    // state.
                    PlaybackStateHolder.INSTANCE.updateState(state);
                    PlaybackSnapshot snapshot = PlaybackStateHolder.INSTANCE.getState();
                    if (snapshot != null) {
                        int fileId = snapshot.fileId;
                        // The session record is updated only for a positive file id on an active
                        // snapshot, and it also receives the current BLE connection state.
                        if (fileId > 0 && snapshot.isActive()) {
                            PrompterSessionState.INSTANCE.updateSession(fileId, state, BleSessionHolder.instance.isConnected());
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Boolean bool = (Boolean) value;
                if (bool != null && bool.booleanValue()) {
                    AppLog.logDebug("PrompterActivity", "Prompter content completed, waiting for manual stop");
                }
                return;
            case 3:
                Integer num = (Integer) value;
                if (num != null && num.intValue() > 0) {
                    AppLog.logDebug("PrompterListActivity", "app delete ack (local already closed): stampId=" + num + ", deleteLocal=false, exitEdit=false");
                    return;
                }
                return;
            case 4:
                // Boolean.TRUE.equals treats both null and false as no call in progress.
                if (Boolean.TRUE.equals((Boolean) value)) {
                    ExternalAudioGuard.stopAiPlayback("phone_call");
                    return;
                }
                return;
            case 5:
                LocationUpdate locationUpdate = (LocationUpdate) value;
                if (locationUpdate != null) {
                    if (VoiceGuidanceController.instance == null) {
                        throw new IllegalStateException("VoiceGuidanceController not initialized; call initialize() in BaseApplication.onCreate()");
                    }
                    VoiceGuidanceController.instance.onLocationUpdate(locationUpdate);
                    return;
                }
                return;
            default:
                RouteState routeState = (RouteState) value;
                // Only the terminal or idle states ARRIVED, CANCELED, FAILED and IDLE stop
                // guidance; any other state, or null, leaves it running.
                if (routeState == RouteState.ARRIVED || routeState == RouteState.CANCELED || routeState == RouteState.FAILED || routeState == RouteState.IDLE) {
                    if (VoiceGuidanceController.instance == null) {
                        throw new IllegalStateException("VoiceGuidanceController not initialized; call initialize() in BaseApplication.onCreate()");
                    }
                    VoiceGuidanceController.instance.stop();
                    return;
                }
                return;
        }
    }
}
