package app.notify;

import app.log.AppLog;

import auth.AuthRequest;

/**
 * Told by the auth manager when a token fetch for the current credentials succeeds (its
 * follow-up after a fetch); it logs which server accepted them.
 */
public final class FailureNotifier {
    private static final FailureNotifier instance = new FailureNotifier();

    private FailureNotifier() {
    }

    public static FailureNotifier getInstance() {
        return instance;
    }

    public static void onAuthSuccess(AuthRequest request) {
        AppLog.logMessage("auth succeeded: generation=" + request.generation + ", server=" + request.baseUrl);
    }
}
