/*
 * Decodes a compact header format. readInt reads prefix-coded integers, and readByteString reads
 * length-prefixed strings that are either raw or Huffman-coded. A dynamic table of md.b_2 entries
 * is kept next to the fixed array md.d_2.a. The dynamic array fills from the top down:
 * nextHeaderIndex is the next free slot, newer entries sit at lower slots, and the oldest sits at
 * the last slot. insertEntry calls evictEntries before storing, and getHeaderEntry resolves an
 * index against the static array first. The counters must stay in step: dynamicTableCount live
 * entries occupy slots nextHeaderIndex+1 to the end and their c values sum to
 * dynamicTableByteCount.
 */
package app.elvevo

import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload
import ftp.FtpConnection
import wifi.WifiFtpSession
import java.io.EOFException
import java.io.IOException
import java.util.ArrayList

class Reader {

    @JvmField
    var maxTableSize: Int = 0

    @JvmField
    var nextHeaderIndex: Int = 0

    @JvmField
    var dynamicTableCount: Int = 0

    @JvmField
    val headerList: Any?

    @JvmField
    val source: Any?

    @JvmField
    var dynamicTable: Any?

    @JvmField
    var dynamicTableByteCount: Int = 0

    // Used by the static factories; the object fields then hold the Wi-Fi FTP values.
    constructor(
        maxTableSize: Int,
        nextHeaderIndex: Int,
        dynamicTableCount: Int,
        session: WifiFtpSession?,
        connection: FtpConnection?,
        payload: BkWifiFtpConfigPayload?,
        dynamicTableByteCount: Int
    ) {
        this.maxTableSize = maxTableSize
        this.nextHeaderIndex = nextHeaderIndex
        this.dynamicTableCount = dynamicTableCount
        headerList = session
        this.source = connection
        dynamicTable = payload
        this.dynamicTableByteCount = dynamicTableByteCount
    }

    /**
     * The 8-slot table fills from the top, so nextHeaderIndex starts at the last slot, 7.
     */
    constructor(source: md.r_2) {
        maxTableSize = 4096
        headerList = ArrayList<md.b_2>()
        this.source = ud.v_2(source)
        dynamicTable = arrayOfNulls<md.b_2>(8)
        nextHeaderIndex = 7
    }

    companion object {
        /**
         * Both factories pass null for headerList, source and dynamicTable and zero for
         * dynamicTableCount.
         */
        @JvmStatic
        fun create(maxTableSize: Int, nextHeaderIndex: Int): Reader {
            val reader = Reader(maxTableSize, nextHeaderIndex, 0, null, null, null, 0)
            return reader
        }

        @JvmStatic
        fun createWithByteCount(maxTableSize: Int, nextHeaderIndex: Int, dynamicTableByteCount: Int): Reader {
            return Reader(maxTableSize, nextHeaderIndex, 0, null, null, null, dynamicTableByteCount)
        }
    }

    /**
     * Drops the oldest entries, starting at the last slot, until at least bytesToEvict bytes of c
     * are freed, and returns how many went. Example: with a 4096 budget, 4000 used and a 200-byte
     * entry arriving, insertEntry asks for 104 bytes. Zero or a negative amount evicts nothing.
     */
    fun evictEntries(bytesToEvict: Int): Int {
        var bytesToEvict = bytesToEvict
        var count = 0
        if (bytesToEvict > 0) {
            val table = dynamicTable as Array<md.b_2?>
            var j = table.size - 1
            while (j >= nextHeaderIndex && bytesToEvict > 0) {
                val entrySize = table[j]!!.c
                bytesToEvict -= entrySize
                dynamicTableByteCount -= entrySize
                dynamicTableCount--
                count++
                j--
            }
            // Moves the survivors down by count slots so that they end at the last slot again. The
            // slots they left keep their old references but now lie below the live range.
            System.arraycopy(table, nextHeaderIndex + 1, table, nextHeaderIndex + 1 + count, dynamicTableCount)
            nextHeaderIndex += count
        }
        return count
    }

