/*
 * Posts event 8 for its request to the ElveVoManager when its step is performed.
 */
package app.elvevo;

import app.binding2.Step;

public final class SessionDoneCallback implements Step {
    public final ElveVoManager handler;
    public final int requestId;

    public SessionDoneCallback(ElveVoManager handler, int requestId) {
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    public final void perform() {
        handler.postEvent(new OtaEvent(8, requestId, 0, null, null, null, 0));
    }
}
