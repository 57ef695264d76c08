/*
 * Applies a successful video duration reply from the settings dialog. applySettingResult decides
 * whether the reply still belongs to the current session and generation; if it does not, the
 * screen is only refreshed. If it does, the position is saved as the duration index and the
 * photoResolution label is set from it.
 */
package app.debug.actions;

import app.keepalive.AppUtils;

import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.setting.VideoConfigCallback;
import device.firmware.VideoStateHolder;

public final class VideoDurationSaveTask
implements Runnable {
    public final VideoConfigCallback activity;
    public final String sessionKey;
    public final long sessionId;
    public final int handle;
    public final VideoConfig config;
    public final int durationIndex;

    public VideoDurationSaveTask(VideoConfigCallback videoConfigCallback, String sessionKey, long sessionId, int handle, VideoConfig videoConfig, int durationIndex) {
        this.activity = videoConfigCallback;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.handle = handle;
        this.config = videoConfig;
        this.durationIndex = durationIndex;
    }

    @Override
    public final void run() {
        VideoConfigCallback videoConfigCallback = activity;
        if (!VideoStateHolder.videoState.applySettingResult(sessionKey, sessionId, handle, config)) {
            videoConfigCallback.helper.updateCameraState();
            return;
        }
        storage.KeyValueStore prefs = PrefsHolder.prefs;
        int index = durationIndex;
        int savedIndex = 0;
        // Positions outside 0 to 6 are stored as 0, but the label below is built from the
        // unclamped index, so position 9 stores 0 and shows getDurationLabel(9).
        if (index >= 0 && index < 7) {
            savedIndex = index;
        }
        prefs.putInt(savedIndex, "setting_video_duration_index");
        videoConfigCallback.helper.activity.viewModel.photoResolution.set(AppUtils.getDurationLabel(this.durationIndex));
    }
}
