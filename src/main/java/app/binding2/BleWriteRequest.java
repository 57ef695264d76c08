/*
 * Bundles one BLE characteristic write. The characteristic, bytes, write type and packet size are
 * fixed at construction. An optional trace, owner, condition and marker stay null until they are
 * assigned through their public fields.
 */
package app.binding2;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.BooleanSupplier;

public final class BleWriteRequest {
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] payload;
    public final int writeType;
    public final int packetSize;

    public CommandTrace trace;

    public Object operationOwner;

    public BooleanSupplier condition;

    public OperationMarker marker;

    /**
     * The payload array is stored by reference, so getPayload hands back that same array and any
     * later change to it shows through.
     */
    public BleWriteRequest(BluetoothGattCharacteristic characteristic, byte[] payload, int writeType, int packetSize) {
        this.characteristic = characteristic;
        this.payload = payload;
        this.writeType = writeType;
        this.packetSize = packetSize;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getWriteType() {
        return writeType;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public CommandTrace getTrace() {
        return trace;
    }

    public Object getOperationOwner() {
        return operationOwner;
    }
}
