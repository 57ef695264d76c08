/*
 * Tracks two independent requests for video settings. One is a config query, tracked with
 * generation, pending, pendingSessionId and pendingAddress. The other is a setting change, tracked
 * with settingGeneration, activeGeneration, activeAddress and activeSessionId. Each reply is
 * matched against its own set, and the last accepted config is published through callbackHolder.
 */
package device.firmware;

import app.binding.BleSessionHolder;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.protos.VideoConfig;

import java.util.Locale;

public final class VideoSettingState {
    public final VersionedLiveData callbackHolder = new VersionedLiveData();
    public int generation;
    public boolean pending;
    public long pendingSessionId;
    public int settingGeneration;
    public int activeGeneration;
    public VideoConfigState videoConfig;
    public String pendingAddress = "";
    public String activeAddress = "";
    public long activeSessionId;

    /**
     * "aa:bb-cc" becomes "AABBCC"; null becomes "".
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return "";
        }
        return address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
    }

    // Maps the firmware's maximum duration in seconds to the stored duration index.
    public static void persistVideoDuration(int maxDuration) {
        // For example, 180 seconds stores index 3. A value outside the seven listed, such as 45,
        // is only logged and leaves the stored index untouched.
        int storedIndex;
        switch (maxDuration) {
            case 15:
                storedIndex = 0;
                break;
            case 30:
                storedIndex = 1;
                break;
            case 60:
                storedIndex = 2;
                break;
            case 180:
                storedIndex = 3;
                break;
            case 300:
                storedIndex = 4;
                break;
            case 480:
                storedIndex = 5;
                break;
            case 600:
                storedIndex = 6;
                break;
            default:
                AppLog.logWarnDefault("Ignore unsupported video duration from firmware, maxDuration=" + maxDuration);
                return;
        }
        PrefsHolder.prefs.putInt(storedIndex, "setting_video_duration_index");
        AppLog.logInfoDefault("Persist video duration from firmware, maxDuration=" + maxDuration + ", index=" + storedIndex);
    }

    /**
     * Returns 0 when the session is invalid. Since both match methods require a positive
     * generation, a 0 token can never match.
     */
    public synchronized int beginGeneration(long sessionId, String address) {
        if (!BleSessionHolder.manager.isSessionValid(sessionId, address)) {
            return 0;
        }
        // Bumping the query generation and clearing pending makes any query reply already in
        // flight stale.
        generation++;
        pending = false;
        pendingAddress = "";
        pendingSessionId = 0;
        // The new setting generation becomes the active token that a later result must present,
        // together with this session and normalized address.
        settingGeneration++;
        activeGeneration = settingGeneration;
        activeAddress = normalizeAddress(address);
        activeSessionId = sessionId;
        return activeGeneration;
    }

    /**
     * Resets only the active setting fields, and only if the caller's token still matches; the
     * query fields are not touched.
     */
    public synchronized void clearPending(int generation, long sessionId, String address) {
        if (isActiveMatch(generation, sessionId, address)) {
            activeGeneration = 0;
            activeAddress = "";
            activeSessionId = 0;
        }
    }

    /**
     * Takes no lock; every caller shown holds the monitor, either through a synchronized method or
     * a synchronized block.
     */
    public boolean isPendingMatch(int generation, long sessionId, String address) {
        return generation > 0
                && pending
                && generation == this.generation
                && sessionId == pendingSessionId
                && pendingAddress.equals(normalizeAddress(address));
    }

    /**
     * Takes no lock; it is used by the synchronized clearPending and applySettingResult.
     */
    public boolean isActiveMatch(int generation, long sessionId, String address) {
        return generation > 0
                && generation == activeGeneration
                && sessionId == activeSessionId
                && activeAddress.equals(normalizeAddress(address));
    }

    public synchronized boolean applySettingResult(String address, long sessionId, int generation, VideoConfig settingConfig) {
        if (!isActiveMatch(generation, sessionId, address)
                || !BleSessionHolder.manager.isSessionValid(sessionId, address)
                || settingConfig == null) {
            AppLog.logInfoDefault("Ignore stale video config setting success, address=" + address
                    + ", sessionId=" + sessionId + ", settingGeneration=" + generation);
            return false;
        }
        // The active token is cleared on success, so a repeated result for the same setting fails
        // the match.
        activeGeneration = 0;
        activeAddress = "";
        activeSessionId = 0;
        videoConfig = new VideoConfigState(settingConfig, normalizeAddress(address), sessionId);
        callbackHolder.postValue(videoConfig);
        AppLog.logInfoDefault("VideoConfigCallback, update local state maxDuration=" + settingConfig.getMaxDuration()
                + ", sessionId=" + sessionId);
        return true;
    }
}
