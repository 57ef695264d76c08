/*
 * Serves two unrelated callers, chosen by constructor. With an AuthManager and AuthRequest it acts
 * as a StateListener that starts a license query. With a StabilizeManager and StabilizeTask it
 * acts as a Callback that finishes that task as failed. Only the matching interface method may be
 * called, because the other casts owner to the wrong type and throws ClassCastException.
 */
package auth;

import app.func.Callback;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import license.LicenseHelper;

public final class AuthResultCallback implements StateListener, Callback {
    public final Object owner;
    public final boolean enabled;
    public final Object payload;

    public AuthResultCallback(AuthManager authManager, boolean enabled, AuthRequest request) {
        this.owner = authManager;
        this.enabled = enabled;
        this.payload = request;
    }

    public AuthResultCallback(StabilizeManager manager, StabilizeTask task, boolean z) {
        this.owner = manager;
        this.payload = task;
        this.enabled = z;
    }

    @Override // auth.StateListener
    public void onStateChanged(boolean z) {
        AuthManager authManager = (AuthManager) this.owner;
        authManager.getClass();
        // Both the reported state and enabled must be true; otherwise nothing is queried.
        if (z && this.enabled) {
            authManager.clock.getClass();
            LicenseHelper.getInstance().getClass();
            LicenseHelper.queryLicense((AuthRequest) this.payload);
        }
    }

    @Override // app.func.Callback
    public void accept(Object obj) {
        Throwable th = (Throwable) obj;
        StabilizeManager manager = (StabilizeManager) this.owner;
        manager.getClass();
        String message = th.getMessage();
        manager.finishBkAviTask((StabilizeTask) this.payload, false, message, this.enabled);
    }
}
