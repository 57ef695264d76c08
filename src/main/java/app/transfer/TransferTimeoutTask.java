/*
 * A timer task with two behaviours chosen by mode. Mode 0 counts ticks on a FileTransfer and
 * aborts it at the limit; any other mode logs a Wi-Fi error and reports state 2 to a
 * ProviderHolder.
 */
package app.transfer;

import app.db.dao.ProviderHolder;

import java.util.TimerTask;

import app.avi.util.CommonHelpers;

public final class TransferTimeoutTask extends TimerTask {

    public final int mode;
    public final Object owner;

    public TransferTimeoutTask(Object obj, int i) {
        this.mode = i;
        this.owner = obj;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FileTransfer fileTransfer = (FileTransfer) this.owner;
                // Locking on the transfer keeps the read and increment of waitTime atomic.
                // Starting from 0, the 31st run sees 30 and aborts with code 2.
                synchronized (fileTransfer) {
                    CommonHelpers.logVerbose("waitTime: " + fileTransfer.waitTime);
                    int i = fileTransfer.waitTime;
                    if (i < 30) {
                        fileTransfer.waitTime = i + 1;
                    } else {
                        CommonHelpers.logVerbose("trans time out!");
                        fileTransfer.abort(2);
                    }
                }
                return;
            default:
                ProviderHolder providerHolder = (ProviderHolder) this.owner;
                CommonHelpers.logError("开启 Wi-Fi 超时");
                providerHolder.notifyWifiStateChange(2);
                return;
        }
    }
}
