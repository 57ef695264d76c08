package devicestate;

/**
 * One reading of the glasses' alert volume: the current level, the device's range and the
 * address of the device it came from. A new reading is a new object.
 */
public final class VolumeRange {
    public final int current;
    public final int min;
    public final int max;
    public final String address;

    public VolumeRange(int current, int min, int max, String address) {
        this.current = current;
        this.min = min;
        this.max = max;
        this.address = address;
    }
}
