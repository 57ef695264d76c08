/*
 * Turns the outcome of a command into an ElveVoManager event, or into an AI-start abort on a
 * TranslationStateMachine, depending on mode. Each event carries the request id and the step.
 */
package app.elvevo;

import app.binding2.TranslationStateMachine;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Modes 0-2 require owner to be a ElveVoManager. Any other mode requires a TranslationStateMachine,
 * and only failure acts there. Success in mode 0 posts nothing.
 */
public final class OtaCommandCallback implements CRPCommandCallback {
    public final int mode;
    public final Object owner;
    public final int requestId;
    public final int step;

    public OtaCommandCallback(int requestId, int step, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
        this.step = step;
    }

    /**
     * Mode 1 posts event 27 and mode 2 posts event 2, both with error code 0.
     */
    @Override
    public final void onSuccess() {
        switch (mode) {
            case 0:
                break;
            case 1:
                ((ElveVoManager) owner).postEvent(new OtaEvent(27, requestId, 0, null, null, null, step));
                break;
            case 2:
                ((ElveVoManager) owner).postEvent(new OtaEvent(2, requestId, 0, null, null, null, step));
                break;
        }
    }

    /**
     * Failure codes follow the modes: 19 for mode 0, 28 for mode 1 and 3 for mode 2. Each event
     * carries the device error code.
     */
    @Override
    public final void onFailure(int errorCode) {
        switch (mode) {
            case 0:
                ((ElveVoManager) owner).postEvent(new OtaEvent(19, requestId, errorCode, null, null, null, step));
                break;
            case 1:
                ((ElveVoManager) owner).postEvent(new OtaEvent(28, requestId, errorCode, null, null, null, step));
                break;
            case 2:
                ((ElveVoManager) owner).postEvent(new OtaEvent(3, requestId, errorCode, null, null, null, step));
                break;
            default:
                // The request id, step and error code go to abortAiStart on the owner unchanged.
                TranslationStateMachine.abortAiStart((TranslationStateMachine) owner, requestId, step, errorCode);
                break;
        }
    }
}
