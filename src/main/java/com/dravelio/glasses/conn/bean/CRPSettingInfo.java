/*
 * Carries three single-byte values, color, size and type, exactly as given, with a toString for
 * logging.
 */
package com.dravelio.glasses.conn.bean;

public class CRPSettingInfo {
    private byte color;
    private byte size;
    private byte type;

    public CRPSettingInfo(byte color, byte size, byte type) {
        this.color = color;
        this.size = size;
        this.type = type;
    }

    public byte getColor() {
        return color;
    }

    public byte getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    /**
     * Bytes print as signed decimals, so a value of 0xFF shows as -1.
     */
    @Override
    public final String toString() {
        return "CRPSettingInfo{" +
                "color=" + color +
                ", size=" + size +
                ", type=" + type +
                '}';
    }
}
