/*
 * Enum over byte codes 0 to 3. getInstance scans values() for a matching code and falls back to
 * OFF for any unknown byte, so 9 gives OFF and callers never receive null.
 */
package app.model.types;

public enum SignalStrength {
  OFF((byte) 0),
  WEAK((byte) 1),
  MEDIUM((byte) 2),
  STRONG((byte) 3);

  public final byte value;

  SignalStrength(byte byteValue) {
    this.value = byteValue;
  }

  public byte getValue() {
    return this.value;
  }

  public static SignalStrength getInstance(byte value) {
    for (SignalStrength signalStrength : values()) {
      if (signalStrength.getValue() == value) {
        return signalStrength;
      }
    }
    return OFF;
  }
}
