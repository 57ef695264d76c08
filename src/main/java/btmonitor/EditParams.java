/*
 * Sets up Bluetooth event listening when constructed: one broadcast receiver covers adapter state,
 * classic and BLE ACL links, bond state and pairing requests. It is registered at construction, so
 * listeners added later hear only broadcasts that arrive after they join.
 */
package btmonitor;

import android.content.Context;
import android.content.IntentFilter;

import app.bridge2.BondListener;
import app.playback.DispatchReceiver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears the phone's Bluetooth adapter, ACL, bond and pairing broadcasts through a DispatchReceiver
 * of kind 6, which hands each event to the listeners.
 */
public final class EditParams {
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being handed out.
     */
    public final CopyOnWriteArrayList<BondListener> listeners = new CopyOnWriteArrayList<>();

    public EditParams(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.BLE_ACL_CONNECTED");
        filter.addAction("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        // The application context keeps the receiver past any caller Activity; each new instance
        // registers another receiver.
        context.getApplicationContext().registerReceiver(new DispatchReceiver(this, 6), filter);
    }
}
