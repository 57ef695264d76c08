package app.elvevo;

import app.binding2.BleConnection;
import app.binding2.Step;

/**
 * The passive OTA resume's session callback: when the BLE session it was registered on ends while
 * the resume still waits to confirm on it (state 2), the resume waits for a BLE reconnect instead
 * (mode 2, 90 s), as an attempt that could not register does.
 */
public final class FailureNotifier implements Step {
    public final PassiveResumeController controller;
    public final int generation;
    public final BleConnection session;

    public FailureNotifier(PassiveResumeController controller, int generation, BleConnection session) {
        this.controller = controller;
        this.generation = generation;
        this.session = session;
    }

    @Override
    public void perform() {
        synchronized (controller.lock) {
            if (controller.state != 2 || !controller.isCurrent(generation, session)) {
                return;
            }
            controller.logPassiveInfo("session lost; wait for BLE reconnect");
            controller.scheduleTimeout(generation, 2, 90000L);
        }
    }
}
