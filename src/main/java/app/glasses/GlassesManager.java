/*
 * Process-wide singleton that sets up Bluetooth access and the local database, then builds device
 * wrappers from MAC addresses and reports whether Bluetooth is on. The constructor publishes the
 * application context through ImageBackupUtils.appContext, keeps the BluetoothManager in second,
 * and wraps the adapter in a TaggedDelegate held in third. Device lookup and the enabled check
 * both read the adapter back from that delegate's target.
 */
package app.glasses;

import app.util4.ImageBackupUtils;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;
import com.dravelio.glasses.home.media.imageeditor.ImageFilterCatalog;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import app.ble.BleDevice;
import app.db.DatabaseHelper;
import app.ble.BleScanner;
import app.db.dao.TaggedDelegate;
import editing.EditParams;


public class GlassesManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    public static volatile GlassesManager instance;
    public Object first;
    public Object second;
    public Object third;

    /**
     * Also sets the shared ImageBackupUtils.appContext and opens the database on the calling thread.
     * adapter is null on devices without Bluetooth.
     */
    public GlassesManager(Context context) {
        ImageBackupUtils.appContext = context;

        BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        second = bluetooth;
        BluetoothAdapter adapter = bluetooth.getAdapter();
        // The wrapped adapter may be null; readers of target check for that before using it.
        third = new TaggedDelegate(adapter, 20);

        // The LE scan state (the adapter's scanner, its callbacks and the devices found).
        first = new BleScanner();

        //启动db
        DatabaseHelper databaseHelper = new DatabaseHelper(context,"my_glasses_sdk.db",null,2);
        // Static handle, so each construction replaces the database shared by all DatabaseHelper
        // users.
        DatabaseHelper.database = databaseHelper.getWritableDatabase();
    }

    // 双重检查加锁的应用级单例
    public static GlassesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GlassesManager.class) {
                if (instance == null) {
                    // Only the application context is kept; a context passed on later calls is
                    // ignored once instance is set.
                    instance = new GlassesManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public BleDevice getBleDevice(String macAddress) {
        // A null or empty address, or a missing adapter, yields null; getRemoteDevice throws
        // IllegalArgumentException for a malformed address, and this method does not catch it.
        if (!TextUtils.isEmpty(macAddress)) {
            BluetoothAdapter adapter = (BluetoothAdapter) ((TaggedDelegate) third).target;
            BluetoothDevice remoteDevice = adapter == null ? null : adapter.getRemoteDevice(macAddress);
            if (remoteDevice != null) {
                return new BleDevice(ImageBackupUtils.appContext, remoteDevice, (BluetoothManager) second);
            }
        }
        return null;
    }

    public synchronized ImageFilterCatalog.Preset getPreset() {
        return (ImageFilterCatalog.Preset) third;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = (BluetoothAdapter) ((TaggedDelegate) third).target;
        // False on devices without an adapter as well as when Bluetooth is off.
        return adapter != null && adapter.isEnabled();
    }

    public synchronized EditParams snapshot() {
        return new EditParams(((float[]) first).clone(), new ArrayList((ArrayList) second),
                (ImageFilterCatalog.Preset) third, 5);
    }

    /**
     * Leaves first, second and third null and does not touch appContext or the database.
     */
    public GlassesManager() {}
}
