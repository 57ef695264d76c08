/*
 * Forwards session queries to a delegate held in an AtomicReference and answers with defaults
 * while none is set: getSession returns the shared EMPTY object, and isInitialized and isReadyFor
 * return false. The constructor registers a BtConnectionStateStore through the deferred provider's
 * whenReady, and deferNativeOpenSession wraps the session id, start time and native data in an
 * AudioTaskDispatcher and passes it the same way.
 */
package crash.process;

import app.callback.BtConnectionStateStore;

import app.dispatch.DeferredProvider;

import app.task.AudioTaskDispatcher;

import crash.session.NativeSessionData;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferredSessionProvider {
    /**
     * Shared default that getSession returns while no delegate is set.
     */
    public static final ProcessInfoHelper EMPTY = new ProcessInfoHelper();

    public final AtomicReference delegate = new AtomicReference(null);

    public final DeferredProvider broadcaster;

    public DeferredSessionProvider(DeferredProvider broadcaster) {
        this.broadcaster = broadcaster;
        broadcaster.whenReady(new BtConnectionStateStore(this, 16));
    }

    public ProcessInfoHelper getSession(String sessionId) {
        // The reference is read once, so the null check and the call both use the same delegate
        // even if it changes concurrently.
        DeferredSessionProvider provider = (DeferredSessionProvider) delegate.get();
        return provider == null ? EMPTY : provider.getSession(sessionId);
    }

    public boolean isInitialized() {
        DeferredSessionProvider provider = (DeferredSessionProvider) delegate.get();
        return provider != null && provider.isInitialized();
    }

    public boolean isReadyFor(String sessionId) {
        DeferredSessionProvider provider = (DeferredSessionProvider) delegate.get();
        return provider != null && provider.isReadyFor(sessionId);
    }

    public final void deferNativeOpenSession(final String sessionId, final long sessionStartTsMillis, final NativeSessionData nativeComponent) {
        String msg = "Deferring native open session: " + sessionId;
        // Level 2 is Log.VERBOSE, so the message is printed only when verbose logging is enabled
        // for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", msg, null);
        }

        final AudioTaskDispatcher task = new AudioTaskDispatcher(sessionId, sessionStartTsMillis, nativeComponent, 1);
        this.broadcaster.whenReady(task);
    }
}
