package app.ota;

import android.bluetooth.BluetoothDevice;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

/**
 * One JieLi upgrade run: who hears of it, the device and its address, the backup type the device
 * reported, how far the run is (an OtaHelper state) and its progress.
 */
public final class OtaSession {
    public CRPOtaListener listener;
    public String address;
    public int mode;
    /** Where the device reappears in loader mode, when it announced one. */
    public String loaderAddress;
    public BluetoothDevice device;
    public int state = OtaHelper.STATE_IDLE;
    public boolean singleBackupKnown;
    public boolean singleBackup;
    public boolean aborted;
    public boolean upgradeStarted;
    public boolean progressReporting;
    public boolean downloadStartNotified;
    public boolean progressStartNotified;
    public boolean downloadFinished;
    public boolean completeDispatched;
    public int lastProgress;

    /** Done, failed or aborted: a terminal state. */
    public boolean isDone() {
        return state >= OtaHelper.STATE_DONE;
    }
}
