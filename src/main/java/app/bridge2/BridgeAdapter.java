package app.bridge2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.listeners.MemoryDetailFragment;
import app.profiles.ProfileProxies;
import app.translation.AvailabilityChecker;
import app.translation2.GlassesTranslationManager;
import app.ui.dialog.PermissionCallback;
import ui.dialog.ClickHandler;

import com.dravelio.glasses.ai.AIManager;

/**
 * Carries a target object for the caller that made it (kind tells the role), and reads the phone's
 * classic Bluetooth state: adapter on, a device's bond state and profile connection state, and
 * removing a bond. getInstance gives the one adapter-side instance, whose target hears bond events.
 */
public final class BridgeAdapter implements PermissionCallback, ClickHandler, AvailabilityChecker {
    private static BridgeAdapter instance;

    public Object target;
    public final int kind;

    public BridgeAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static synchronized BridgeAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new BridgeAdapter(null, 0);
            // The phone's profile, bond and ACL broadcasts reach the bond manager through this target.
            new btmonitor.ProfileStateMonitor(context).listeners.add(new ProfileListener(instance));
            new btmonitor.EditParams(context).listeners.add(new BondListener(instance));
        }
        return instance;
    }

    /**
     * Kind 0 wraps the AI manager: whether audio may go to the ASR now (not while an ASR error
     * cleanup runs); source names the caller in the log.
     */
    public boolean checkReady(String source) {
        return ((AIManager) target).canSendAudio(source);
    }

    /**
     * Kind 0: gives back the AI manager's resource-lock hold that a pipeline callback took.
     */
    public void stopAiManager() {
        AIManager.release((AIManager) target);
    }

    /**
     * Kinds 11 and 24: the OK of a "glasses not connected" notice (the recording list's, the
     * interpretation start's); the dialog closes itself, nothing else happens.
     */
    @Override
    public void onClick() {
    }

    /**
     * Kind 6: the glasses translation socket may reconnect only while its owner translates or
     * still drains results, as the phone translation's guard allows.
     */
    @Override
    public boolean isAvailable() {
        GlassesTranslationManager manager = (GlassesTranslationManager) target;
        return manager.translating || manager.drainState.active;
    }

    /**
     * Kind 4 answers the memory screen's calendar permission popup shown before its reminder
     * picker: going to the settings keeps nothing (no time is picked yet).
     */
    @Override
    public void onOpenSettings() {
    }

    /**
     * Kind 4: without the permission the picker still opens in the popup's place; a time picked
     * there asks for the permission again.
     */
    @Override
    public void onCancel() {
        ((MemoryDetailFragment) target).showDateTimePicker();
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * BOND_NONE (10) when the state cannot be read.
     */
    public static int getBondState(BluetoothDevice device) {
        try {
            return device.getBondState();
        } catch (SecurityException e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    /**
     * The device's state on profile (1 headset, 2 A2DP); DISCONNECTED (0) while the profile's
     * proxy is not bound yet, which is then requested.
     */
    public static int getConnectionState(BluetoothDevice device, int profile) {
        ProfileProxies proxies = ProfileProxies.INSTANCE;
        Object proxy = profile == BluetoothProfile.HEADSET ? proxies.headset : profile == BluetoothProfile.A2DP ? proxies.a2dp : null;
        if (proxy == null) {
            proxies.bindProxy(profile);
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return ((BluetoothProfile) proxy).getConnectionState(device);
    }

    /**
     * Asks the system to forget the device's bond (a hidden BluetoothDevice method); false when it
     * refuses or the method is missing. A missing permission is thrown to the caller.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            return Boolean.TRUE.equals(device.getClass().getMethod("removeBond").invoke(device));
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof SecurityException) {
                throw (SecurityException) e.getCause();
            }
            return false;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
