/*
 * Singleton record of the current prompter session: its stamp id, state and pending id are
 * published through LiveData, while plain fields track elapsed time, row position and file
 * details. updateSession is the single entry point that moves the timer between running, paused
 * and cleared according to the incoming state, and getElapsedMs reads it back. reset wipes
 * everything, and updateSession falls back to it for a non-positive id or a null state.
 */
package app.galroza;

import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class PrompterSessionState {
    public static final PrompterSessionState INSTANCE = new PrompterSessionState();

    /**
     * Values are set with postValue, so they apply later on the main thread, and a getValue read
     * straight after an update can still return the old value.
     */
    public final MutableLiveData stampIdLive = new MutableLiveData(0);

    public final MutableLiveData stateLive = new MutableLiveData(PrompterSession.State.IDLE);

    public final MutableLiveData pendingStampId = new MutableLiveData(0);

    /**
     * accumulatedMs holds time banked by earlier pauses; startedAtMs is the elapsedRealtime mark
     * of the current running span and only means something while running is true.
     */
    public long accumulatedMs = 0L;
    public long startedAtMs = 0L;
    public boolean running = false;
    private int lastStampId = 0;

    public int curRow = 0;
    public int totalRows = 0;

    @Nullable
    public String fileName = null;
    public int lineCount = 0;

    public int getStampId() {
        Integer v = (Integer) stampIdLive.getValue();
        return (v != null) ? v : 0;
    }

    /**
     * Active means a positive stamp id plus one of four live states; a missing state counts as
     * IDLE, which is inactive.
     */
    public boolean isActive() {
        if (getStampId() <= 0) return false;
        PrompterSession.State s = (PrompterSession.State) stateLive.getValue();
        if (s == null) {
            s = PrompterSession.State.IDLE;
        }
        return s == PrompterSession.State.CONNECTING
                || s == PrompterSession.State.CONNECTED
                || s == PrompterSession.State.LISTENING
                || s == PrompterSession.State.PAUSED;
    }

    public void updateSession(int stampId, @Nullable PrompterSession.State state, boolean isPending) {
        if (stampId <= 0 || state == null) {
            reset();
            return;
        }

        // A different stamp id starts a new session, so elapsed time from the previous one must
        // not carry over.
        boolean isSameSession = (stampId == lastStampId);
        if (!isSameSession) {
            accumulatedMs = 0L;
            startedAtMs = 0L;
            running = false;
        }

        lastStampId = stampId;
        stampIdLive.postValue(stampId);
        stateLive.postValue(state);

        long now = SystemClock.elapsedRealtime();
        // Example: CONNECTED at 1000 starts the span at 1000, PAUSED at 4000 banks 3000, LISTENING
        // at 6000 restarts at 6000, and getElapsedMs at 7000 returns 4000. A repeated running
        // state leaves startedAtMs alone.
        if (state == PrompterSession.State.PAUSED) {
            if (running) {
                accumulatedMs += Math.max(0L, now - startedAtMs);
                startedAtMs = 0L;
                running = false;
            }
        } else if (state == PrompterSession.State.CONNECTING
                || state == PrompterSession.State.CONNECTED
                || state == PrompterSession.State.LISTENING) {
            if (!running) {
                startedAtMs = now;
                running = true;
            }
        } else {
            // Any other state, IDLE included, clears the timer but keeps the new id and state.
            accumulatedMs = 0L;
            startedAtMs = 0L;
            running = false;
        }

        // Only updates flagged as pending publish the id to pendingStampId.
        if (isPending) {
            if (stampId <= 0) {
                clearPendingStampId();
            } else {
                pendingStampId.postValue(stampId);
            }
        }
    }

    public long getElapsedMs() {
        if (!running) {
            return accumulatedMs;
        }
        long now = SystemClock.elapsedRealtime();
        // The max guards against a negative span if startedAtMs is ahead of now.
        return accumulatedMs + Math.max(0L, now - startedAtMs);
    }

    public void setElapsedSeconds(int seconds) {
        // Elapsed time can only be raised. With 3200 ms elapsed, seconds=5 sets 5000 and restarts
        // a running span at now so it counts from zero, while seconds=2 changes nothing. Negative
        // input counts as 0.
        long targetMs = Math.max(0, seconds) * 1000L;
        if (targetMs > getElapsedMs()) {
            accumulatedMs = targetMs;
            if (running) {
                startedAtMs = SystemClock.elapsedRealtime();
            }
        }

    }

    public void clearPendingStampId() {
        pendingStampId.postValue(0);
    }

    public void reset() {
        // Resetting lastStampId to 0 makes the next positive id count as a new session.
        lastStampId = 0;
        stampIdLive.postValue(0);
        stateLive.postValue(PrompterSession.State.IDLE);
        pendingStampId.postValue(0);
        accumulatedMs = 0L;
        startedAtMs = 0L;
        running = false;
        curRow = 0;
        totalRows = 0;
        fileName = null;
        lineCount = 0;
    }
}
