/*
 * Wraps a single int value with a variant code fixed at construction. The variant only changes how
 * toString renders, and setColorIndex is the one mutator that range-checks the value.
 */
package media.runtime;










public final class ColorStops {
    // 决定 toString 的形式
    public final int variant;
    public int value;

    public ColorStops(int variant) {
        this.variant = variant;
    }

    public ColorStops(int value, int variant) {
        this.variant = variant;
        this.value = value;
    }

    public ColorStops(int value, boolean flag) {
        this.variant = 4;
        this.value = value;
    }

    /**
     * A copy always gets variant 1, so it prints in the default form even when the source's
     * variant is 9.
     */
    public ColorStops(ColorStops other) {
        this.variant = 1;
        this.value = other.value;
    }

    public ColorStops() {
        this.variant = 0;
        this.value = 0;
    }

    public static boolean isEmpty(ColorStops stops) {
        // Null yields false; only a non-null instance whose value is 0 counts as empty.
        return stops != null && stops.value == 0;
    }

    public ColorStops copy() {
        return new ColorStops(this);
    }

    public void setColorIndex(int value) {
        if (value < 0 || value > 3) {
            throw new IllegalArgumentException("color");
        }
        this.value = value;
    }

    @Override
    public String toString() {
        switch (variant) {
            case 9:
                return String.valueOf(value);
            default:
                return super.toString();
        }
    }
}
