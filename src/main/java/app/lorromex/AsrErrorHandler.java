/*
 * Reacts to speech-recognition errors by reading and changing the shared fields of its
 * PrompterRequester. Every error first cancels the pending sync. Then exactly one path runs:
 * swallow an expected close, signal a pause for known network interrupts, defer an ambiguous
 * failure by two seconds through syncHandler, or record the error.
 */
package app.lorromex;

import app.log.AppLog;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class AsrErrorHandler {
    public final PrompterRequester owner;

    public AsrErrorHandler(PrompterRequester owner) {
        super();
        this.owner = owner;
    }

    public void onError(String code, String message) {
        AppLog.logError("PrompterRequester", "ASR onError: code=" + code + ", msg=" + message);
        // This runs before any branch, so no queued sync fires after an error, whichever path is
        // taken.
        owner.cancelPendingSync();

        if (owner.suppressSync) {
            // The flag is reset here, so one suppression swallows only a single error.
            owner.suppressSync = false;
            AppLog.logDebug("PrompterRequester", "ASR onError: expected close, swallow code=" + code);
            return;
        }

        // The code is compared ignoring case, and the message is lowercased with the ROOT locale
        // before the substring tests.
        if ("CONNECTION_FAILED".equalsIgnoreCase(code)
                && message != null
                && (message.toLowerCase(java.util.Locale.ROOT).contains("software caused connection abort")
                || message.toLowerCase(java.util.Locale.ROOT).contains("unable to resolve host"))) {
            // Setting the flag makes the next error take the swallow path above.
            owner.suppressSync = true;
            AppLog.logDebug("PrompterRequester", "ASR onError: recoverable network interrupt, notify pause");
            owner.progressLiveData.postValue(Boolean.TRUE);
            return;
        }

        // Without a message the cause is unclear: wait for a possible BLE disconnect before reporting
        if ("CONNECTION_FAILED".equalsIgnoreCase(code) && (message == null || message.trim().isEmpty())) {
            owner.recoveryPending = false;
            // Removing first leaves only one delayed check queued when failures repeat.
            owner.syncHandler.removeCallbacks(owner.syncRunnable);
            owner.recoveryPending = true;
            owner.syncHandler.postDelayed(owner.syncRunnable, 2000);
            AppLog.logDebug("PrompterRequester", "ASR onError: ambiguous connection failure, wait for BLE disconnect");
            return;
        }

        // A null message is concatenated as the text "null".
        String fullMessage = code + ": " + message;
        PrompterSession session = owner.session;
        // The ERROR state is posted only when a session exists, but errorLiveData is always
        // posted.
        if (session != null) {
            session.setError(fullMessage);
            owner.stateLiveData.postValue(PrompterSession.State.ERROR);
        }
        owner.errorLiveData.postValue(fullMessage);
    }
}
