/*
 * Holds a set of group and command byte pairs packed into int keys. createDefault builds a fixed
 * table through add, and adding the same pair twice leaves one key.
 */
package app.binding2;

import java.util.HashSet;

public final class FeatureRouteTable {
    public final HashSet entries = new HashSet();

    public static FeatureRouteTable createDefault() {
        FeatureRouteTable table = new FeatureRouteTable();
        table.add((byte) -1, (byte) 7);
        table.add((byte) 2, (byte) 3);
        table.add((byte) 1, (byte) 0);
        table.add((byte) 1, (byte) 1);
        table.add((byte) 1, (byte) 4);
        table.add((byte) 1, (byte) 7);
        table.add((byte) 2, (byte) 4);
        table.add((byte) 2, (byte) 21);
        table.add((byte) 2, (byte) 22);
        table.add((byte) 2, (byte) 17);
        table.add((byte) 2, (byte) 19);
        table.add((byte) 2, (byte) 34);
        table.add((byte) 2, (byte) 38);
        table.add((byte) 2, (byte) 27);
        table.add((byte) 2, (byte) 42);
        table.add((byte) 2, (byte) 43);
        table.add((byte) 2, (byte) 44);
        table.add((byte) 6, (byte) 19);
        table.add((byte) 6, (byte) 11);
        return table;
    }

    // Key holds the group in the high byte and the command in the low byte.
    public void add(byte group, byte command) {
        // Masking with 255 stops negative bytes from sign-extending, so group -1 becomes 255. The
        // pair (-1, 7) then packs to 255 * 256 + 7 = 65287, and (2, 21) packs to 533.
        entries.add((group & 255) << 8 | (command & 255));
    }
}
