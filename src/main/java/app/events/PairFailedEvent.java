package app.events;

import org.greenrobot.eventbus.EventBus;

/**
 * A failed Bluetooth pair flow of the given flow type; run on the main thread, it posts itself on
 * the default EventBus.
 */
public final class PairFailedEvent implements Runnable {
    public final int flowType;

    public PairFailedEvent(int flowType) {
        this.flowType = flowType;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(this);
    }
}
