package app.translation2;

import app.callback.DeviceCallbacks;
import app.device.net.TaggedHandler;

import android.content.Context;

/** Holds the glasses and phone translation managers and the dialogue gate. */
public final class TranslationController {
    public final GlassesTranslationManager state = new GlassesTranslationManager();
    public final PhoneTranslationManager phoneManager;
    public final DialogueGate dialogueGate;
    public volatile DeviceCallbacks callback;

    public TranslationController(Context context) {
        phoneManager = new PhoneTranslationManager(context);
        // The gate's host wraps this controller. DialogueTask and CommandCallbackAdapter cast
        // host.target back to TranslationController.
        dialogueGate = new DialogueGate(new TaggedHandler(this, 5));
    }

    /**
     * Returns the callback only when the gate is not stopped and its generation equals i.
     * Otherwise returns null, so results for an older generation are dropped.
     */
    public static DeviceCallbacks getCallbackIfCurrent(TranslationController manager, int i) {
        DialogueGate dialogueGate = manager.dialogueGate;
        boolean matches;
        synchronized (dialogueGate.lock) {
            matches = !dialogueGate.stopped && dialogueGate.generation == i;
        }
        // callback is read after the lock is released. Being volatile, it gives the latest
        // assignment, which may postdate the check.
        if (matches) {
            return manager.callback;
        }
        return null;
    }
}
