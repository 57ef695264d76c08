package app.device.bk

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.task.ActionRunnable
import app.db.dao.ZipAudioHolder
import app.databinding.SettingsEditBinding
import device.DeviceConfigHolder
import device.ImportRouter
import dialogs.ConfirmCallback
import app.audio.record.ActionDispatcher
import download.MediaFileDownloader
import app.util4.appContext
import app.util4.backupImportedOriginals
import app.util4.deleteTempFiles
import app.util4.getLandscapeTempFile
import app.util4.getPortraitTempFile
import app.util4.isJpegFile
import app.util4.needsCrop
import app.log.AppLog
import logs.LogComposer
import app.home.MediaTaskObserver
import p2p.ConnectCallback
import p2p.P2pEvents
import settings.SettingsEditFragment
import gallalin.ExecutorTask
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.internal.measurement.K1_2
import com.dravelio.base.utils.FileMover
import com.dravelio.base.utils.FileUtils
import com.dravelio.base.utils.MediaGalleryPublisher
import com.dravelio.base.utils.ValidationStatus
import com.dravelio.glasses.bean.GroupedMediaResult
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.ImageStampCache
import com.dravelio.glasses.home.media.MediaItemCache
import com.dravelio.glasses.home.media.MediaSelectViewModel
import com.dravelio.glasses.home.media.PendingMediaItem
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

/**
 * Library code that R8 merged into [PhotoBatchTask]: media3's StartOffsetExtractorInput and
 * StartOffsetExtractorOutput (type 2), OkHttp's Http1 HeadersReader (type 10), RecyclerView's
 * ChildHelper.Bucket (type 6) and NanoHTTPD's DefaultAsyncRunner (exec). Those libraries serve them;
 * nothing in the app uses them, so this file stays out of the build (build/excluded.txt).
 */
class PhotoBatchTaskInternals : O0.n_2, O0.o {
    val type: Int
    var bits: Long = 0L
    var target: Any? = null

    constructor(source: ud.v_2) {
        this.type = 10
        this.target = source
        // 262144 bytes (256 KiB) is the budget that readHeaders draws down.
        this.bits = 262144L
    }

    constructor(target: a4.a_2) {
        this.type = 12
        W3.A_2.h(target)
        this.target = target
    }

    /**
     * bits is an offset that d(), getLength() and t() subtract from the wrapped positions.
     */
    constructor(target: O0.j_2, overflow: Long) {
        this.type = 2
        this.target = target
        Ua.a_2.l(target.d >= overflow)
        this.bits = overflow
    }

    /** Reads header lines until an empty one, with [bits] as the remaining byte budget. */
    @Throws(EOFException::class)
    fun readHeaders(): fd.q_2 {
        val builder = k2.d_2(19)
        while (true) {
            // Each line read is limited by the remaining budget, and the budget then shrinks by
            // that line's length.
            val line = (target as ud.v_2).D(bits)
            bits -= line.length.toLong()
            // An empty line ends the header block.
            if (line.length == 0) {
                return builder.x()
            }
            // The search starts at index 1, so a leading colon is not treated as the separator.
            // "a:b" gives name "a" and value "b", and ":x:y" gives name ":x" and value "y". Any
            // leading spaces in the value are kept.
            val index = line.indexOf(':', 1)
            if (index != -1) {
                builder.w(line.substring(0, index), line.substring(index + 1))
                continue
            }
            // A line whose only colon comes first, such as ":x", gets an empty name and the value
            // "x". A line with no colon at all is kept whole under an empty name.
            if (line[0] == ':') {
                builder.w("", line.substring(1))
                continue
            }
            builder.w("", line)
        }
    }

    override fun a(offset: Int, length: Int, buffer: ByteArray) {
        (target as O0.j_2).p(offset, length, buffer, false)
    }

    /**
     * Positions are reported relative to bits.
     */
    override fun d(): Long {
        return (target as O0.j_2).d() - bits
    }

    override fun e(length: Int) {
        (target as O0.j_2).b(length, false)
    }

    override fun g(offset: Int, length: Int, buffer: ByteArray, allowEndOfInput: Boolean): Boolean {
        return (target as O0.j_2).g(offset, length, buffer, allowEndOfInput)
    }

    override fun getLength(): Long {
        return (target as O0.j_2).c - bits
    }

    override fun l() {
        (target as O0.j_2).f = 0
    }

    override fun m() {
        (target as H0.U_2).m()
    }

    override fun n(length: Int) {
        (target as O0.j_2).m(length, false)
    }

    override fun p(offset: Int, length: Int, buffer: ByteArray, allowEndOfInput: Boolean): Boolean {
        return (target as O0.j_2).p(offset, length, buffer, allowEndOfInput)
    }

    override fun q(id: Int, trackType: Int): O0.G_2 {
        return (target as H0.U_2).q(id, trackType)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return (target as O0.j_2).read(buffer, offset, length)
    }

    override fun readFully(buffer: ByteArray, offset: Int, length: Int) {
        (target as O0.j_2).g(offset, length, buffer, false)
    }

    override fun s(seekMap: O0.z_2) {
        val forwardingSeekMap = O0.E_2(this, seekMap, seekMap)
        (target as H0.U_2).s(forwardingSeekMap)
    }

    override fun t(): Long {
        return (target as O0.j_2).d - bits
    }

