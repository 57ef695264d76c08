package app.playback;

// Library code that R8 merged into app.playback.CallbackRunnable and nothing in the app creates:
// media3's skip-silence change (kind 0), which tells the player's listeners (event 23) when the
// flag changes. media3 holds it; this file is left out of the build (build/excluded.txt).
import app.callback.FlagAction;
import app.callback.PlayerCore;
import app.callback.ResultCallback;
import app.common.Constants;
import lut.AuthExecutor;

final class CallbackRunnableLibraryInternals implements Runnable {
    public final Object arg;
    public final boolean flag;

    CallbackRunnableLibraryInternals(Object object, boolean flag) {
        this.arg = object;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object object = this.arg;
        AuthExecutor authExecutor = (AuthExecutor) object;
        authExecutor.getClass();
        String value = Constants.VALUE;
        PlayerCore core = ((ResultCallback) authExecutor.callback).core;
        // Listeners get event 23 only when the flag actually changes. Repeating the same value
        // sends nothing.
        if (core.flagEnabled != flag) {
            core.flagEnabled = flag;
            FlagAction flagAction = new FlagAction(flag, 1);
            core.listeners.sendEvent(23, flagAction);
        }
    }
}
