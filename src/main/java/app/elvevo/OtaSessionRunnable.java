package app.elvevo;

public final class OtaSessionRunnable implements Runnable {
    public final int mode;
    public final ElveVoManager handler;
    public final OtaEvent event;

    public OtaSessionRunnable(ElveVoManager handler, OtaEvent event, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void run() {
        // Both modes pass the event to processEvent unchanged, so mode does not alter behavior.
        switch (mode) {
            case 0:
                ElveVoManager.processEvent(handler, event);
                break;
            default:
                ElveVoManager.processEvent(handler, event);
                break;
        }
    }
}
