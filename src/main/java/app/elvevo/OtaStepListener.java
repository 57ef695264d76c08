/*
 * Maps a boolean result to one of two event codes, chosen by mode, and posts it to the
 * ElveVoManager with the request id and step.
 */
package app.elvevo;

public final class OtaStepListener {
    public final int mode;
    public final ElveVoManager handler;
    public final int requestId;
    public final int step;

    public OtaStepListener(ElveVoManager handler, int requestId, int step, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.requestId = requestId;
        this.step = step;
    }

    /**
     * Mode 0 posts 30 on success and 31 on failure. Every other mode posts 5 or 6.
     */
    public final void onResult(boolean success) {
        switch (mode) {
            case 0:
                int n = success ? 30 : 31;
                OtaEvent event = new OtaEvent(n, requestId, 0, null, null, null, step);
                handler.postEvent(event);
                break;
            default:
                // n and event are declared in case 0, but their scope is the whole switch block,
                // so default can reuse them. It assigns them before use.
                n = success ? 5 : 6;
                event = new OtaEvent(n, requestId, 0, null, null, null, step);
                handler.postEvent(event);
                break;
        }
    }
}
