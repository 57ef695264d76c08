/*
 * A Runnable bound to a LiveConnectActivity: kind 0 calls startLive2 on it and any other kind
 * finishes it. LiveConnectObserver creates one of each for a deferred device job.
 */
package app.livestream;

import com.dravelio.glasses.device.live.ui.LiveConnectActivity;

public final class LiveConnectTask implements Runnable {
    public final int kind;
    public final LiveConnectActivity owner;

    public LiveConnectTask(final LiveConnectActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        final LiveConnectActivity owner = this.owner;
        switch (this.kind) {
            default: {
                owner.finish();
                return;
            }
            case 0: {
                owner.startLive2();
            }
        }
    }
}
