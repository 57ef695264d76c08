/*
 * Converts commands into bytes to write, and characteristic values back into packets.
 */
package app.command;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * 编码与解码抽象。
 */
public interface Codec {

    byte[] encode(Command command);

    List<Packet> decode(BluetoothGattCharacteristic characteristic);
}
