/*
 * Enum pairing each constant with a byte code, from 0 for TODAY up to 14 for DAYS_AGO_14, in
 * declaration order. getValue returns the code, and getInstance reverses it through a chain of
 * comparisons: byte 3 gives DAYS_AGO_3, while any byte outside 0..14, negatives included, gives
 * null.
 */
package app.model.types;

public enum RelativeDay {
  TODAY((byte) 0),
  YESTERDAY((byte) 1),
  DAYS_AGO_2((byte) 2),
  DAYS_AGO_3((byte) 3),
  DAYS_AGO_4((byte) 4),
  DAYS_AGO_5((byte) 5),
  DAYS_AGO_6((byte) 6),
  DAYS_AGO_7((byte) 7),
  DAYS_AGO_8((byte) 8),
  DAYS_AGO_9((byte) 9),
  DAYS_AGO_10((byte) 10),
  DAYS_AGO_11((byte) 11),
  DAYS_AGO_12((byte) 12),
  DAYS_AGO_13((byte) 13),
  DAYS_AGO_14((byte) 14);
  
  /**
   * Each code equals the constant's ordinal.
   */
  public final byte value;
  RelativeDay(byte byteValue) {
    value = byteValue;
  }

  public byte getValue() {
    return value;
  }

  /**
   * Each branch must match one constant's code; a newly added constant stays unreachable here
   * until a branch is added for it.
   */
  public static RelativeDay getInstance(byte type) {
    if (type == 0) {
      return TODAY;
    } else if (type == 1) {
      return YESTERDAY;
    } else if (type == 2) {
      return DAYS_AGO_2;
    } else if (type == 3) {
      return DAYS_AGO_3;
    } else if (type == 4) {
      return DAYS_AGO_4;
    } else if (type == 5) {
      return DAYS_AGO_5;
    } else if (type == 6) {
      return DAYS_AGO_6;
    } else if (type == 7) {
      return DAYS_AGO_7;
    } else if (type == 8) {
      return DAYS_AGO_8;
    } else if (type == 9) {
      return DAYS_AGO_9;
    } else if (type == 10) {
      return DAYS_AGO_10;
    } else if (type == 11) {
      return DAYS_AGO_11;
    } else if (type == 12) {
      return DAYS_AGO_12;
    } else if (type == 13) {
      return DAYS_AGO_13;
    } else if (type == 14) {
      return DAYS_AGO_14;
    } else {
      return null;
    }
  }
}
