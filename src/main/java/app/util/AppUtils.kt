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
import com.google.protobuf.P4_2
import com.dravelio.glasses.conn.protos.RunningStatus
import com.dravelio.glasses.home.media.videobuilder.TripleKey
import com.google.gson.Gson
import reflect.descriptors.BaseDescriptor
import reflect.descriptors.TypeDescriptor
import encoding.BaseBinding2
import enums.ActionKind
import imageheader.EventTask
import media.download.DownloadHolder
import media.download.MediaFileDownloader2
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

abstract class AppUtils : AnimationListener {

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
        fun checkZoomLevels(
            minZoom: Float,
            midZoom: Float,
            maxZoom: Float
        ) {
            // The ordering is strict, so equal zoom levels are rejected.
            if (minZoom >= midZoom) {
                throw java.lang.IllegalArgumentException(
                    "Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value"
                )
            } else if (midZoom >= maxZoom) {
                throw java.lang.IllegalArgumentException(
                    "Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value"
                )
            }
        }

        @Volatile
        var interpolator: OpenCVImageInterpolator? = null

        var alphaApiAvailable = true

        var viewFlagsField: Field? = null
        var viewFlagsFetched = false

        fun isLocationEnabled(context: Context): Boolean {
            val locationMode: Int
            try {
                locationMode =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing setting counts as location off.
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        }

        /**
         * 获取插值器实例
         */
        fun getInterpolatorInstance(): OpenCVImageInterpolator? {
            // Double-checked locking relies on interpolator being @Volatile. A failed creation
            // leaves it null, so a later call tries again.
            if (interpolator == null) {
                synchronized(AppUtils::class.java) {
                    if (interpolator == null) {
                        interpolator = createInterpolator()
                    }
                }
            }
            return interpolator
        }

        fun createInterpolator(): OpenCVImageInterpolator? {
            Log.i("ImageInterpolatorFactory", "Creating interpolator of type: OPENCV")


            // 尝试初始化OpenCV
            return if (JsonUtils.loaded && JsonUtils.initialized || JsonUtils.initialize()) {
                try {
                    OpenCVImageInterpolator()
                } catch (e: Exception) {
                    Log.e(
                        "ImageInterpolatorFactory",
                        "Failed to create OpenCVImageInterpolator: ${e.message}"
                    )
                    e.printStackTrace()
                    null
                }
            } else {
                Log.e("ImageInterpolatorFactory", "Failed to initialize OpenCV")
                null
            }
        }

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
            val f1: Long = P4_2.f(x_2, x_1, c2 ushr 32, zz_3)
            val c3: Long = (zz_4.toLong() and 0xffffffffL) + (f1 ushr 32)
            val x_3: Long = x[3].toLong() and 0xffffffffL
            val c4: Long = (zz[5].toLong() and 0xffffffffL) + (c3 ushr 32)
            val c5: Long = (zz[6].toLong() and 0xffffffffL) + (c4 ushr 32)
            val c6: Long = x_3 * x_0 + (f1 and 0xffffffffL)
            val w3: Int = c6.toInt()
            zz[3] = (w2 ushr 31) or (w3 shl 1)
            val f2: Long = P4_2.f(x_3, x_1, c6 ushr 32, c3 and 0xffffffffL)
            val f3: Long = P4_2.f(x_3, x_2, f2 ushr 32, c4 and 0xffffffffL)
            val c7: Long = c5 + (f3 ushr 32)
            val x_4: Long = x[4].toLong() and 0xffffffffL
            val c8: Long = (zz[7].toLong() and 0xffffffffL) + (c7 ushr 32)
            val c9: Long = (zz[8].toLong() and 0xffffffffL) + (c8 ushr 32)
            val c10: Long = x_4 * x_0 + (f2 and 0xffffffffL)
            val w4: Int = c10.toInt()
            zz[4] = (w3 ushr 31) or (w4 shl 1)
            val f4: Long = P4_2.f(x_4, x_1, c10 ushr 32, f3 and 0xffffffffL)
            val f5: Long = P4_2.f(x_4, x_2, f4 ushr 32, c7 and 0xffffffffL)
            val f6: Long = P4_2.f(x_4, x_3, f5 ushr 32, c8 and 0xffffffffL)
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


        fun isInformationalStatus(code: Int): Boolean {
            return code >= 100 && code < 200
        }

        fun isSuccessStatus(code: Int): Boolean {
            return code >= 200 && code < 300
        }

        fun moveFile(src: File, dst: File) {
            if (!src.exists()) return

            // 确保目标目录存在
            dst.parentFile?.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }

            // 原子移动实现
            val moved = src.renameTo(dst)

            if (!moved) {
                CommonHelpers.logError("Atomic move failed: $src -> $dst")
            }
        }

