/*
 * A watchdog runnable scheduled on an ImagingOtaSession's executor. When it fires, it fails the
 * session or advances it for the request it was armed for, picking the action by kind.
 */
package app.elvevo;

public final class TimeoutTask implements Runnable {
    // Selects the timeout branch registered with this watchdog.
    public final int kind;

    public final ImagingOtaSession session;

    // Lets the watchdog fail only the request that registered it.
    public final long requestId;

    public TimeoutTask(ImagingOtaSession session, long requestId, int kind) {
        this.kind = kind;
        this.session = session;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The reconnect wait, armed for 90 s by CommandCallback2 once the reboot is
                // acknowledged.
                session.failSession(
                        8,
                        requestId,
                        "BK imaging OTA reconnect timeout after reboot"
                );
                break;
            case 1:
                session.finishSetup(requestId, "Wi-Fi setup timeout");
                break;
            case 2:
                // The fallback tries to start the upload anyway; the session fails with code 5
                // only if that returns false.
                if (!session.startFtpUpload("authoritative FTP host timeout fallback", requestId, true)) {
                    session.failSession(5, requestId, "BK imaging OTA FTP host wait timeout");
                }
                break;
            default:
                // Kind 3, armed for 5 s by FirmwareUpdater.upload when it requests the reboot,
                // ends up here.
                session.failSession(
                        0,
                        requestId,
                        "BK imaging OTA reboot ACK timeout"
                );
                break;
        }
    }
}
