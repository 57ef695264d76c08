package gallalin;

import org.greenrobot.eventbus.EventBus;

import app.galroza.ZalvalixAutoLauncher;
import app.model2.NamedFlag;

import app.bluetooth.BtConnectionRegistry;

/**
 * A main-thread step that needs no target. Kind 4: 300 ms after the home screen starts or stops a
 * video or audio recording, the glasses are asked for their running state again, so the capture
 * buttons follow what the glasses really do. Kind 5: new items are in MediaItemCache, so the media
 * screens apply the cache (the cache-only NamedFlag event). Kind 6: 2.5 s after the prompter was
 * launched for the glasses' playback, another automatic launch may start.
 */
public final class ExecutorTask implements Runnable {
    public final int kind;

    public ExecutorTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 4:
                BtConnectionRegistry.manager.queryRunningStatus();
                return;
            case 5:
                EventBus.getDefault().post(new NamedFlag(null, true));
                return;
            default:
                ZalvalixAutoLauncher.launchInProgress.set(false);
                return;
        }
    }
}