        fun runWithFlagSet(runnable: Runnable) {
            runningTask = true
            try {
                runnable.run()
            } finally {
                runningTask = false
            }
        }

        /**
         * 递归删除目录下的所有文件和子目录
         */
        fun deleteRecursively(dir: File?) {
            // Only the contents are removed; dir itself stays. A delete that fails returns false
            // and is ignored.
            if (dir == null || !dir.exists()) return

            dir.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    // 递归删除子目录
                    deleteRecursively(file)
                    // 删除空目录本身
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // 删除文件
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }


        // equalsIgnoreCase for ASCII
        fun equalsIgnoreCaseAscii(a: String, b: String): Boolean {
            val length: Int = a.length
            var i: Int
            // The identity check is only a shortcut. Strings of different lengths never match,
            // because only ASCII letters are folded and folding never changes the length.
            if (a === b) {
                return true
            } else if (length == b.length) {
                i = 0
                while (i < length) {
                    val a_i: Char = a[i]
                    val b_i: Char = b[i]
                    if (a_i != b_i) {
                        // Folds case by setting bit 0x20 and shifting so that 'a' maps to 0. Any
                        // char below 'a' after folding wraps to a large Char, and so does any char
                        // past 'z'; the >= 26 check rejects both. For example '[' and '{' both
                        // fold to 26 and are still treated as different.
                        val codeA = ((a_i.code or 0x20) - 97).toChar()
                        val codeB = ((b_i.code or 0x20) - 97).toChar()
                        if (codeA >= '\u001a' || codeA != codeB) {
                            break
                        }
                    }
                    i += 1
                }
                return i == length
            }
            return false
        }

        fun toUpperAscii(s: String): String {
            val length: Int = s.length
            for (i in 0 until length) {
                val c1: Char = s[i]
                if (c1 >= 'a' && c1 <= 'z') {
                    // The copy is made only once a lowercase letter is found. A string with none
                    // is returned as the same instance.
                    val cs = s.toCharArray()
                    for (j in i until length) {
                        val c2: Char = cs[j]
                        if (c2 >= 'a' && c2 <= 'z') {
                            cs[j] = (c2.code xor 0x20).toChar()
                        }
                    }
                    return String(cs)
                }
            }
            return s
        }

        fun toLowerAscii(s: String): String {
            val length: Int = s.length
            for (i in 0 until length) {
                val c1 = s[i]
                if (isUpperAsciiLetter(c1)) {
                    val cs = s.toCharArray()
                    for (j in i until length) {
                        val c2 = cs[j]
                        if (isUpperAsciiLetter(c2)) {
                            // XOR with 0x20 flips the case of an ASCII letter. Only letters pass
                            // the check, so no other char changes.
                            cs[j] = (c2.code xor 0x20).toChar()
                        }
                    }
                    return String(cs)
                }
            }
            return s
        }

        fun isUpperAsciiLetter(c: Char): Boolean {
            return c >= 'A' && c <= 'Z'
        }


