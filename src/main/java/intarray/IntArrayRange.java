/*
 * A fixed-size List<Integer> view over array[start, end) that reads and writes the backing int
 * array in place. Every index taken or returned is relative to start. subList shares the same
 * array, so set on a sub-range also shows in this range. Two ranges compare their ints directly;
 * any other list uses AbstractList's element-wise check. hashCode uses the List formula, so both
 * kinds of equality agree with it.
 */
package intarray;

import app.firmware.ota.ImageFileChecker;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class IntArrayRange extends AbstractList<Integer> implements RandomAccess, Serializable {
    public final int[] array;
    public final int start;
    public final int end;

    public IntArrayRange(int start, int end, int[] array) {
        this.array = array;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean contains(Object target) {
        if (!(target instanceof Integer)) {
            return false;
        }
        int targetInt = ((Integer) target).intValue();
        int i = this.start;
        while (true) {
            if (i >= this.end) {
                i = -1;
                break;
            }
            if (this.array[i] == targetInt) {
                break;
            }
            i++;
        }
        return i != -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof IntArrayRange)) {
            return super.equals(other);
        }
        IntArrayRange other2 = (IntArrayRange) other;
        int size = size();
        if (other2.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            int i2 = this.start + i;
            if (this.array[i2] != other2.array[other2.start + i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Integer get(int index) {
        // The index is relative, so with start 3, get(0) reads array[3].
        ImageFileChecker.checkIndex(index, size());
        return Integer.valueOf(this.array[this.start + index]);
    }

    @Override
    public final int hashCode() {
        int start = this.start;
        int result = 1;
        for (int i = start; i < this.end; i++) {
            // Matches AbstractList.hashCode, since an Integer hashes to its own value.
            result = (result * 31) + this.array[i];
        }
        return result;
    }

    @Override
    public final int indexOf(Object target) {
        if (!(target instanceof Integer)) {
            return -1;
        }
        int targetInt = ((Integer) target).intValue();
        int initialStart = this.start;
        int currentStart = initialStart;
        while (true) {
            if (currentStart >= this.end) {
                currentStart = -1;
                break;
            }
            if (this.array[currentStart] == targetInt) {
                break;
            }
            currentStart++;
        }
        // Converts the absolute hit to a relative index: with start 2, a hit at array[3] returns
        // 1.
        if (currentStart >= 0) {
            int result = currentStart - initialStart;
            return result;
        }
        return -1;
    }

    @Override
    public final boolean isEmpty() {
        // Returns false without checking, so a range is expected to hold at least one element;
        // subList keeps this by never building an empty range.
        return false;
    }

    @Override
    public final int lastIndexOf(Object target) {
        if (!(target instanceof Integer)) {
            return -1;
        }
        int targetInt = ((Integer) target).intValue();
        // Scans backward from end - 1, so the last match is found first.
        int currentEnd = this.end - 1;
        while (true) {
            if (currentEnd >= this.start) {
                if (this.array[currentEnd] == targetInt) {
                    break;
                }
                currentEnd--;
            } else {
                currentEnd = -1;
                break;
            }
        }
        if (currentEnd >= 0) {
            int result = currentEnd - this.start;
            return result;
        }
        return -1;
    }

    @Override
    public final Integer set(int index, Integer value) {
        // Writes through to the shared array and returns the old value; a null value throws when
        // unboxed.
        Integer newValue = value;
        ImageFileChecker.checkIndex(index, size());
        int absoluteIdx = this.start + index;
        int oldVal = this.array[absoluteIdx];
        int unboxedVal = newValue.intValue();
        this.array[absoluteIdx] = unboxedVal;
        return Integer.valueOf(oldVal);
    }

    @Override
    public final int size() {
        return this.end - this.start;
    }

    @Override
    public final List<Integer> subList(int start, int end) {
        int knownSize = size();
        // start and end are relative and checked against size. With this.start 2, subList(1, 3)
        // views array[3, 5).
        ImageFileChecker.checkRange(start, end, knownSize);
        // A zero-length slice comes back as Collections.emptyList() rather than as a range.
        if (start == end) {
            return Collections.emptyList();
        }
        int newStart = this.start + start;
        int newEnd = this.start + end;
        return new IntArrayRange(newStart, newEnd, this.array);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(size() * 5);
        sb.append('[');
        int currentIdx = this.start;
        // Prints array[start] before the loop, which relies on the range being non-empty.
        sb.append(this.array[currentIdx]);
        while (true) {
            currentIdx++;
            if (currentIdx < this.end) {
                sb.append(", ");
                sb.append(this.array[currentIdx]);
            } else {
                sb.append(']');
                return sb.toString();
            }
        }
    }
}
