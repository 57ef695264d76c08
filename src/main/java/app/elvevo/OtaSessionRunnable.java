package app.elvevo;

public final class OtaSessionRunnable implements Runnable {
    public final int mode;
    public final ElveVoManager handler;
    public final HpackReader event;

    public OtaSessionRunnable(ElveVoManager handler, HpackReader event, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void run() {
        // Both modes pass the event to handleEvent unchanged, so mode does not alter behavior.
        switch (mode) {
            case 0:
                ElveVoManager.handleEvent(handler, event);
                break;
            default:
                ElveVoManager.handleEvent(handler, event);
                break;
        }
    }
}
