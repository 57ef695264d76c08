package app.bridge2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * The A2DP proxy listener of VideoNormalizer.isBluetoothAudioActive: once the proxy is bound it
 * records whether a device is connected over A2DP, releases the proxy and lets the waiting check
 * go on.
 */
public final class MediaSelection implements BluetoothProfile.ServiceListener {
    public final boolean[] connected;
    public final CountDownLatch latch;

    public MediaSelection(boolean[] connected, CountDownLatch latch) {
        this.connected = connected;
        this.latch = latch;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            connected[0] = !proxy.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            Log.e("BluetoothAudio", "A2DP connected devices not readable", e);
        } finally {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            latch.countDown();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        latch.countDown();
    }
}
