/*
 * Turns the outcome of a device command into an event posted to the ElveVoManager, choosing the
 * event code from the mode given at construction.
 */
package app.elvevo;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Three modes are told apart: 0, 1, and any other value. Each has its own pair of event codes for
 * success and failure.
 */
public final class CommandResultCallback implements CRPCommandCallback {
    public final int mode;
    public final ElveVoManager handler;
    public final int requestId;

    public CommandResultCallback(ElveVoManager handler, int requestId, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.requestId = requestId;
    }

    /**
     * Success posts a bare event for the request through OtaEvent.of: 12 for mode 0, 22 for mode
     * 1, and 10 otherwise.
     */
    @Override
    public final void onSuccess() {
        switch (mode) {
            case 0:
                handler.postEvent(OtaEvent.of(12, requestId));
                break;
            case 1:
                handler.postEvent(OtaEvent.of(22, requestId));
                break;
            default:
                handler.postEvent(OtaEvent.of(10, requestId));
                break;
        }
    }

    /**
     * Failure builds the event by hand so the device error code goes with it. The codes pair with
     * the success codes: 13, 23 and 11.
     */
    @Override
    public final void onFailure(int errorCode) {
        switch (mode) {
            case 0:
                handler.postEvent(new OtaEvent(13, requestId, errorCode, null, null, null, 0));
                break;
            case 1:
                handler.postEvent(new OtaEvent(23, requestId, errorCode, null, null, null, 0));
                break;
            default:
                handler.postEvent(new OtaEvent(11, requestId, errorCode, null, null, null, 0));
                break;
        }
    }
}
