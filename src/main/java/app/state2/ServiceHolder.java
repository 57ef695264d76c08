package app.state2;

import app.firmware.ota.OtaDialog;

/**
 * Holds the dialog whose binding handles its clicks, fixed at construction.
 */
public final class ServiceHolder {
    public final OtaDialog client;

    public ServiceHolder(OtaDialog client) {
        this.client = client;
    }
}
