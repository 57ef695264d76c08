package app.common;

import app.binding2.BleConnection;
import app.ota2.PassiveOtaListener;

/**
 * What a passive OTA resume hands to the one callback that takes it: the generation, the BLE
 * session, the listener and device address it belongs to, the event registration and session
 * callback it replaced, and whether the progress-start callback is still owed.
 */
public final class ResumeTicket {
    public final int generation;
    public final BleConnection session;
    public final PassiveOtaListener listener;
    public final String deviceAddress;
    public final Object registration;
    public final Object callback;
    public final boolean needsStartCallback;

    public ResumeTicket(int generation, BleConnection session, PassiveOtaListener listener, String deviceAddress,
                        Object registration, Object callback, boolean needsStartCallback) {
        this.generation = generation;
        this.session = session;
        this.listener = listener;
        this.deviceAddress = deviceAddress;
        this.registration = registration;
        this.callback = callback;
        this.needsStartCallback = needsStartCallback;
    }
}
