package app.device.net;

/**
 * Opens the verification exchange with the glasses. Kind 0 asks them to start the authorization
 * (command 0x01, answered by 0x02); kind 1 tells them the stored authorization is still valid
 * (command 0x05 with the time it ends, in seconds).
 */
public final class WriteCommandTask implements Runnable {
    private final VerificationSession session;
    private final int kind;

    public WriteCommandTask(VerificationSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (session) {
            if (kind == 1) {
                int seconds = (int) (session.validUntil() / 1000L);
                session.sendCommand(VerificationSession.intToBytes(seconds, 2), (byte) 5);
            } else {
                session.sendCommand(new byte[0], (byte) 1);
            }
        }
    }
}
