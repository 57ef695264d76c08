/*
 * Enum over byte codes 1 and 2. getInstance maps each code back to its constant and returns null
 * for any other byte.
 */
package app.model.types;

public enum GroupType {
  GR_A((byte) 1),
  GR_B((byte) 2);

  public final byte value;

  GroupType(byte byteValue) {
    this.value = byteValue;
  }

  public byte getValue() {
    return this.value;
  }

  public static GroupType getInstance(byte value) {
    if (value == 1) {
      return GR_A;
    } else if (value == 2) {
      return GR_B;
    } else {
      return null;
    }
  }
}
