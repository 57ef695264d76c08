package lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import phonestate.PhoneStateReceiver;

/**
 * Observes the app process: when the app comes back to the foreground, the call state is read
 * again while a screen follows it, as changes may have been missed in the background.
 */
public final class AppLifecycleObserver implements DefaultLifecycleObserver {
    public static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

    private AppLifecycleObserver() {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        PhoneStateReceiver.resyncIfObserved();
    }
}
