package com.bumptech.glide

import anim.Interpolators
import app.avi.util.ListUtils
import app.device.ToastUtils
import app.firmware.ota.ImageFileChecker
import app.media.util.MediaUtils
import app.recording.ui.TranscriptionAdapter
import app.util4.appContext
import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.location.Location
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.core.content.FileProvider
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.google.common.util.concurrent.A_2
import com.google.common.util.concurrent.E_2
import com.google.common.util.concurrent.r_2
import com.google.common.util.concurrent.s_2
import com.google.common.util.concurrent.t_2
import com.google.common.util.concurrent.u_2
import com.google.common.util.concurrent.v_2
import com.google.common.util.concurrent.z_2
import com.dravelio.base.utils.FileMover
import com.dravelio.glasses.bean.MediaItem
import exec.DelegatingExecutor
import functions.Transform
import futures.FutureState
import futures.ListenerNode
import futures.WaiterNode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.math.BigInteger
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.regex.Pattern
import jobs.Job
import jobs.JobCallback
import numeric.BigIntegers
import pool.ListenerHolder
import remote.BindingAdapters
import sequence.SequenceIterators
import shape.ShapePath
import text.Strings
import viewtree.WriteArbiter

/**
 * Library code that R8 merged into [MediaExportHelpers]: Guava's Futures.addCallback/getDone/transform/transformAsync
 * and its AbstractFuture atomic helper, Guava's ObjectArrays null check and UTF-8 continuation-byte test,
 * Bouncy Castle's rounded BigInteger multiply, androidx core's ViewKt listener walk and LocationCompat
 * field masks, material's MotionUtils easing parser and MaterialAttributes integer lookup, and its
 * ShapePath step (served by those libraries); nothing in the app calls them, so this file stays out of
 * the build (build/excluded.txt).
 */
