/*
 * Holds one follow-up OTA state: an int state where 1 means inactive, the device address it
 * applies to, and an optional elapsed-realtime deadline. A deadline of 0 or less means no timeout.
 * isFinished requires state 6 and an unexpired deadline. The address query trims and upper-cases
 * its argument before comparing it to the stored address, which must be non-empty.
 */
package app.ota2;

import android.os.SystemClock;

import java.util.Objects;

import app.navigation.callback.DispatchingHandler;

/**
 * In-memory BK OTA state machine.
 */
public final class OtaState {

    public static final OtaState DEFAULT = new OtaState(new DispatchingHandler(16));

    public final DispatchingHandler clock;
    public int state = 1;
    public String deviceAddress;
    public long timeoutDeadline = 0L;

    public OtaState(DispatchingHandler handler) {
        this.clock = handler;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Compared against SystemClock.elapsedRealtime, so a deadline set to now + 5000 expires 5 s
     * later even if the wall clock changes.
     */
    public boolean isTimedOut() {
        if (timeoutDeadline <= 0L) {
            return false;
        }
        return SystemClock.elapsedRealtime() >= timeoutDeadline;
    }

    public synchronized boolean isActive() {
        return this.state != 1;
    }

    public synchronized boolean isActiveFor(String str) {
        return this.state != 1 && matchesAddress(str);
    }

    public synchronized boolean isFinished() {
        return !isTimedOut() && this.state == 6;
    }

    public boolean matchesAddress(String str) {
        String nowAddress = str == null ? "" : str.trim().toUpperCase();
        return !deviceAddress.isEmpty() && Objects.equals(deviceAddress, nowAddress);
    }
}
