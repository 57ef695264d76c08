/*
 * Forwards device command results onto the fragment's main handler, so follow-up work runs on that
 * handler's thread, with kind choosing the follow-up. On success kind 0 posts a reload runnable
 * and any other kind posts SimultaneousTask kind 8, which lands in that task's resumeUpdates
 * branch; on failure the failure code is wrapped in a DelayedCallback whose selector differs
 * between kind 0 and the rest.
 */
package app.simultaneous;

import app.callback.DelayedCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import dialogue.Runnable_Reload;

/**
 * @noinspection ExtractMethodRecommender
 */
public final class SimultaneousCommandCallback implements CRPCommandCallback {
    public final int kind;
    public final SimultaneousFragment fragment;

    public SimultaneousCommandCallback(SimultaneousFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        switch (kind) {
            case 0 -> {
                fragment.mainHandler.post(new Runnable_Reload(this, 10));
            }
            default -> {
                SimultaneousFragment target = fragment;
                target.mainHandler.post(new SimultaneousTask(target, 8));
            }
        }
    }

    @Override
    public final void onFailure(int v) {
        switch (kind) {
            case 0 -> {
                fragment.mainHandler.post(new DelayedCallback(v, 22, this));
            }
            default -> {
                fragment.mainHandler.post(new DelayedCallback(v, 24, this));
            }
        }
    }
}
