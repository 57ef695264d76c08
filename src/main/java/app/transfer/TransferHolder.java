/*
 * Provides one shared FileTransfer, created at class load with a fresh Timer and its tick counter
 * at zero.
 */
package app.transfer;

import java.util.Timer;

public abstract class TransferHolder {

    public static final FileTransfer session;

    static {
        FileTransfer fileTransfer = new FileTransfer();
        fileTransfer.timeoutTimer = new Timer();
        fileTransfer.waitTime = 0;
        session = fileTransfer;
    }
}
