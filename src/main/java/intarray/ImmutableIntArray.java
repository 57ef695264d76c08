/*
 * Wraps an int array as a value with element-wise equality, a list-style hash and bracketed text.
 */
package intarray;

import app.firmware.ota.ImageFileChecker;

import java.io.Serializable;

public final class ImmutableIntArray implements Serializable {

    public static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[0]);
    public final int[] values;
    public final int size;

    /**
     * Stores the given array itself, not a copy; size is the array's length at construction.
     */
    public ImmutableIntArray(int[] sourceArray) {
        int len = sourceArray.length;
        this.values = sourceArray;
        this.size = len;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ImmutableIntArray) {
            ImmutableIntArray other = (ImmutableIntArray) object;
            if (other.size != this.size) {
                return false;
            }
            for (int i = 0; i < this.size; i++) {
                ImageFileChecker.checkIndex(i, this.size);
                int lhs = this.values[i];
                ImageFileChecker.checkIndex(i, other.size);
                int rhs = other.values[i];
                if (lhs != rhs) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same formula as List.hashCode: starting at 1, {1, 2} gives 1*31+1 = 32, then
     * 32*31+2 = 994, and an empty array gives 1.
     */
    public final int hashCode() {
        int result = 1;
        for (int i = 0; i < this.size; i++) {
            int element = this.values[i];
            result = (result * 31) + element;
        }
        return result;
    }

    public final String toString() {
        // An empty array prints as [] without reading values[0].
        if (this.size == 0) {
            return "[]";
        }
        // The capacity assumes about five characters per element.
        StringBuilder sb = new StringBuilder(this.size * 5);
        sb.append('[');
        sb.append(this.values[0]);
        for (int i = 1; i < this.size; i++) {
            sb.append(", ");
            sb.append(this.values[i]);
        }
        sb.append(']');
        return sb.toString();
    }
}
