/*
 * Declares one callback, onConnection, that receives a BleConnection.
 */
package app.binding2;

public interface PacketListener {
    void onConnection(BleConnection connected);
}
