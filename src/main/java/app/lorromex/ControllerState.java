package app.lorromex;

import android.text.TextUtils;

import app.playback.GlassTransport;

/**
 * The recovery state of a parked prompter session: which state query is out (phase 1 none, 2 the
 * page coming back, 3 BLE back, 4 network back), whether its play-state answer is still awaited,
 * whether a resume is being applied, and the interruption record (transport).
 */
public final class ControllerState {
    public final Object transport = new GlassTransport();
    public int phase = 1;
    public boolean recoveryPending;
    public boolean resuming;

    /** Marks a state query as sent for the given phase; the next play-state report answers it. */
    public final void startRecoveryQuery(int phase) {
        this.phase = phase;
        this.recoveryPending = true;
    }

    /**
     * How a play-state report is taken: 1 page, 2 BLE or 3 network recovery while that query is
     * awaited, 4 while a resume is being applied (the report is its echo), 5 normally.
     */
    public final int route() {
        if (resuming) {
            return 4;
        }
        if (recoveryPending && phase >= 2 && phase <= 4) {
            return phase - 1;
        }
        return 5;
    }

    /**
     * The glasses hold another file, or another version of it: the names differ, the create
     * stamps are both known and differ, or a known update stamp differs from the local one.
     */
    public static boolean isVersionMismatch(String fileName, String deviceFileName, int localCreate, int deviceCreate, int localUpdate, int deviceUpdate) {
        if (!TextUtils.equals(fileName, deviceFileName)) {
            return true;
        }
        if (localCreate > 0 && deviceCreate > 0 && localCreate != deviceCreate) {
            return true;
        }
        return deviceUpdate > 0 && localUpdate != deviceUpdate;
    }

    /**
     * After the glasses restarted: 2 resume the parked session, 3 wait for their file list (the
     * update stamp is not known yet), 1 drop it (detached, or another file or version). Whether
     * playback itself restarts is the transport's answer when resuming (autoResume is kept there).
     */
    public static int decide(boolean autoResume, int localCreate, int deviceCreate, int localUpdate, int deviceUpdate, boolean attached, String fileName, String deviceFileName) {
        if (!attached || isVersionMismatch(fileName, deviceFileName, localCreate, deviceCreate, localUpdate, deviceUpdate)) {
            return 1;
        }
        return deviceUpdate > 0 ? 2 : 3;
    }
}
