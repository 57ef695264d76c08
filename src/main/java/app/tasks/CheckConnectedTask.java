package app.tasks;

import app.log.AppLog;
import app.lorromex.PrompterSessionRuntime;

/**
 * The prompter's firmware-restart timeout (kind 16): when the glasses' config reply has not come
 * within the wait, the parked session is given up.
 */
public final class CheckConnectedTask implements Runnable {
    public final Object target;
    public final int kind;

    public CheckConnectedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        PrompterSessionRuntime runtime = (PrompterSessionRuntime) this.target;
        if (!runtime.awaitingFirmwareRestart) {
            return;
        }
        AppLog.logDebug("PrompterSessionRuntime", "firmware restart config timeout, attempt=" + runtime.restartAttempts);
        runtime.clearParkedSession();
    }
}
