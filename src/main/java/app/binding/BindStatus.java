package app.binding;

import com.dravelio.glasses.conn.protos.BindingCtrl;

/**
 * A snapshot of the binding session that BindingSession.publishState hands to its observers.
 * time is when the snapshot was taken; attemptId is the session id it belongs to.
 */
public final class BindStatus {
    public final int state;
    public final String address;
    public final long attemptId;
    public final long time;
    public final boolean returnToScan;
    public final BindingCtrl.BindingMode bindingMode;
    public final boolean factoryResetDone;
    public final boolean physicalConfirmed;

    public BindStatus(int state, String address, long sessionId, boolean bondRequired,
            BindingCtrl.BindingMode bindingMode, boolean factoryReset, boolean confirmRequested) {
        this.state = state;
        this.address = address;
        this.attemptId = sessionId;
        this.time = System.currentTimeMillis();
        this.returnToScan = bondRequired;
        this.bindingMode = bindingMode;
        this.factoryResetDone = factoryReset;
        this.physicalConfirmed = confirmRequested;
    }
}
