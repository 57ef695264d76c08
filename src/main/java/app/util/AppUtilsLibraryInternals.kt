package app.util

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import animation.AnimationListener
import app.activity.extension.BindingUtils
import app.avi.util.CommonHelpers
import app.db.dao.BondFlowManager
import app.imaging.OpenCVImageInterpolator
import app.playback.DeviceExtras
import app.playback.MediaIndexSnapshotStore
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.f_2
import com.google.android.gms.internal.measurement.g
import com.google.android.gms.internal.measurement.h
import com.google.android.gms.internal.measurement.m_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.t_2
import com.google.protobuf.MiscHelpers
import com.dravelio.glasses.conn.protos.RunningStatus
import com.dravelio.glasses.home.media.videobuilder.TripleKey
import com.google.gson.Gson
import reflect.descriptors.BaseDescriptor
import reflect.descriptors.TypeDescriptor
import encoding.BaseBinding2
import enums.ActionKind
import imageheader.EventTask
import media.download.DownloadHolder
import media.download.MediaDownloadSession
import json.JsonUtils
import remote.RemoteAccessibilitySession
import streams.ArrayCursor
import validation.PermissionUtils
import wrappers.MediaViewModel
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.math.BigInteger
import java.util.Arrays
import kotlin.reflect.KClass

/**
 * Library code that R8 merged into [AppUtils]: androidx.transition's ViewUtils (transition alpha and
 * view flags) with its listener adapter, Bouncy Castle's Nat160 arithmetic, kotlin-reflect's
 * class lookup, Glide's ImageHeaderParserUtils (orientation and image type) and
 * play-services-measurement's array filter and reduce. Those libraries serve them; nothing in the
 * app calls them, so this file stays out of the build (build/excluded.txt).
 */
abstract class AppUtilsLibraryInternals : AnimationListener {

    override fun onAnimationEnd() {
    }

    override fun onAnimationStart() {
    }

    fun setViewAlpha(view: android.view.View, alpha: Float) {
        // The first NoSuchMethodError clears this shared flag, so every later call goes straight
        // to view.alpha.
        if (alphaApiAvailable) {
            try {
                BindingUtils.setTransitionAlpha(view, alpha)
                return
            } catch (e: NoSuchMethodError) {
                alphaApiAvailable = false
            }
        }
        view.alpha = alpha
    }

    fun getViewAlpha(view: android.view.View): Float {
        if (alphaApiAvailable) {
            try {
                return BindingUtils.getTransitionAlpha(view)
            } catch (e: NoSuchMethodError) {
                alphaApiAvailable = false
            }
        }
        return view.alpha
    }

    fun setViewFlags(view: android.view.View, flags: Int) {
        if (!viewFlagsFetched)
            fetchViewFlagsField()
        // If the field lookup failed, this silently does nothing. The lookup is never retried,
        // because the fetched flag is set either way.
        val viewFlags = viewFlagsField ?: return
        try {
            var mViewFlags = viewFlags.getInt(view)
            // clear the bits under mask 0xc, then apply the given flags
            mViewFlags = mViewFlags and 0xc.inv()
            viewFlags.setInt(view, mViewFlags or flags)
        } catch (e: IllegalAccessException) {
            //Ignore
        }
    }

    /**
     * Fetch the hidden view's field associated to the field mViewFlags.
     */
    private fun fetchViewFlagsField() {
        try {
            viewFlagsField = android.view.View::class.java.getDeclaredField("mViewFlags")
            viewFlagsField!!.isAccessible = true
        } catch (e: NoSuchFieldException) {
            Log.i(
                "ViewUtilsApi19",
                "fetchViewFlagsField: "
            )

        }
        // This is set even when the field is missing, so the reflection lookup runs at most once.
        viewFlagsFetched = true

    }

