package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import app.binding2.BleConnection;
import app.binding2.DeviceLogTransfer;
import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;
import app.binding2.DispatchTask;
import app.bluetooth.BtConnectionRegistry;
import app.glasses.command.CommandSender;
import app.glasses.command.DescriptorEnabler;
import app.glasses.command.GlassesCommandDispatcher;
import app.command.DeviceType;
import device.DeviceProtocolType;
import zenraren.GattHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One GATT link to a BleDevice. connect opens it; once services are found BleDeviceManager picks
 * the protocol profile and the BK runtime binds the session; notifications, writes and reads are
 * handed to that runtime. connection.stateListener hears 1 connecting, 2 connected
 * (services ready), 0 disconnected.
 */
public final class BleGatt {
    public final BleDevice device;
    public final Connection connection = new Connection();
    /**
     * Parses the glasses' own-protocol commands; its receivers are set by the screens that wait
     * for a reply.
     */
    public final GlassesCommandDispatcher dispatcher =
            BtConnectionRegistry.manager.runtime.getLegacyNotifyAdapter().getChangedCharacteristicProxy();
    public final GlassesCommandDispatcher callbacks = dispatcher;
    /** The command queue the link's own-protocol packets go out on, one write at a time. */
    public final CommandSender txQueue = CommandSender.getInstance();
    public BluetoothGatt bluetoothGatt;
    public volatile boolean closed;
    /** Switches the matched session's notifications on, one descriptor write at a time. */
    public final DescriptorEnabler notifySetup = new DescriptorEnabler();

    public BleGatt(BleDevice device) {
        this.device = device;
    }

    public interface StateListener {
        void onConnectionStateChange(int state);
    }

    public static final class Connection {
        public StateListener stateListener;
    }

    public final BleDevice getDevice() {
        return device;
    }

    public final void connect() {
        notifyState(1);
        if (device.context == null) {
            notifyState(0);
            return;
        }
        try {
            bluetoothGatt = device.device.connectGatt(device.context, false, callback);
        } catch (SecurityException e) {
            notifyState(0);
        }
    }

    /**
     * Closes the link; its runtime session ends first.
     */
    public final void disconnect() {
        BtConnectionRegistry.manager.onLinkLost(this);
        closed = true;
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException ignored) {
            }
        }
        GattHolder holder = GattHolder.getInstance();
        if (holder.gatt == gatt) {
            holder.gatt = null;
        }
    }

    /**
     * Queues one own-protocol packet for the glasses on the command queue, which writes it when
     * the link is free; false when this link is closed or no protocol session matched.
     */
    public final boolean write(byte[] data) {
        DeviceServices services = BleDeviceManager.getInstance().getBleDeviceServices();
        if (closed || bluetoothGatt == null || data == null || services == null || services.getSession() == null) {
            return false;
        }
        CommandDispatcher.getInstance().enqueue(new BleCommand(data, 0, CommandPriority.NORMAL));
        return true;
    }

    public final boolean send(byte[] data) {
        return write(data);
    }

    /**
     * The link's device-log commander (the runtime's log transfer), which starts and cancels a
     * device log download.
     */
    public final DeviceLogTransfer getCommander() {
        return BtConnectionRegistry.manager.runtime.getDeviceLogs();
    }

    public final DeviceProtocolType getDeviceProtocolType() {
        DeviceServices services = BleDeviceManager.getInstance().getBleDeviceServices();
        if (services == null) {
            return DeviceProtocolType.UNKNOWN;
        }
        DeviceType type = services.getDeviceType();
        return type == DeviceType.DEVICE_BK ? DeviceProtocolType.DEVICE_BK
                : type == DeviceType.DEVICE_MY ? DeviceProtocolType.DEVICE_MY : DeviceProtocolType.UNKNOWN;
    }

    public final void notifyState(int state) {
        StateListener listener = connection.stateListener;
        if (listener != null && !closed) {
            listener.onConnectionStateChange(state);
        }
    }

    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    notifyState(0);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BtConnectionRegistry.manager.onLinkLost(BleGatt.this);
                notifyState(0);
            }
        }

        /**
         * A matched link binds the runtime's session, then switches the session's notifications
         * on one characteristic at a time (each waits for its descriptor write, onDescriptorWrite);
         * the link counts as up once all are on.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = new ArrayList<>(gatt.getServices());
            GattHolder.getInstance().gatt = gatt;
            if (BleDeviceManager.getInstance().matchDevice(services)) {
                DeviceServices matched = BleDeviceManager.getInstance().getBleDeviceServices();
                BtConnectionRegistry.manager.bindSession(BleGatt.this, matched.getSession());
                List<BluetoothGattCharacteristic> notify = matched.getNotifyCharacteristicList();
                notify.removeIf(java.util.Objects::isNull);
                notifySetup.characteristics = notify;
                if (notifySetup.enableNotifications(gatt)) {
                    notifyState(2);
                }
            } else {
                notifyState(0);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            List characteristics = notifySetup.characteristics;
            if (characteristics == null || !characteristics.remove(descriptor.getCharacteristic())) {
                return;
            }
            if (notifySetup.enableNotifications(gatt)) {
                notifyState(2);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are decoded on the runtime's executor, tagged with its generation and the
            // local address session's key as it stands now (a Wi-Fi address the glasses tell is checked against it).
            BleConnection runtime = BtConnectionRegistry.manager.runtime;
            runtime.ensureExecutor();
            runtime.executor.execute(new DispatchTask(runtime, runtime.readGeneration(),
                    BleConnection.copyCharacteristic(characteristic), app.p2p.SessionHolder.SESSION.createBindingKey()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BtConnectionRegistry.manager.runtime.onWriteCallback(characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BtConnectionRegistry.manager.runtime.onWriteResultSync(characteristic, status);
        }
    };
}
