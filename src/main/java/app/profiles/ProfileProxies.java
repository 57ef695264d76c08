package app.profiles;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.util4.ImageBackupUtils;

/**
 * The phone's headset (1) and A2DP (2) profile proxies, bound on demand through the adapter; each
 * field is null until its proxy connects and again after it disconnects.
 */
public final class ProfileProxies implements BluetoothProfile.ServiceListener {
    public static final ProfileProxies INSTANCE = new ProfileProxies();

    public final Object adapter = BluetoothAdapter.getDefaultAdapter();
    public volatile Object headset;
    public volatile Object a2dp;

    /**
     * Asks the adapter for the proxy of profile; false when it cannot be asked.
     */
    public final boolean bindProxy(int profile) {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) adapter;
        Context context = ImageBackupUtils.appContext;
        if (bluetoothAdapter == null || context == null) {
            return false;
        }
        try {
            return bluetoothAdapter.getProfileProxy(context, this, profile);
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            headset = proxy;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dp = proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            headset = null;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dp = null;
        }
    }
}