        fun appendQuoted(
            builder: StringBuilder,
            key: String
        ) {
            // Only LF, CR and the double quote are percent-escaped. '%' itself passes through
            // unchanged. For example, a"b becomes "a%22b".
            builder.append('"')
            val length: Int = key.length
            for (i in 0 until length) {
                val ch: Char = key[i]
                when (ch) {
                    '\n' -> builder.append("%0A")
                    '\r' -> builder.append("%0D")
                    '"' -> builder.append("%22")
                    else -> builder.append(ch)
                }
            }
            builder.append('"')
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

        var runningTask: Boolean = false


        fun createContrastMatrix(contrast: Float): ColorMatrix {
            // Each channel becomes contrast * v + (1 - contrast) * 128, which keeps 128 fixed.
            // With contrast 1.15 the offset is -19.2, so 200 maps to 210.8. Alpha is left
            // unchanged.
            val translate: Float = (1f - contrast) * 128f
            return ColorMatrix(
                floatArrayOf(
                    contrast,
                    0f,
                    0f,
                    0f,
                    translate,
                    0f,
                    contrast,
                    0f,
                    0f,
                    translate,
                    0f,
                    0f,
                    contrast,
                    0f,
                    translate,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f
                )
            )
        }

        /**
         * Scales only the RGB channels, with no offsets, and leaves alpha unchanged.
         */
        fun createScaleMatrix(red: Float, green: Float, blue: Float): ColorMatrix {
            return ColorMatrix(
                floatArrayOf(
                    red,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    green,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    blue,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f
                )
            )
        }

        fun getFilterColorMatrix(filter: TripleKey?): ColorMatrix? {
            if (filter == null) {
                return null
            }
            val filterId: String = filter.first
            if ("sharpen" == filterId) {
                val sharpenMatrix = ColorMatrix()
                sharpenMatrix.setScale(1.08f, 1.08f, 1.08f, 1f)
                // postConcat applies the given matrix after the current one. Here the scale runs
                // first and the contrast after it, and the later filters chain in the same order.
                sharpenMatrix.postConcat(createContrastMatrix(1.15f))
                return sharpenMatrix
            }
            if ("vivid" == filterId) {
                val vividMatrix = ColorMatrix()
                vividMatrix.setSaturation(1.45f)
                vividMatrix.postConcat(createContrastMatrix(1.08f))
                vividMatrix.postConcat(createScaleMatrix(1.05f, 1.02f, 1.0f))
                return vividMatrix
            }
            if ("cool" == filterId) {
                val coolMatrix = ColorMatrix()
                coolMatrix.setSaturation(0.92f)
                coolMatrix.postConcat(createScaleMatrix(0.92f, 1.0f, 1.12f))
                coolMatrix.postConcat(
                    ColorMatrix(
                        floatArrayOf(
                            1f, 0f, 0f, 0f, -8.0f,
                            0f, 1f, 0f, 0f, -8.0f,
                            0f, 0f, 1f, 0f, -8.0f,
                            0f, 0f, 0f, 1f, 0f
                        )
                    )
                )
                return coolMatrix
            }
            if ("vintage" == filterId) {
                val vintageMatrix = ColorMatrix(
                    floatArrayOf(
                        0.95f, 0.05f, 0.0f, 0f, 6.0f,
                        0f, 0.88f, 0.08f, 0f, 2.0f,
                        0f, 0.02f, 0.72f, 0f, 18.0f,
                        0f, 0f, 0f, 1f, 0f
                    )
                )
                // Desaturation runs after the tone matrix, so it acts on the shifted colours.
                val desaturate = ColorMatrix()
                desaturate.setSaturation(0.8f)
                vintageMatrix.postConcat(desaturate)
                return vintageMatrix
            }
            // Unknown filter ids return null, the same as no filter.
            return null
        }

        /**
         * Returns 1, 2, 3 or 4. The busy check is skipped when i is 5. When the busy check passes,
         * DownloadHolder.session must be non-null, or the !! throws.
         */
        fun getRunningMode(e: RunningStatus?, i: Int): Int {
            if (i != 5 && RemoteAccessibilitySession.behavior.isBusy()) {
                val config: Gson = MediaFileDownloader2.gson
                if (DownloadHolder.session!!.isRunning()) {
                    return 2
                }
            }
            if (e == null || (i == 5 && e.getFileSync() && matchesFlagCount(e, 5))) {
                return 1
            }
            // Only these five flags count as activity at this point. A status with just some other
            // flag set, such as living mode, returns here and never reaches the per-action checks
            // below.
            if (!e.getTakePicture() && !e.getAudioRecording() && !e.getVideoRecording() && !e.getFileSync() && !e.getStaLive()) {
                return if (e.getSlaveActive()) 3 else 1
            }
            // Returns 4 only when the action's own flag is set and matchesFlagCount confirms it is
            // the only flag running. Every other combination returns 2.
            return when (ActionKind.toIndex(i)) {
                0 -> if (e.getAudioRecording() && matchesFlagCount(e, 1)) 4 else 2
                1 -> if (e.getVideoRecording() && matchesFlagCount(e, 2)) 4 else 2
                3 -> if (e.getTakePicture() && matchesFlagCount(e, 4)) 4 else 2
                5 -> if (e.getSimuInterpretation() && matchesFlagCount(e, 6)) 4 else 2
                7 -> if (e.getLivingMode() && matchesFlagCount(e, 8)) 4 else 2
                8 -> if (e.getStaLive() && matchesFlagCount(e, 9)) 4 else 2
                9 -> if (e.getAiTranslate() && matchesFlagCount(e, 10)) 4 else 2
                else -> 2
            }
        }

        fun hasExactlyOneFlag(e: RunningStatus): Boolean {
            val phase: Int = (if (e.getTakePicture()) 1 else 0) +
                    (if (e.getAudioRecording()) 1 else 0) +
                    (if (e.getVideoRecording()) 1 else 0) +
                    (if (e.getFileSync()) 1 else 0) +
                    (if (e.getFileDelete()) 1 else 0) +
                    (if (e.getLivingMode()) 1 else 0) +
                    (if (e.getStaLive()) 1 else 0) +
                    (if (e.getSimuInterpretation()) 1 else 0) +
                    (if (e.getAiDialogue()) 1 else 0) +
                    (if (e.getAiTranslate()) 1 else 0) +
                    (if (e.getAiVisual()) 1 else 0)
            // Counts eleven flags, including file delete, which matchesFlagCount leaves out.
            return phase == 1
        }

        fun matchesFlagCount(e: RunningStatus, cmd: Int): Boolean {
            val phase: Int = (if (e.getTakePicture()) 1 else 0) +
                    (if (e.getAudioRecording()) 1 else 0) +
                    (if (e.getVideoRecording()) 1 else 0) +
                    (if (e.getFileSync()) 1 else 0) +
                    (if (e.getLivingMode()) 1 else 0) +
                    (if (e.getStaLive()) 1 else 0) +
                    (if (e.getSimuInterpretation()) 1 else 0) +
                    (if (e.getAiDialogue()) 1 else 0) +
                    (if (e.getAiTranslate()) 1 else 0) +
                    (if (e.getAiVisual()) 1 else 0)
            // For cmd 5, the count must equal 1 if file sync is on and 0 if it is off. That means
            // no flag other than file sync may be set. File delete is not counted here, unlike in
            // hasExactlyOneFlag.
            return if (cmd == 5) phase == (if (e.getFileSync()) 1 else 0) else phase == 1
        }

        fun getModeWithFlags(
            cmd: Int,
            e: RunningStatus?,
            listGlobalApps: Boolean,
            listBkApps: Boolean
        ): Int {
            var listBkApps = listBkApps
            e?.getAiDialogue()
            // Both branches end up needing listGlobalApps and listBkApps to be true together, and
            // only for cmd 6 or 7. Otherwise the result comes from getRunningMode.
            if (cmd == 6) {
                listBkApps = listGlobalApps && listBkApps
            } else if (cmd != 7 || !listGlobalApps) {
                listBkApps = false
            }
            if (listBkApps) {
                return 2
            }
            return getRunningMode(e, cmd)
        }

        fun getBluetoothDevice(intent: Intent): Any? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                DeviceExtras.getDevice(intent)
            } else {
                // Below API 33 the untyped extra is read. The safe cast gives null when the extra
                // is missing or isn't a BluetoothDevice.
                intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
            }
        }
    }
}
