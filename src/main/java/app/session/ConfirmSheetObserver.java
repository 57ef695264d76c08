package app.session;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Watches the screen that the confirm sheet was shown for: when that screen is destroyed, the
 * sheet is dismissed and the owner's pending job is cleared, then the observer detaches itself.
 */
public final class ConfirmSheetObserver implements LifecycleEventObserver {
    public final CalroNexManager manager;
    public final String owner;

    public ConfirmSheetObserver(CalroNexManager manager, String owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) {
            return;
        }
        manager.dismissConfirmDialog();
        manager.clearCurrentTask(owner);
        source.getLifecycle().removeObserver(this);
    }
}