    /**
     * Indexes inside md.d_2.a resolve there. Any other index, negative ones included, is shifted
     * past the static array into the dynamic one. Example: with S static entries and
     * nextHeaderIndex 5, index S maps to slot 6, the newest entry. A slot outside the array throws
     * and reports the index plus one.
     */
    @Throws(IOException::class)
    fun getHeaderEntry(index: Int): ud.l_2 {
        var result: ud.l_2

        if (index < 0 || index > md.d_2.a.size - 1) {
            val dynamicTableIndex: Int = nextHeaderIndex + 1 + (index - md.d_2.a.size)
            if (dynamicTableIndex < 0 || dynamicTableIndex > (dynamicTable as Array<md.b_2?>).size - 1) {
                throw IOException("Header index too large ${index + 1}")
            }
            result = (dynamicTable as Array<md.b_2?>)[dynamicTableIndex]!!.a
        } else {
            result = md.d_2.a[index].a
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun insertEntry(entry: md.b_2) {
        (headerList as ArrayList<md.b_2>).add(entry)
        val delta = entry.c
        val maxTableSize = this.maxTableSize
        // An entry larger than the whole budget empties the table and stays only in headerList.
        // nextHeaderIndex returns to the last slot, as in a new table.
        if (delta > maxTableSize) {
            val table = dynamicTable as Array<md.b_2?>
            java.util.Arrays.fill(table, null)
            nextHeaderIndex = table.size - 1
            dynamicTableCount = 0
            dynamicTableByteCount = 0
            return
        }
        evictEntries(dynamicTableByteCount + delta - maxTableSize)
        val table = dynamicTable as Array<md.b_2?>
        // Grows only when every slot is used. Example: 8 entries leave nextHeaderIndex at -1, the
        // 16-slot copy holds them in slots 8 to 15, and the new entry lands in slot 7.
        if (dynamicTableCount + 1 > table.size) {
            val doubled = arrayOfNulls<md.b_2>(table.size * 2)
            System.arraycopy(table, 0, doubled, table.size, table.size)
            nextHeaderIndex = table.size - 1
            dynamicTable = doubled
        }
        (dynamicTable as Array<md.b_2?>)[nextHeaderIndex--] = entry
        dynamicTableCount++
        dynamicTableByteCount += delta
    }

    /**
     * The first value's high bit selects Huffman decoding. Its low seven bits begin the length,
     * which readInt completes with a 7-bit prefix. The length counts input bytes, not decoded
     * ones.
     */
    @Throws(EOFException::class)
    fun readByteString(): ud.l_2 {
        val bufferedSource = source as ud.v_2
        val b = bufferedSource.e().toInt()
        val huffmanDecoded = (b and 0x80) == 0x80 // 1000 0000
        val length = readInt(b and 0x7F, 0x7F) // 0111 1111

        if (huffmanDecoded) {
            val decodedBuffer = ud.i_2()
            // Walk the Huffman tree byte by byte, emitting a symbol at each leaf.
            val root = md.y_2.c
            var node = root
            var accumulator = 0
            var accumulatorBitCount = 0
            for (i in 0 until length) {
                val byteIn = bufferedSource.e().toInt() and 0xff
                accumulator = (accumulator shl 8) or byteIn
                accumulatorBitCount += 8
                while (accumulatorBitCount >= 8) {
                    val children = (node.c as Array<c3.b_2?>?)!!
                    node = children[(accumulator ushr (accumulatorBitCount - 8)) and 0xff]!!
                    if (node.c == null) {
                        decodedBuffer.W(node.a)
                        accumulatorBitCount -= node.b
                        node = root
                        continue
                    }
                    accumulatorBitCount -= 8
                }
            }
            // Remaining bits may still complete a final symbol.
            while (accumulatorBitCount > 0) {
                val children = (node.c as Array<c3.b_2?>?)!!
                // Shifts the leftover bits up into an 8-bit index. Example: 3 leftover bits are
                // shifted by 5, and a childless node is accepted only if its b is 3 or less.
                // Otherwise decoding stops and the remaining bits are dropped.
                val child = children[(accumulator shl (8 - accumulatorBitCount)) and 0xff]!!
                if (child.c != null) {
                    break
                }
                val terminalBitCount = child.b
                if (terminalBitCount > accumulatorBitCount) {
                    break
                }
                decodedBuffer.W(child.a)
                accumulatorBitCount -= terminalBitCount
                node = root
            }
            return decodedBuffer.J(decodedBuffer.b)
        } else {
            return bufferedSource.g(length.toLong())
        }
    }

    /**
     * If the masked bits of firstByte are not all ones, they are the value. Otherwise each further
     * value adds its low 7 bits, lowest group first, until one has its high bit clear. Example:
     * mask 0x1F with bytes 0x1F, 0x9A, 0x0A gives 31 + 26 + (10 shl 7) = 1337.
     */
    @Throws(EOFException::class)
    fun readInt(firstByte: Int, prefixMask: Int): Int {
        val prefix = firstByte and prefixMask
        if (prefix < prefixMask) {
            return prefix
        } else {
            var result = prefixMask
            var shift = 0
            while (true) {
                val b = (source as ud.v_2).e().toInt()
                if ((b and 0x80) != 0) { // has next byte
                    result += (b and 0x7F) shl shift
                    shift += 7
                } else {
                    result += b shl shift
                    return result
                }
            }
        }
    }
}