    companion object {
        // Arithmetic on 160-bit unsigned numbers held as five 32-bit words, least significant first.
        fun isZero(x: IntArray): Boolean {
            for (i in 0 until 5) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        fun isOne(x: IntArray): Boolean {
            if (x[0] != 1) {
                return false
            }
            for (i in 1 until 5) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the low bit as 0 or 1 rather than a Boolean.
         */
        fun isOdd(x: IntArray): Int {
            return x[0] and 1
        }


        fun equalsWords(
            x: IntArray,
            y: IntArray
        ): Boolean {
            var i: Int = 4
            do {
                if (x[i] != y[i]) {
                    return false
                }
            } while (--i >= 0)
            return true
        }

        fun isGreaterOrEqual(
            x: IntArray,
            y: IntArray
        ): Boolean {
            var i: Int = 4
            do {
                // Flipping the sign bit maps unsigned order onto signed order. For example,
                // 0xFFFFFFFF becomes 0x7FFFFFFF, which compares above 1 (0x80000001). Words are
                // compared from the most significant down, and equal values return true.
                val x_i: Int = x[i] xor Int.MIN_VALUE
                val y_i: Int = y[i] xor Int.MIN_VALUE
                if (x_i < y_i) {
                    return false
                }
                if (x_i > y_i) {
                    return true
                }
            } while (--i >= 0)
            return true
        }

        fun fromBigInteger(
            x: BigInteger
        ): IntArray {
            var x = x
            // Rejects negative values and anything wider than 160 bits. toInt keeps the low 32
            // bits, so 2^32 + 5 becomes [5, 1, 0, 0, 0].
            if (x.signum() < 0 || x.bitLength() > 160) {
                throw IllegalArgumentException()
            }

            val z = IntArray(5)
            for (i in 0 until 5) {
                z[i] = x.toInt()
                x = x.shiftRight(32)
            }
            return z
        }

        fun copyWordsAt(
            xOff: Int,
            x: IntArray,
            z: IntArray
        ) {
            // z must hold at least xOff + 5 entries.
            z[xOff] = x[0]
            z[xOff + 1] = x[1]
            z[xOff + 2] = x[2]
            z[xOff + 3] = x[3]
            z[xOff + 4] = x[4]
        }

        fun addThreeWay(
            x: IntArray,
            y: IntArray,
            bl: IntArray
        ): Int {
            var c: Long = 0
            // Each column is the sum of three 32-bit words plus a carry, which fits in a Long. The
            // returned carry is 0, 1 or 2. The result replaces bl.
            c += (x[0].toLong() and 0xffffffffL) + (y[0].toLong() and 0xffffffffL) +
                    (bl[0].toLong() and 0xffffffffL)
            bl[0] = c.toInt()
            c = c shr 32
            c += (x[1].toLong() and 0xffffffffL) + (y[1].toLong() and 0xffffffffL) +
                    (bl[1].toLong() and 0xffffffffL)
            bl[1] = c.toInt()
            c = c shr 32
            c += (x[2].toLong() and 0xffffffffL) + (y[2].toLong() and 0xffffffffL) +
                    (bl[2].toLong() and 0xffffffffL)
            bl[2] = c.toInt()
            c = c shr 32
            c += (x[3].toLong() and 0xffffffffL) + (y[3].toLong() and 0xffffffffL) +
                    (bl[3].toLong() and 0xffffffffL)
            bl[3] = c.toInt()
            c = c shr 32
            c += (x[4].toLong() and 0xffffffffL) + (y[4].toLong() and 0xffffffffL) +
                    (bl[4].toLong() and 0xffffffffL)
            bl[4] = c.toInt()
            c = c shr 32
            return c.toInt()
        }

        /**
         * Writes z = x + y and returns the carry out, which is 0 or 1. z may be the same array as
         * x or y, because each word is read before it is written.
         */
        fun add(x: IntArray, y: IntArray, z: IntArray): Int {
            var c: Long
            c = (x[0].toLong() and 0xffffffffL) + (y[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (c ushr 32) + (x[1].toLong() and 0xffffffffL) + (y[1].toLong() and 0xffffffffL)
            z[1] = c.toInt()
            c = (c ushr 32) + (x[2].toLong() and 0xffffffffL) + (y[2].toLong() and 0xffffffffL)
            z[2] = c.toInt()
            c = (c ushr 32) + (x[3].toLong() and 0xffffffffL) + (y[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c ushr 32) + (x[4].toLong() and 0xffffffffL) + (y[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            return (c ushr 32).toInt()
        }

        /**
         * The arithmetic shr passes the borrow on as -1. The return value is 0, or -1 when y > x,
         * in which case z holds the result wrapped modulo 2^160.
         */
        fun subtract(x: IntArray, y: IntArray, z: IntArray): Int {
            var c: Long
            c = (x[0].toLong() and 0xffffffffL) - (y[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (c shr 32) + (x[1].toLong() and 0xffffffffL) - (y[1].toLong() and 0xffffffffL)
            z[1] = c.toInt()
            c = (c shr 32) + (x[2].toLong() and 0xffffffffL) - (y[2].toLong() and 0xffffffffL)
            z[2] = c.toInt()
            c = (c shr 32) + (x[3].toLong() and 0xffffffffL) - (y[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c shr 32) + (x[4].toLong() and 0xffffffffL) - (y[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            return (c shr 32).toInt()
        }

        // z = z - x, in place
        fun subtractFrom(x: IntArray, z: IntArray) {
            var c: Long
            c = (z[0].toLong() and 0xffffffffL) - (x[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (z[1].toLong() and 0xffffffffL) - (x[1].toLong() and 0xffffffffL) + (c shr 32)
            z[1] = c.toInt()
            c = (z[2].toLong() and 0xffffffffL) - (x[2].toLong() and 0xffffffffL) + (c shr 32)
            z[2] = c.toInt()
            c = (z[3].toLong() and 0xffffffffL) - (x[3].toLong() and 0xffffffffL) + (c shr 32)
            z[3] = c.toInt()
            // Any borrow out of the top word is dropped, so the result wraps modulo 2^160 when x >
            // z.
            z[4] = ((z[4].toLong() and 0xffffffffL) - (x[4].toLong() and 0xffffffffL) + (c shr 32)).toInt()
        }

        /**
         * Adds x * y into the 10-word z in place, one row per word of x. zc carries overflow from
         * each row's top word into the next row. The return value is the carry out of z[9], so z
         * must hold at least 10 words.
         */
        fun mulAddRow(
            x: IntArray,
            y: IntArray,
            z: IntArray
        ): Int {
            val y_0: Long = y[0].toLong() and 0xffffffffL
            val y_1: Long = y[1].toLong() and 0xffffffffL
            val y_2: Long = y[2].toLong() and 0xffffffffL
            val y_3: Long = y[3].toLong() and 0xffffffffL
            val y_4: Long = y[4].toLong() and 0xffffffffL
            var zc: Long = 0
            var xVal: Long
            var zVal: Long
            var c: Long
            xVal = x[0].toLong() and 0xffffffffL
            c = xVal * y_0 + (z[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (c ushr 32) + xVal * y_1 + (z[1].toLong() and 0xffffffffL)
            z[1] = c.toInt()
            c = (c ushr 32) + xVal * y_2 + (z[2].toLong() and 0xffffffffL)
            z[2] = c.toInt()
            c = (c ushr 32) + xVal * y_3 + (z[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c ushr 32) + xVal * y_4 + (z[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            // The row's top word takes the leftover carry plus the earlier row's overflow zc. Both
            // are needed, or a carry can be lost between rows.
            zVal = z[5].toLong() and 0xffffffffL
            c = (c ushr 32) + zVal + zc
            z[5] = c.toInt()
            zc = c ushr 32

            xVal = x[1].toLong() and 0xffffffffL
            c = xVal * y_0 + (z[1].toLong() and 0xffffffffL)
            z[1] = c.toInt()
            c = (c ushr 32) + xVal * y_1 + (z[2].toLong() and 0xffffffffL)
            z[2] = c.toInt()
            c = (c ushr 32) + xVal * y_2 + (z[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c ushr 32) + xVal * y_3 + (z[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            c = (c ushr 32) + xVal * y_4 + (z[5].toLong() and 0xffffffffL)
            z[5] = c.toInt()
            zVal = z[6].toLong() and 0xffffffffL
            c = (c ushr 32) + zVal + zc
            z[6] = c.toInt()
            zc = c ushr 32

            xVal = x[2].toLong() and 0xffffffffL
            c = xVal * y_0 + (z[2].toLong() and 0xffffffffL)
            z[2] = c.toInt()
            c = (c ushr 32) + xVal * y_1 + (z[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c ushr 32) + xVal * y_2 + (z[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            c = (c ushr 32) + xVal * y_3 + (z[5].toLong() and 0xffffffffL)
            z[5] = c.toInt()
            c = (c ushr 32) + xVal * y_4 + (z[6].toLong() and 0xffffffffL)
            z[6] = c.toInt()
            zVal = z[7].toLong() and 0xffffffffL
            c = (c ushr 32) + zVal + zc
            z[7] = c.toInt()
            zc = c ushr 32

            xVal = x[3].toLong() and 0xffffffffL
            c = xVal * y_0 + (z[3].toLong() and 0xffffffffL)
            z[3] = c.toInt()
            c = (c ushr 32) + xVal * y_1 + (z[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            c = (c ushr 32) + xVal * y_2 + (z[5].toLong() and 0xffffffffL)
            z[5] = c.toInt()
            c = (c ushr 32) + xVal * y_3 + (z[6].toLong() and 0xffffffffL)
            z[6] = c.toInt()
            c = (c ushr 32) + xVal * y_4 + (z[7].toLong() and 0xffffffffL)
            z[7] = c.toInt()
            zVal = z[8].toLong() and 0xffffffffL
            c = (c ushr 32) + zVal + zc
            z[8] = c.toInt()
            zc = c ushr 32

            xVal = x[4].toLong() and 0xffffffffL
            c = xVal * y_0 + (z[4].toLong() and 0xffffffffL)
            z[4] = c.toInt()
            c = (c ushr 32) + xVal * y_1 + (z[5].toLong() and 0xffffffffL)
            z[5] = c.toInt()
            c = (c ushr 32) + xVal * y_2 + (z[6].toLong() and 0xffffffffL)
            z[6] = c.toInt()
            c = (c ushr 32) + xVal * y_3 + (z[7].toLong() and 0xffffffffL)
            z[7] = c.toInt()
            c = (c ushr 32) + xVal * y_4 + (z[8].toLong() and 0xffffffffL)
            z[8] = c.toInt()
            zVal = z[9].toLong() and 0xffffffffL
            c = (c ushr 32) + zVal + zc
            z[9] = c.toInt()
            zc = c ushr 32

            return zc.toInt()
        }

        /**
         * Overwrites zz[0..9] with x * y; nothing already in zz is added. Row 0 sets zz[0..5], and
         * each later row adds into zz[i..i+4] and then writes zz[i+5] fresh.
         */
        fun multiply(
            x: IntArray,
            y: IntArray,
            zz: IntArray
        ) {

            val y_0: Long = y[0].toLong() and 0xffffffffL
            val y_1: Long = y[1].toLong() and 0xffffffffL
            val y_2: Long = y[2].toLong() and 0xffffffffL
            val y_3: Long = y[3].toLong() and 0xffffffffL
            val y_4: Long = y[4].toLong() and 0xffffffffL
            var xVal: Long = x[0].toLong() and 0xffffffffL
            var c: Long = xVal * y_0
            zz[0] = c.toInt()
            c = (c ushr 32) + xVal * y_1
            zz[1] = c.toInt()
            c = (c ushr 32) + xVal * y_2
            zz[2] = c.toInt()
            c = (c ushr 32) + xVal * y_3
            zz[3] = c.toInt()
            c = (c ushr 32) + xVal * y_4
            zz[4] = c.toInt()
            zz[5] = (c ushr 32).toInt()

            for (i in 1 until 5) {
                xVal = x[i].toLong() and 0xffffffffL
                c = xVal * y_0 + (zz[i].toLong() and 0xffffffffL)
                zz[i] = c.toInt()
                c = (c ushr 32) + xVal * y_1 +
                        (zz[i + 1].toLong() and 0xffffffffL)
                zz[i + 1] = c.toInt()
                c = (c ushr 32) + xVal * y_2 +
                        (zz[i + 2].toLong() and 0xffffffffL)
                zz[i + 2] = c.toInt()
                c = (c ushr 32) + xVal * y_3 +
                        (zz[i + 3].toLong() and 0xffffffffL)
                zz[i + 3] = c.toInt()
                c = (c ushr 32) + xVal * y_4 +
                        (zz[i + 4].toLong() and 0xffffffffL)
                zz[i + 4] = c.toInt()
                zz[i + 5] = (c ushr 32).toInt()
            }

        }

        fun square(
            x: IntArray,
            zz: IntArray
        ) {
            val x_0: Long = x[0].toLong() and 0xffffffffL
            var xVal: Long
            var c: Long
            var w = 0
            var i: Int = 4
            var k: Int = 10
            // squares of the high words, halved into place
            do {
                xVal = x[i].toLong() and 0xffffffffL
                c = xVal * xVal
                zz[--k] = (w shl 31) or (c ushr 33).toInt()
                zz[--k] = (c ushr 1).toInt()
                w = c.toInt()
            } while (--i > 0)

            val sq0: Long = x_0 * x_0
            zz[0] = sq0.toInt()
            val x_1: Long = x[1].toLong() and 0xffffffffL
            val zz_2: Long = zz[2].toLong() and 0xffffffffL
            // The first loop stored each high square shifted right by one bit, with the bit it
            // dropped carried in w. The cross products are added at that half scale, and each
            // output word is then rebuilt by shifting left one bit and pulling in the top bit of
            // the word below. This doubles the cross products and restores the squares together.
            // zz must hold at least 10 words.
            val c1: Long = x_1 * x_0 + ((sq0 ushr 33) or ((w shl 31).toLong() and 0xffffffffL))
            val w1: Int = c1.toInt()
            // The low bit of zz[1] comes straight from x_0 squared, because the cross products
            // begin at bit 32 and are shifted left one bit before they land here.
            zz[1] = ((sq0 ushr 32).toInt() and 1) or (w1 shl 1)
            val x_2: Long = x[2].toLong() and 0xffffffffL
            val zz_3: Long = zz[3].toLong() and 0xffffffffL
            val zz_4: Int = zz[4]
            val c2: Long = x_2 * x_0 + (zz_2 + (c1 ushr 32))
            val w2: Int = c2.toInt()
            zz[2] = (w2 shl 1) or (w1 ushr 31)
            val f1: Long = MiscHelpers.multiplyAdd(x_2, x_1, c2 ushr 32, zz_3)
            val c3: Long = (zz_4.toLong() and 0xffffffffL) + (f1 ushr 32)
            val x_3: Long = x[3].toLong() and 0xffffffffL
            val c4: Long = (zz[5].toLong() and 0xffffffffL) + (c3 ushr 32)
            val c5: Long = (zz[6].toLong() and 0xffffffffL) + (c4 ushr 32)
            val c6: Long = x_3 * x_0 + (f1 and 0xffffffffL)
            val w3: Int = c6.toInt()
            zz[3] = (w2 ushr 31) or (w3 shl 1)
            val f2: Long = MiscHelpers.multiplyAdd(x_3, x_1, c6 ushr 32, c3 and 0xffffffffL)
            val f3: Long = MiscHelpers.multiplyAdd(x_3, x_2, f2 ushr 32, c4 and 0xffffffffL)
            val c7: Long = c5 + (f3 ushr 32)
            val x_4: Long = x[4].toLong() and 0xffffffffL
            val c8: Long = (zz[7].toLong() and 0xffffffffL) + (c7 ushr 32)
            val c9: Long = (zz[8].toLong() and 0xffffffffL) + (c8 ushr 32)
            val c10: Long = x_4 * x_0 + (f2 and 0xffffffffL)
            val w4: Int = c10.toInt()
            zz[4] = (w3 ushr 31) or (w4 shl 1)
            val f4: Long = MiscHelpers.multiplyAdd(x_4, x_1, c10 ushr 32, f3 and 0xffffffffL)
            val f5: Long = MiscHelpers.multiplyAdd(x_4, x_2, f4 ushr 32, c7 and 0xffffffffL)
            val f6: Long = MiscHelpers.multiplyAdd(x_4, x_3, f5 ushr 32, c8 and 0xffffffffL)
            val c11: Long = c9 + (f6 ushr 32)
            val w5: Int = f4.toInt()
            zz[5] = (w5 shl 1) or (w4 ushr 31)
            val w6: Int = f5.toInt()
            zz[6] = (w5 ushr 31) or (w6 shl 1)
            val w7: Int = f6.toInt()
            zz[7] = (w6 ushr 31) or (w7 shl 1)
            val w8: Int = c11.toInt()
            zz[8] = (w7 ushr 31) or (w8 shl 1)
            // The top word takes the final carry and the last doubling. It assumes the square of a
            // 160-bit value fits in 320 bits, so no carry is left over.
            zz[9] = ((zz[9] + (c11 ushr 32).toInt()) shl 1) or (w8 ushr 31)
        }

        fun toBigInteger(x: IntArray): BigInteger {
            val bs = ByteArray(20)
            for (i in 0 until 5) {
                val x_i = x[i]
                if (x_i != 0) {
                    // Word i goes at byte offset (4 - i) * 4, so word 0 ends up in the last four
                    // bytes, matching the big-endian magnitude BigInteger reads. Zero words are
                    // skipped because the array starts out zeroed. Signum 1 keeps the value
                    // non-negative even when the top bit is set.
                    BaseBinding2.writeInt(x_i, (4 - i) shl 2, bs)
                }
            }
            return BigInteger(1, bs)
        }

        fun getKClass(f: TypeDescriptor): KClass<*>? {
            // BaseDescriptor is tested first, so a type that is also a MediaViewModel still gives
            // null. Only MediaViewModel unwraps, recursing on original.
            return when (f) {
                is BaseDescriptor -> null
                is MediaViewModel -> getKClass(f.original)
                else -> null
            }
        }

        @Throws(IOException::class)
        fun getOrientation(
            k: MediaIndexSnapshotStore,
            `is`: InputStream?,
            offsets: ArrayList<EventTask>
        ): Int {
            var `is` = `is`
            if (`is` == null) {
                return -1
            }
            if (!`is`.markSupported()) {
                `is` = ArrayCursor(`is`, k)
            }
            // Every parser has to start at the same position, so the stream is marked once and
            // reset after each attempt. If the stream can't mark, it is wrapped in ArrayCursor.
            // Reading more than the 5 MB mark limit can make reset fail.
            `is`.mark(1024 * 1024 * 5) // 5 megs
            val size: Int = offsets.size
            var result: Int = -1
            for (i in 0 until size) {
                val parser: EventTask = offsets.get(i)
                try {
                    result = parser.getOrientation(`is`, k)
                } finally {
                    // The reset runs even if a parser throws, but the exception still ends the
                    // search. An empty parser list returns -1.
                    `is`.reset()
                }

                if (result != -1) {
                    return result
                }
            }
            return result
        }

        @Throws(IOException::class)
        fun getImageType(
            k: MediaIndexSnapshotStore,
            `is`: InputStream?,
            parsers: ArrayList<EventTask>
        ): ImageType? {
            // A null stream gives UNKNOWN here, while getOrientation gives -1.
            if (`is` == null) {
                return ImageType.UNKNOWN
            }
            var `is` = `is`
            if (!`is`.markSupported()) {
                `is` = ArrayCursor(`is`, k)
            }
            `is`.mark(1024 * 1024 * 5) // 5 megs
            val size: Int = parsers.size
            var type: ImageType? = ImageType.UNKNOWN
            for (i in 0 until size) {
                val parser: EventTask = parsers.get(i)
                try {
                    type = parser.getType(`is`)
                } finally {
                    `is`.reset()
                }
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            }
            return type
        }

        /**
         * Args: this, predicate(v, index, this)
         */
        fun arrayFilter(
            array: d_2,
            context: BondFlowManager,
            fileUtils: m_2,
            result: Boolean?, allReturn: Boolean?
        ): d_2 {
            val arrayResult = d_2()
            for (item in array.n()) {
                val i = item as Int
                if (array.r(i)) {
                    val arrayValue: n_2 = array.p(i)
                    val v: n_2 = fileUtils.b(
                        context,
                        Arrays.asList(arrayValue, g(i.toDouble()), array)
                    )
                    // A callback result whose zze() equals result stops the whole filter, not just
                    // this item. When allReturn is set, items whose result differs are skipped.
                    // Each callback result v is passed to q with its original index i, so the
                    // indices in the output keep their source positions.
                    if (v.zze() == result) {
                        break
                    }
                    if (allReturn != null && v.zze() != allReturn) {
                        continue
                    }
                    arrayResult.q(i, v)
                }
            }
            return arrayResult
        }

        /**
         * Args: reduceCallback(old, v, index, this), initialValue(opt)
         */
        fun arrayReduce(
            array: d_2,
            context: BondFlowManager,
            list: ArrayList<n_2>,
            forward: Boolean
        ): n_2? {
            // Takes the callback plus an optional initial value, so the list must hold exactly 1
            // or 2 entries.
            PermissionUtils.checkMinArgs("reduce", 1, list)
            PermissionUtils.checkMaxArgs("reduce", 2, list)
            val first: n_2 = list[0]
            val callback = (context.secondary as t_2).c(context, first)
            if (callback !is h) {
                throw IllegalArgumentException("Callback should be a method")
            }
            val value1 = callback
            var result: n_2? = null

            // If the initial value is provided, use it as the starting point
            if (list.size == 2) {
                val arrayResult = list[1]
                result = (context.secondary as t_2).c(context, arrayResult)
                if (result is f_2) {
                    throw IllegalArgumentException("Failed to parse initial value")
                }
            } else {
                if (array.o() == 0) {
                    throw IllegalStateException("Empty array with no initial value error")
                }
            }

            // Set up the loop variables
            val size = array.o()
            var i = if (forward) 0 else size - 1
            val last = if (forward) size - 1 else 0
            val step = if (forward) 1 else -1

            // No initial value: start from the first element in iteration order
            if (result == null) {
                result = array.p(i)
                i += step
            }

            // Iterate over the array
            while ((last - i) * step >= 0) {
                if (array.r(i)) {
                    val arrayValue = array.p(i)
                    val idx = g(i.toDouble())
                    result =
                        value1.b(context, Arrays.asList(result, arrayValue, idx, array))
                    // Check for errors after the method call
                    if (result is f_2) {
                        throw IllegalStateException("Reduce operation failed")
                    }
                }
                i += step
            }

            return result
        }
    }
}
