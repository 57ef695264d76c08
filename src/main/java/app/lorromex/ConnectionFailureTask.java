/*
 * A Runnable whose mode selects one of two jobs on the shared state of a PrompterRequester. Mode 0
 * resends the reading location for the synced row. Any other mode settles a deferred connection
 * failure: it reports a network pause, or it clears the suppression flag.
 */
package app.lorromex;

import app.log.AppLog;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class ConnectionFailureTask implements Runnable {
    public final int mode;
    public final PrompterRequester owner;

    public ConnectionFailureTask(PrompterRequester owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // mode 0 resends the synced row; any other mode resolves a delayed ambiguous connection failure
    @Override
    public void run() {
        switch (mode) {
            case 0:
                // A resend needs an active session and a synced row of zero or more; a negative
                // syncedRow is skipped.
                if (owner.isSessionActive() && owner.syncedRow >= 0) {
                    owner.sendReadingLocation(owner.syncedRow, false);
                }
                break;
            default:
                // The flag is cleared before the released check, so it is reset even after
                // release.
                owner.recoveryPending = false;
                if (owner.released) {
                    break;
                }
                // A pause is reported only if the error is not suppressed and a session exists in
                // a state other than PAUSED, STOPPED or IDLE.
                if (!owner.suppressSync && owner.session != null
                        && owner.session.getState() != PrompterSession.State.PAUSED
                        && owner.session.getState() != PrompterSession.State.STOPPED
                        && owner.session.getState() != PrompterSession.State.IDLE) {
                    AppLog.logDebug("PrompterRequester",
                            "ambiguous connection failure: no BLE disconnect, notify network pause");
                    owner.progressLiveData.postValue(Boolean.TRUE);
                } else {
                    // Clearing suppression here keeps later errors from being swallowed.
                    owner.suppressSync = false;
                    AppLog.logDebug("PrompterRequester",
                            "ambiguous connection failure: swallowed after session pause/close");
                }
                break;
        }
    }
}
