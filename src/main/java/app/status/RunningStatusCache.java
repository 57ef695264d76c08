/*
 * Keeps the latest RunningStatus reported by the device together with when it arrived, and
 * forwards each report to observers through a VersionedLiveData. Reads and writes of the snapshot
 * share the instance monitor. Observers start from an all-false default, while getStatusIfFresh
 * returns nothing until the first report.
 */
package app.status;

import android.os.SystemClock;

import json.JsonUtils;
import app.live.VersionedLiveData;
import app.log.AppLog;

import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.protos.RunningStatus;

/**
 * Centralized snapshot cache and observer fan-out for `RunningStatus`.
 */
public final class RunningStatusCache implements CRPFeatureStateListener {

    public final VersionedLiveData notifier;
    public RunningStatus status;
    public long lastUpdateTime;

    public RunningStatusCache() {
        // The notifier starts with the all-false status, but status stays null and lastUpdateTime
        // stays 0 until the first callback.
        this.notifier = new VersionedLiveData(buildDefaultStatus());
        this.lastUpdateTime = 0L;
    }

    public static RunningStatus buildDefaultStatus() {
        return RunningStatus.newBuilder()
                .setTakePicture(false)
                .setAiVisual(false)
                .setAudioRecording(false)
                .setVideoRecording(false)
                .setFileSync(false)
                .setLivingMode(false)
                .setSlaveActive(false)
                .setSimuInterpretation(false)
                .setAiDialogue(false)
                .setSlaveOta(false)
                .setJieliOta(false)
                .setFileDelete(false)
                .setStaLive(false)
                .setAiTranslate(false)
                .build();
    }

    public synchronized RunningStatus getStatusIfFresh(long minTimestamp) {
        // Times are elapsedRealtime milliseconds since boot, so minTimestamp must come from the
        // same clock. An update at 5000 is returned for minTimestamp 4000 or 5000, and gives null
        // for 6000.
        if (this.lastUpdateTime <= 0 || this.lastUpdateTime < minTimestamp) {
            return null;
        }
        return this.status;
    }

    @Override
    public void onFeatureStateChanged(RunningStatus runningStatus) {
        AppLog.logMessage("onFeatureStateChanged: " + JsonUtils.toJson(runningStatus));
        synchronized (this) {
            this.status = runningStatus;
            this.lastUpdateTime = SystemClock.elapsedRealtime();
        }
        // The post happens after the monitor is released, so observers are never called while it
        // is held.
        this.notifier.postValue(runningStatus);
    }
}
