package app.hidden;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Connects and disconnects a device on a profile proxy (A2DP or headset) through the proxies'
 * connect/disconnect methods, which the public SDK hides. Each call reports false when the method
 * is missing or refuses.
 */
public abstract class HiddenProfileApi {

    public static boolean connect(Object proxy, BluetoothDevice device) {
        return invoke(proxy, "connect", device);
    }

    public static boolean disconnect(Object proxy, BluetoothDevice device) {
        return invoke(proxy, "disconnect", device);
    }

    /**
     * Lets the profile connect to the device (connection policy "allowed", 100).
     */
    public static boolean prepareConnection(Object proxy, BluetoothDevice device) {
        if (proxy == null || device == null) {
            return false;
        }
        for (String name : new String[]{"setConnectionPolicy", "setPriority"}) {
            try {
                Method method = proxy.getClass().getMethod(name, BluetoothDevice.class, int.class);
                return Boolean.TRUE.equals(method.invoke(proxy, device, 100));
            } catch (ReflectiveOperationException | SecurityException e) {
                // Older releases name it setPriority; try that next.
            }
        }
        return false;
    }

    private static boolean invoke(Object proxy, String name, BluetoothDevice device) {
        if (proxy == null || device == null) {
            return false;
        }
        try {
            Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
            return Boolean.TRUE.equals(method.invoke(proxy, device));
        } catch (ReflectiveOperationException | SecurityException e) {
            return false;
        }
    }
}
