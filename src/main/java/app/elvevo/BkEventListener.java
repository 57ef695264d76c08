package app.elvevo;

import app.binding2.BleConnection;
import app.binding2.CommandListener;
import app.command.Packet;
import app.task.DispatchTask;

/**
 * The passive OTA resume's listener for the glasses' OTA status events (opcode 59) of one attempt:
 * the controller, the resume generation (nonce), the BLE session generation (attemptId) and the
 * session it was registered on. Each event is handled at once by DispatchTask kind 18.
 */
public final class BkEventListener implements CommandListener {
    public final PassiveResumeController controller;
    public final int nonce;
    public final int attemptId;
    public final BleConnection session;

    public BkEventListener(PassiveResumeController controller, int nonce, int attemptId, BleConnection session) {
        this.controller = controller;
        this.nonce = nonce;
        this.attemptId = attemptId;
        this.session = session;
    }

    @Override
    public void onCommand(Packet packet) {
        new DispatchTask(18, this, packet).run();
    }
}
