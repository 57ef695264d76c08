/*
 * Enum over byte codes 0 to 2. getInstance scans values() for the constant with a matching code
 * and returns null when none matches, for example for byte 5.
 */
package app.model.types;

public enum SourceType {
  FILE((byte) 0),
  OTA((byte) 1),
  LIVE((byte) 2);

  public final byte value;

  SourceType(byte byteValue) {
    this.value = byteValue;
  }

  public byte getValue() {
    return this.value;
  }

  public static SourceType getInstance(byte value) {
    for (SourceType sourceType : values()) {
      if (sourceType.getValue() == value) {
        return sourceType;
      }
    }
    return null;
  }
}
