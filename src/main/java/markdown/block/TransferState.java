package markdown.block;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import app.avi.util.CommonHelpers;
import app.ble.BleDeviceManager;
import app.ble.queue.CommandDispatcher;
import app.ota.OtaCharacteristics;
import zenraren.GattHolder;

/**
 * The JieLi OTA data sender (app.ota.OtaConfig.defaultConfig): the command dispatcher hands it one
 * OTA packet at a time while it is ready; it writes the packet to the OTA GATT's write
 * characteristic in chunks of chunkSize bytes (the MTU less the ATT header), one chunk per write
 * completion, and once the packet is all written it is ready again and the dispatcher goes on.
 */
public final class TransferState {
    public byte[] bytes;
    public int index;
    public boolean ready;
    public int chunkSize;

    /** Writes the next chunk of the packet; a packet that cannot be written is dropped. */
    public void send() {
        byte[] packet = this.bytes;
        BluetoothGatt gatt = GattHolder.getInstance().getOtaBluetoothGatt();
        OtaCharacteristics ota = BleDeviceManager.getInstance().getOtaServices();
        BluetoothGattCharacteristic characteristic = ota == null ? null : ota.writeCharacteristic;
        if (packet == null || gatt == null || characteristic == null) {
            CommonHelpers.logInfo("OTA send skipped: no packet or no OTA GATT");
            finish();
            return;
        }
        int end = Math.min(packet.length, index + Math.max(1, chunkSize));
        characteristic.setValue(Arrays.copyOfRange(packet, index, end));
        index = end;
        if (!gatt.writeCharacteristic(characteristic)) {
            CommonHelpers.logInfo("OTA write refused");
            finish();
        }
    }

    /** A write completed: the next chunk goes out, or the packet is done. */
    public void reset() {
        if (bytes != null && index < bytes.length) {
            send();
            return;
        }
        finish();
    }

    private void finish() {
        boolean hadPacket = bytes != null;
        bytes = null;
        index = 0;
        ready = true;
        if (hadPacket) {
            CommandDispatcher.getInstance().reset();
        }
    }
}
