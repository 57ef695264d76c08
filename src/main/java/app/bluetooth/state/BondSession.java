/*
 * Holds a BLE session id with two untyped payloads, filled either with a GATT characteristic and a
 * VideoNormalizer or with two strings.
 */
package app.bluetooth.state;

import android.bluetooth.BluetoothGattCharacteristic;

import app.bridge2.VideoNormalizer;

public final class BondSession
{
  /**
   * Typed as Object. Code that casts it to String, as the pair failure callback does for its flow
   * id, needs a session built by the string constructor.
   */
  public final Object characteristic;
  /**
   * Starts false, since neither constructor sets it.
   */
  public boolean cleared;
  public final Object result;
  public final long sessionId;
  
  public BondSession(long sessionId, BluetoothGattCharacteristic characteristic, VideoNormalizer result)
  {
    this.sessionId = sessionId;
    this.characteristic = characteristic;
    this.result = result;
  }
  
  public BondSession(String characteristic, String result, long sessionId)
  {
    this.characteristic = characteristic;
    this.result = result;
    this.sessionId = sessionId;
  }
}
