/*
 * Walks a byte, int, long or short array, a list, an object array or an IndexedSource through one
 * shared index cursor. The branch is chosen by kind. If kind does not match the real type of
 * source, every call throws ClassCastException. Primitive arrays yield unsigned values, and remove
 * always throws, so iteration is read-only.
 */
package support

import java.util.NoSuchElementException
import kotlin.collections.AbstractList
import collection.IndexedSource

// kind selects the source type: 0 bytes, 1 ints, 2 longs, 3 shorts, 4 list, 5 object array, else IndexedSource.
class ArrayIterator(val source: Any, val kind: Int) : MutableIterator<Any?> {
    /**
     * Position of the next element. It starts at 0, and because it is public, callers can read or
     * reset it.
     */
    var index: Int = 0
    /**
     * Shortcut for object arrays, equal to kind 5.
     */
    constructor(array: Array<*>) : this(array, 5)

    override fun hasNext(): Boolean = when (kind) {
        5 -> index < (source as Array<*>).size
        4 -> index < (source as AbstractList<*>).size
        3 -> index < (source as ShortArray).size
        2 -> index < (source as LongArray).size
        1 -> index < (source as IntArray).size
        0 -> index < (source as ByteArray).size
        else -> index < (source as IndexedSource).getSize()
    }

    override fun next(): Any? = when (kind) {
        5 -> {
            // get(index++) advances index before the out-of-range read fails, so the catch steps
            // it back and the cursor is left unchanged.
            try {
                (source as Array<*>).get(index++)
            } catch (e: ArrayIndexOutOfBoundsException) {
                index -= 1
                throw NoSuchElementException(e.message)
            }
        }
        4 -> {
            // Lists are bounds-checked before the read, so a failing call never advances index.
            if (!hasNext()) throw NoSuchElementException()
            (source as AbstractList<*>).get(index++)
        }
        3 -> {
            // The index is copied, checked and only then advanced, so a call past the end leaves
            // the cursor in place.
            val i = index
            val arr = source as ShortArray
            if (i >= arr.size) throw NoSuchElementException(index.toString())
            index = i + 1
            // Reinterprets the bits as unsigned, so a stored -1 comes back as 65535.
            arr[i].toUShort()
        }
        2 -> {
            val i = index
            val arr = source as LongArray
            if (i >= arr.size) throw NoSuchElementException(index.toString())
            index = i + 1
            // A stored -1 comes back as ULong.MAX_VALUE.
            arr[i].toULong()
        }
        1 -> {
            val i = index
            val arr = source as IntArray
            if (i >= arr.size) throw NoSuchElementException(index.toString())
            index = i + 1
            // A stored -1 comes back as 4294967295u.
            arr[i].toUInt()
        }
        0 -> {
            val i = index
            val arr = source as ByteArray
            if (i >= arr.size) throw NoSuchElementException(index.toString())
            index = i + 1
            // A stored -1 comes back as 255u.
            arr[i].toUByte()
        }
        else -> (source as IndexedSource).getAt(index++)
    }

    /**
     * Every kind rejects removal with the same message.
     */
    override fun remove(): Unit = when (kind) {
        5 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        4 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        3 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        2 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        1 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        0 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
