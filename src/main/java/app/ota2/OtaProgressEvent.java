/*
 * Wraps one progress snapshot so it can be posted on EventBus.
 */
package app.ota2;

import app.translation2.DialogueTask;

public final class OtaProgressEvent {
    public final DialogueTask progress;

    public OtaProgressEvent(DialogueTask progress) {
        this.progress = progress;
    }
}