abstract class MediaExportHelpersLibraryInternals {
    companion object {

        @JvmStatic
        fun c(
            future: E_2,
            callback: z_2,
            executor: Executor
        ) {
            future.addListener(
                A_2(0, future, callback), executor
            )
        }

        @JvmStatic
        @Throws(ExecutionException::class)
        fun <V> s(future: Future<V>): V {
            // Calling with an unfinished future fails here instead of blocking.
            ImageFileChecker.checkState(
                future.isDone,
                "Future was expected to be done: %s",
                future
            )
            var wasInterrupted = false
            try {
                while (true) {
                    try {
                        // The future is already done, so get does not wait. An interrupt is
                        // recorded and get is retried, so the value is not lost.
                        return future.get()
                    } catch (interruptedeexception: InterruptedException) {
                        wasInterrupted = true
                    }
                }
            } finally {
                // Restores the interrupt flag, so callers still see the interrupt after the value
                // is returned or ExecutionException propagates.
                if (wasInterrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }

        // Multiplies by the magnitude of b, shifts right and rounds on the highest dropped bit
        @JvmStatic
        fun f(
            a: BigInteger,
            b: BigInteger,
            f_fraction_bits: Int
        ): BigInteger {
            // Only b's sign is applied, and only after rounding, so b and -b give results of equal
            // magnitude.
            val shouldNegate = b.signum() < 0
            val product = a.multiply(b.abs())
            // f_fraction_bits must be at least 1, because BigInteger.testBit throws
            // ArithmeticException for -1. Worked: a = 3, b = 3 with 2 bits gives 9 = 0b1001; bit 1
            // is clear, so the result is 2 (9 / 4 = 2.25).
            val bitToRound = product.testBit(f_fraction_bits - 1)
            var result = product.shiftRight(f_fraction_bits)
            if (bitToRound) {
                result = result.add(BigIntegers.ROUNDING_STEP)
            }
            return if (shouldNegate) {
                result.negate()
            } else {
                result
            }
        }

        @JvmStatic
        fun View.g() {
            val iterator = SequenceIterators.iterator(WriteArbiter(this, null))
            while (iterator.hasNext()) {
                val view = iterator.next() as View
                // Every visited view without a holder gets a new one stored under this tag, even
                // when nothing is thrown.
                var tagList = view.getTag(2131428665) as ListenerHolder?
                if (tagList == null) {
                    tagList = ListenerHolder()
                    view.setTag(2131428665, tagList)
                }
                val activeCount = tagList.listeners
                val count = ListUtils.lastIndex(activeCount)
                if (-1 < count) {
                    // Any registered entry fails the listener cast
                    activeCount[count]!!
                    throw ClassCastException()
                }
            }
        }

        /**
         * Never returns normally. The return type lets callers write throw rethrow(e) so the
         * branch visibly ends. The cast to T is unchecked and erased, so e is rethrown as its own
         * type, and null becomes NullPointerException.
         */
        private fun <T : Throwable> rethrow(e: Throwable?): RuntimeException {
            if (e == null) throw NullPointerException()
            throw e as T
        }

        @JvmStatic
        fun J(i: Int, array: Array<Any?>) {
            var j: Int
            j = 0
            // Checks only the first i entries, and an i larger than array.size throws
            // ArrayIndexOutOfBoundsException. The message names the first null index found.
            while (j < i) {
                if (array[j] == null) {
                    throw NullPointerException(
                        Strings.buildMessage(
                            j, "at index ", StringBuilder(j.toString().length + 9)
                        )
                    )
                }
                j++
            }
        }

        // Lazily looks up the hidden Location field via reflection
        @JvmStatic
        fun t(): Field? {
            try {
                // The field is cached in b after the first successful lookup. Failures are not
                // cached, so every later call retries and rethrows.
                if (b == null) {
                    b =
                        Location::class.java.getDeclaredField("mFieldsMask").apply { isAccessible = true }
                }
                return b
            } catch (undeclared: Throwable) {
                throw rethrow<kotlin.RuntimeException>(
                    undeclared
                )
            }
        }

        @JvmStatic
        fun I(
            input: E_2,
            inputStateObserver: u_2,
            callbackExecutor: Executor
        ): r_2 {
            t_2.d
            val asyncCallable = r_2(input, inputStateObserver)
            input.addListener(
                asyncCallable,
                if (callbackExecutor !== v_2.INSTANCE) DelegatingExecutor(callbackExecutor, asyncCallable, 1) else callbackExecutor
            )
            return asyncCallable
        }

        @JvmStatic
        fun v(): Int {
            try {
                // Same caching as t: the static mask value is read once into c, and lookup
                // failures are rethrown on each call.
                if (c == null) {
                    val field = Location::class.java.getDeclaredField("HAS_SPEED_ACCURACY_MASK")
                    field.isAccessible = true
                    c = (field.getInt(null))
                }
                return c!!.toInt()
            } catch (undeclared: Throwable) {
                throw rethrow<kotlin.RuntimeException>(
                    undeclared
                )
            }
        }

        @JvmStatic
        fun H(
            input: E_2,
            inputStateObserver: Transform,
            callbackExecutor: Executor
        ): s_2 {
            t_2.d
            val combinedFuture = s_2(input, inputStateObserver)
            input.addListener(
                combinedFuture,
                if (callbackExecutor !== v_2.INSTANCE) DelegatingExecutor(callbackExecutor, combinedFuture, 1) else callbackExecutor
            )
            return combinedFuture
        }

        @JvmStatic
        fun z(b: Byte): Boolean {
            // As a signed byte, -65 is 0xBF, so this is false exactly for 0x80 to 0xBF and true
            // for every other byte.
            return b > -65
        }

        @JvmStatic
        fun w(): Int {
            try {
                // Cached in e after the first successful read; failures are retried on every call.
                if (e == null) {
                    val verticalAccuracyField = Location::class.java.getDeclaredField("HAS_VERTICAL_ACCURACY_MASK")
                    verticalAccuracyField.isAccessible = true
                    e = verticalAccuracyField.getInt(null)
                }
                return e!!
            } catch (undeclared: Throwable) {
                throw rethrow<kotlin.RuntimeException>(
                    undeclared
                )
            }
        }

        @JvmStatic
        fun y(
            motionEasingAnnotation: String,
            motionEasingValueType: String
        ): Boolean {
            return motionEasingAnnotation.startsWith("$motionEasingValueType(") && motionEasingAnnotation.endsWith(")")
        }

        @JvmStatic
        fun E(
            attr: Int,
            context: Context,
            baseEasing: Interpolator
        ): TimeInterpolator {
            val typedValue = TypedValue()
            // With resolveRefs true, references are followed. An unset attribute falls back to
            // baseEasing.
            if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
                return baseEasing
            }
            
            val easingValueType = typedValue.type
            if (easingValueType != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            
            val motionEasingAnnotation = "${typedValue.string}"
            return if (!y(motionEasingAnnotation, "cubic-bezier") && 
                    !y(motionEasingAnnotation, "path")) {
                // A string in neither form is treated as a resolved @interpolator resource and
                // loaded by its resourceId.
                AnimationUtils.loadInterpolator(context, typedValue.resourceId)
            } else if (y(motionEasingAnnotation, "cubic-bezier")) {
                // 13 is the length of "cubic-bezier(", and the trailing ")" is dropped too.
                // Worked: "cubic-bezier(0.4,0.0,0.2,1)" gives four points.
                val controlPoints = Pattern.compile(",")
                    .split(motionEasingAnnotation.substring(13, motionEasingAnnotation.length - 1))
                    
                if (controlPoints.size != 4) {
                    throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.size)
                }
                Interpolators.cubicBezier(
                    x(controlPoints, 0),
                    x(controlPoints, 1),
                    x(controlPoints, 2),
                    x(controlPoints, 3)
                )
            } else if (y(motionEasingAnnotation, "path")) {
                // 5 is the length of "path(", and the trailing ")" is dropped.
                Interpolators.fromPath(
                    FileMover.parsePath(
                        motionEasingAnnotation.substring(5, motionEasingAnnotation.length - 1)
                    )
                )
            } else {
                throw IllegalArgumentException("Invalid motion easing type: $motionEasingAnnotation")
            }
        }

        @JvmStatic
        fun u(): Int {
            try {
                // Cached in d after the first successful read; failures are retried on every call.
                if (d == null) {
                    val field = Location::class.java.getDeclaredField("HAS_BEARING_ACCURACY_MASK")
                    field.isAccessible = true
                    d = (field.getInt(null))
                }
                return d!!.toInt()
            } catch (undeclared: Throwable) {
                throw rethrow<kotlin.RuntimeException>(
                    undeclared
                )
            }
        }

        @JvmStatic
        fun x(controlPointValues: Array<String>, index: Int): Float {
            // toFloat trims surrounding spaces, so "0.4, 0.0" parses; a non-number throws
            // NumberFormatException. Each value must lie in [0, 1].
            val parsedValue = controlPointValues[index].toFloat()
            if (parsedValue < 0.0f || parsedValue > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $parsedValue")
            }
            return parsedValue
        }

        @JvmStatic
        fun D(context: Context, attr: Int, default: Int): Int {
            val v = BindingAdapters.resolveAttribute(context, attr)
            // Only TYPE_INT_DEC values are used; hex integers and all other types give default.
            return if (v != null && v.type == TypedValue.TYPE_INT_DEC) v.data else default
        }
        /**
         * Lazily filled reflection caches; null means not yet looked up successfully.
         */
        @JvmField
        var b: Field? = null
        @JvmField
        var c: Int? = null
        @JvmField
        var d: Int? = null
        @JvmField
        var e: Int? = null
    }

    abstract fun B(asyncCallable: WaiterNode?, next: WaiterNode?)

    abstract fun C(asyncCallable: WaiterNode?, thread: Thread?)

    abstract fun h(owner: FutureState?, compareVal: ListenerNode?, newVal: ListenerNode?): Boolean

    abstract fun i(owner: FutureState?, compareVal: Any?, newVal: Any?): Boolean

    abstract fun j(owner: FutureState?, compareVal: WaiterNode?, newVal: WaiterNode?): Boolean

    abstract fun r(path: ShapePath?, x: Float, y: Float)
}
