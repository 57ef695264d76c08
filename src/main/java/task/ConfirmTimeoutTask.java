package task;

import app.keepalive.KeepAliveHelper;

import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;

/**
 * A check run a while after a screen comes back; kind selects it. Kind 18: the keep-alive guide
 * reads the battery-optimization whitelist again a second after its return from the system
 * settings, since the system may report the user's change late.
 */
public final class ConfirmTimeoutTask implements Runnable {
    public final Object target;
    public final int kind;

    public ConfirmTimeoutTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 18) {
            KeepAliveGuideFragment fragment = (KeepAliveGuideFragment) target;
            // The fragment may have left the screen during the delay.
            if (fragment.getContext() == null) {
                return;
            }
            fragment.updateBatteryItem(KeepAliveHelper.isIgnoringBatteryOptimizations(fragment.requireContext()));
        }
    }
}
