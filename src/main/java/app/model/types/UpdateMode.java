/*
 * Enum over byte codes 0 to 2. getInstance maps each code to its constant, where code 2 is the
 * constant named NULL; any other byte returns Java null.
 */
package app.model.types;

public enum UpdateMode {
  NORMAL((byte) 0),
  OTA((byte) 1),
  NULL((byte) 2);

  public final byte value;

  UpdateMode(byte byteValue) {
    this.value = byteValue;
  }

  public byte getValue() {
    return this.value;
  }

  public static UpdateMode getInstance(byte type) {
    if (type == 0) {
      return NORMAL;
    } else if (type == 1) {
      return OTA;
    } else if (type == 2) {
      return NULL;
    }
    return null;
  }
}
