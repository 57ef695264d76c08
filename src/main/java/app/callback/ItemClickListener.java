package app.callback;

import java.util.function.IntConsumer;

import app.log.AppLog;

import translation2.TranslationSessionController;

/**
 * A listener handed one int; kind picks the target's type and what is done with the value.
 * Kind 1 is the public translation session's busy listener (TranslationRequester.audioConfig):
 * the glasses refused the session's audio start as busy, for the generation given.
 */
public final class ItemClickListener implements IntConsumer {
    public final Object target;
    public final int kind;

    public ItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(int value) {
        switch (kind) {
            case 1: {
                // The refused session cannot go on: it ends as a disconnect would end it.
                TranslationSessionController session = (TranslationSessionController) target;
                AppLog.logMessage("TranslationSessionController, device busy, generation=" + value);
                session.stop(false);
                return;
            }
            default:
                throw new IllegalStateException("Unknown ItemClickListener kind: " + kind);
        }
    }
}
