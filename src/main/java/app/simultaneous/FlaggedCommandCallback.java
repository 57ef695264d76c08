/*
 * Command callback that carries a boolean through to main-thread work: success posts a
 * Runnable_Reload built from this callback and the flag, and failure posts a DelayedCallback with
 * the failure code and kind 23, both on fragment.mainHandler.
 */
package app.simultaneous;

import app.callback.DelayedCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import dialogue.Runnable_Reload;

/**
 * @noinspection ExtractMethodRecommender
 */
public final class FlaggedCommandCallback implements CRPCommandCallback {
    public final SimultaneousFragment fragment;
    public final boolean enabled;

    public FlaggedCommandCallback(SimultaneousFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public final void onSuccess() {
        fragment.mainHandler.post(new Runnable_Reload(this, enabled));
    }

    @Override
    public final void onFailure(int v) {
        fragment.mainHandler.post(new DelayedCallback(v, 23, this));
    }
}
