/*
 * Applies one video-config query reply to the shared video setting state, but only while that
 * state's pending query still matches this reply's generation, session and address. An accepted
 * reply clears pending, stores the config with a normalized address, saves the matching duration
 * index and publishes the new state.
 */
package device.firmware;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.protos.VideoConfig;

public final class VideoConfigCallback implements CRPVideoConfigCallback {
    public final VideoSettingState videoState;
    public final int generation;
    public final String address;
    public final long sessionId;

    public VideoConfigCallback(VideoSettingState videoState, int generation, String address, long sessionId) {
        this.videoState = videoState;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onVideoConfig(VideoConfig config) {
        // The reply is checked and applied under the video state's monitor, so a query or setting
        // started at the same time cannot interleave with it.
        synchronized (videoState) {
            if (!videoState.isPendingMatch(generation, sessionId, address)
                    || !BleSessionHolder.manager.isSessionValid(sessionId, address)
                    || config == null) {
                AppLog.logInfoDefault("Ignore stale video config callback, address=" + address
                        + ", sessionId=" + sessionId + ", generation=" + generation);
                return;
            }
            // Clearing pending first makes any duplicate reply fail the pending match.
            videoState.pending = false;
            // The field is assigned before it is posted, so the posted value and the stored one
            // are the same object.
            videoState.videoConfig = new VideoConfigState(config, VideoSettingState.normalizeAddress(address), sessionId);
            VideoSettingState.persistVideoDuration(config.getMaxDuration());
            videoState.callbackHolder.postValue(videoState.videoConfig);
            AppLog.logInfoDefault("CRPCallback, queryVideoConfig onChanged"
                    + " maxDuration=" + config.getMaxDuration() + ", sessionId=" + sessionId);
        }
    }
}
