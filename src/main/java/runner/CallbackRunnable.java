package runner;

import android.os.Handler;
import android.os.SystemClock;

import app.task.AiRuntime;
import app.task.AiSessionReleaseGate;

/**
 * The poll a kind-4 AiSessionReleaseGate posts while an AI chat is being stopped for a translation
 * start: every 200 ms it checks whether the chat has ended or the start's expiry passed, then runs
 * the pending start once (the start re-checks its own condition).
 */
public final class CallbackRunnable implements Runnable {
    public final AiSessionReleaseGate gate;
    public final int kind;

    public CallbackRunnable(AiSessionReleaseGate gate, int kind) {
        this.gate = gate;
        this.kind = kind;
    }

    @Override
    public void run() {
        Runnable pending = (Runnable) gate.secondary;
        if (pending == null) {
            return;
        }
        if (AiRuntime.controller.isChatInProgress() && SystemClock.elapsedRealtime() < gate.expiry) {
            ((Handler) gate.primary).postDelayed(this, 200L);
            return;
        }
        gate.secondary = null;
        gate.expiry = 0L;
        pending.run();
    }
}