    /**
     * Inserts a bit at i and shifts the bits from i upward by one across the chain. For example,
     * bits 0b1011 with insertBit(1, true) become 0b10111.
     */
    fun insertBit(i: Int, value: Boolean) {
        // Indexes of 64 and above go to the next bucket, which is created if it is missing.
        if (i >= 64) {
            ensureChild()
            (target as PhotoBatchTask).insertBit(i - 64, value)
            return
        }
        // Save the MSB before we lose it. This determines the overflow that must be carried
        // over to the next Long.
        val msbOverflow = bits.toULong() and 9223372036854775808u != 0uL
        // Generate a mask for all bits on the right side.
        val rightMask = (1L shl i) - 1
        // We slice the current number in half at the insertion point.
        val leftPart = bits and rightMask.inv()
        val rightPart = bits and rightMask
        // The left half shifts up by 1 (i.e., multiplying by 2), and we OR the low half
        // back into the new empty slot.
        bits = (leftPart shl 1) or rightPart
        // Set the inserted bit safely knowing the space is empty
        if (value) setBit(i)
        else clearBit(i)
        // The carried top bit goes into bit 0 of the next bucket, which shifts that bucket in
        // turn. With no carry and no next bucket, the chain stops here.
        if (!msbOverflow && (target as PhotoBatchTask?) == null) return
        // Recursively shift up the chain, passing the overflow to the next level
        ensureChild()
        (target as PhotoBatchTask).insertBit(0, msbOverflow)
    }
    /**
     * Removes bit i, returns its old value, and shifts the higher bits down by one, pulling bit 0
     * of the next bucket into bit 63. For example, 0b10110 with removeBit(1) returns true and
     * leaves 0b1010. The rotated operand always has bit 0 clear, so rotateRight acts as an
     * unsigned shift and bit 63 starts as 0.
     */
    fun removeBit(i: Int): Boolean {
        if (i >= 64) {
            ensureChild()
            return (target as PhotoBatchTask).removeBit(i - 64)
        }
        // Read the bit before we destroy it
        val oldValue = (bits and (1L shl i)) != 0L
        // Split the number in half at the deletion point
        val rightMask = (1L shl i) - 1
        // Note: deleting bit i means we keep bits to the right of i,
        // and bits to the left of i shift down (so we use bit i+1 and up).
        val leftPart = (bits and (1L shl i).inv())
        bits = leftPart
        // Reconstruct the remaining lower 63 bits (keeping a 0 in the 64th slot)
        bits = (leftPart and rightMask) or java.lang.Long.rotateRight(rightMask.inv() and leftPart, 1)
        // Pull back the "hole" left by the child's deletion
        val next = target as PhotoBatchTask?
        if (next != null) {
            // We must pull back the child's LSB (bit 0) before it loses it
            if (next.getBit(0)) setBit(63)
            (target as PhotoBatchTask).removeBit(0)
        }
        return oldValue
    }
    fun clearBits() {
        bits = 0
        val next = target as PhotoBatchTask?
        if (next != null) {
            // Clearing recurses down the chain but keeps every bucket.
            next.clearBits()
        }
    }
    fun setBit(i: Int) {
        if (i >= 64) {
            ensureChild()
            (target as PhotoBatchTask).setBit(i - 64)
            return
        }
        bits = bits or (1L shl i)
    }
    /**
     * Clearing past the end of the chain creates no bucket.
     */
    fun clearBit(i: Int) {
        if (i >= 64) {
            val next = target as PhotoBatchTask?
            if (next != null) {
                next.clearBit(i - 64)
            }
            return
        }
        bits = bits and (1L shl i).inv()
    }
    fun getBit(i: Int): Boolean {
        // Reading past the end of the chain creates an empty bucket, so the result there is false.
        if (i >= 64) {
            ensureChild()
            return (target as PhotoBatchTask).getBit(i - 64)
        }
        return (bits and (1L shl i)) != 0L
    }
    /**
     * Counts the set bits below position i across the chain. For example, bits 0b1011 with i = 2
     * give 2. Without a next bucket, any i of 64 or more counts the whole word.
     */
    fun countBitsBefore(i: Int): Int {
        val next = target as PhotoBatchTask?
        if (next == null) {
            return if (i >= 64) java.lang.Long.bitCount(bits)
            else java.lang.Long.bitCount(bits and ((1L shl i) - 1))
        }
        return if (i < 64) java.lang.Long.bitCount(bits and ((1L shl i) - 1))
        else java.lang.Long.bitCount(bits) + next.countBitsBefore(i - 64)
    }
    fun ensureChild() {
        if ((this.target as PhotoBatchTask?) == null) {
            // New buckets are type 6 and start at zero.
            this.target = PhotoBatchTask(6)
        }
    }

    /** Runs the request handler on a new daemon thread and keeps it in the running list. */
    fun exec(handler: vb.a_2) {
        // bits counts started requests, so the first thread is named #1.
        bits += 1L
        val thread = Thread(handler)
        // Daemon threads do not keep the JVM running at shutdown.
        thread.isDaemon = true
        thread.name = "NanoHttpd Request Processor (#" + bits + ")"
        (target as MutableList<Any?>).add(handler)
        thread.start()
    }

    override fun toString(): String {
        when (type) {
            6 -> {
                // The next bucket prints first, so higher bits appear to the left, with "xx"
                // between words. toBinaryString drops the leading zeros of each word.
                return if ((target as PhotoBatchTask?) == null) java.lang.Long.toBinaryString(bits)
                else (target as PhotoBatchTask).toString() + "xx" + java.lang.Long.toBinaryString(bits)
            }
            else -> return super.toString()
        }
    }
}
