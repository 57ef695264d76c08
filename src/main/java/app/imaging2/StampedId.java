/*
 * Immutable key that pairs any value with index, group, sub and stamp numbers, where -1 marks an
 * unset field; equality and hashing use all five fields.
 */
package app.imaging2;

public final class StampedId {
    public final Object value;
    public final int index;
    public final int group;
    public final long stamp;
    public final int sub;

    public StampedId(Object obj) {
        // The one-argument form leaves every number at -1, stamp included.
        this(-1L, obj);
    }

    public StampedId(long val, Object key) {
        this(-1, -1, -1, key, val);
    }

    public StampedId(Object key, long val, int sub) {
        this(-1, -1, sub, key, val);
    }

    public StampedId(int idx, int group, int sub, Object key, long val) {
        this.value = key;
        this.index = idx;
        this.group = group;
        this.stamp = val;
        this.sub = sub;
    }

    public final StampedId withValue(Object newValue) {
        // Returns the same instance when the value is equal, so callers can spot no change by
        // reference; value must be non-null here or equals throws NullPointerException.
        if (this.value.equals(newValue)) {
            return this;
        }
        return new StampedId(this.index, this.group, this.sub, newValue, this.stamp);
    }

    public final boolean hasIndex() {
        return this.index != -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StampedId)) {
            return false;
        }
        StampedId other = (StampedId) obj;
        return this.value.equals(other.value) && this.index == other.index && this.group == other.group && this.stamp == other.stamp && this.sub == other.sub;
    }

    @Override
    public final int hashCode() {
        // The long stamp contributes only its low 32 bits through the int cast.
        return ((((((this.value.hashCode() + 527) * 31) + this.index) * 31) + this.group) * 31 + ((int) this.stamp)) * 31 + this.sub;
    }
}
