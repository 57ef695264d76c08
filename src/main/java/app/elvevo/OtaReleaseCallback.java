/*
 * Cancels the passive callback of a request when its step is released, giving the reason "session
 * release"; perform does nothing.
 */
package app.elvevo;

import app.binding2.Step;

public final class OtaReleaseCallback implements Step {
    public final ElveVoManager handler;
    public final int requestId;

    public OtaReleaseCallback(ElveVoManager handler, int requestId) {
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    public final void perform() {}

    @Override
    public final void runSafely() {
        handler.cancelPassiveCallback(requestId, "session release");
    }
}
