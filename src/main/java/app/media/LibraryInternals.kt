package app.media

// Library code that R8 merged into app.media.MediaUtils and nothing in the app calls: OkHttp's WebSocketListener
// callbacks, RxJavaPlugins' error hook and onError, Guava's Strings.lenientFormat and checked byte cast, Bouncy
// Castle's 384-bit field multiply and square, kotlinx-coroutines-guava's Deferred.asListenableFuture, AndroidX's
// saved-state bundle readers, Glide's MediaStore URI check, play-services' TaskUtil.setResultOrApiException and an
// H.264 SPS description. The served libraries hold them; this file is left out of the build (build/excluded.txt).

import android.os.Build
import android.os.Bundle
import android.net.Uri
import apierrors.ResolvableStatusException
import apierrors.StatusException
import app.navigation.MiscMapper
import callback.CodeCallback
import checks.ArgumentChecks
import codec.FileUtils
import com.bumptech.glide.e_2
import com.google.android.gms.common.api.Status
import com.google.protobuf.MiscHelpers
import deferred.CompletionCallback
import deferred.DeferredFutureResolver
import errorutil.NullErrors
import future.CompleterFuture
import future.FutureCompleter
import future.ResolvableResult
import jobs.CompletionHandlerAdapter
import jobs.DeferredJob
import message.BinaryMessage
import natmath.Nat6
import network.HttpResponse
import network.WebSocketHandle
import reactive.ErrorConsumer
import rxerrors.BackpressureOverflowException
import rxerrors.CombinedErrorsException
import rxerrors.UndeliveredErrorException
import rxerrors.UnhandledErrorException
import statecheck.MissingKeys
import tasks.ResultSource
import java.util.logging.Level
import java.util.logging.Logger

abstract class LibraryInternals {
    /**
     * The empty default body lets subclasses implement only the abstract callbacks.
     */
    open fun onMessage2(callback: CodeCallback, code: Int, reason: String) {}

    abstract fun onEvent(callback: CodeCallback, code: Int, reason: String)

    abstract fun onException(callback: CodeCallback, error: Exception, response: HttpResponse)

    abstract fun onResult(text: String, callback: CodeCallback)

    open fun onChange(callback: CodeCallback, message: BinaryMessage) {}

    abstract fun onState(handle: WebSocketHandle, response: HttpResponse)

    companion object {
        // Volatile, so a handler set on one thread is seen by the threads that report errors.
        @Volatile
        @JvmField
        var errorHandler: ErrorConsumer? = null

        @JvmStatic
        fun describeSps(sps: FileUtils): String {
            return "width=" + sps.width +
                    ", height=" + sps.height +
                    ", profile_idc=" + sps.profileIdc +
                    ", constraint_set_flags=" + sps.constraintSetFlags +
                    ", level_idc=" + sps.levelIdc +
                    ", max_num_ref_frames=" + sps.maxNumRefFrames +
                    ", frame_mbs_only_flag=" + sps.frameMbsOnlyFlag +
                    ", log2_max_frame_num=" + sps.log2MaxFrameNum +
                    ", pic_order_cnt_type=" + sps.picOrderCntType +
                    ", log2_max_pic_order_cnt_lsb=" + sps.log2MaxPicOrderCntLsb +
                    ", delta_pic_order_always_zero_flag=" + sps.deltaPicOrderAlwaysZeroFlag +
                    ", max_reorder_frames=" + sps.maxReorderFrames
        }

        // Squares a 12-word value into 24 words by squaring its two 6-word halves and combining them.
        @JvmStatic
        fun squareField(x: IntArray, zz: IntArray) {
            Nat6.square(x, zz)
            val x0 = x[6].toLong() and 0xffffffffL
            var i = 5
            var j = 12
            var c = 0
            // The squares of x[7..11] are stored halved, shifted right one bit across zz[14..23],
            // and c carries each shifted-out bit into the word below. The later shl 1 steps
            // restore them while adding doubled cross products. x needs at least 12 words and zz
            // at least 24.
            while (true) {
                val next = i - 1
                val xi = x[i + 6].toLong() and 0xffffffffL
                val p = xi * xi
                zz[j + 11] = (p ushr 33).toInt() or (c shl 31)
                val nextJ = j - 2
                zz[j + 10] = (p ushr 1).toInt()
                c = p.toInt()
                if (next <= 0) {
                    val p0 = x0 * x0
                    zz[12] = p0.toInt()
                    val x1 = x[7].toLong() and 0xffffffffL
                    val zz14 = zz[14].toLong() and 0xffffffffL
                    val t1 = x1 * x0 + (((c shl 31).toLong() and 0xffffffffL) or (p0 ushr 33))
                    val w1 = t1.toInt()
                    zz[13] = (w1 shl 1) or ((p0 ushr 32).toInt() and 1)
                    val x2 = x[8].toLong() and 0xffffffffL
                    val zz15 = zz[15].toLong() and 0xffffffffL
                    val zz16 = zz[16].toLong() and 0xffffffffL
                    val t2 = x2 * x0 + (zz14 + (t1 ushr 32))
                    val w2 = t2.toInt()
                    zz[14] = (w2 shl 1) or (w1 ushr 31)
                    val t3 = MiscHelpers.multiplyAdd(x2, x1, t2 ushr 32, zz15)
                    val t4 = zz16 + (t3 ushr 32)
                    val x3 = x[9].toLong() and 0xffffffffL
                    val t5 = (zz[17].toLong() and 0xffffffffL) + (t4 ushr 32)
                    val t6 = (zz[18].toLong() and 0xffffffffL) + (t5 ushr 32)
                    val t7 = x3 * x0 + (t3 and 0xffffffffL)
                    val w3 = t7.toInt()
                    zz[15] = (w3 shl 1) or (w2 ushr 31)
                    val t8 = MiscHelpers.multiplyAdd(x3, x1, t7 ushr 32, t4 and 0xffffffffL)
                    val t9 = MiscHelpers.multiplyAdd(x3, x2, t8 ushr 32, t5 and 0xffffffffL)
                    val t10 = t6 + (t9 ushr 32)
                    val x4 = x[10].toLong() and 0xffffffffL
                    val t11 = (zz[19].toLong() and 0xffffffffL) + (t10 ushr 32)
                    val t12 = (zz[20].toLong() and 0xffffffffL) + (t11 ushr 32)
                    val t13 = x4 * x0 + (t8 and 0xffffffffL)
                    val w4 = t13.toInt()
                    zz[16] = (w3 ushr 31) or (w4 shl 1)
                    val t14 = MiscHelpers.multiplyAdd(x4, x1, t13 ushr 32, t9 and 0xffffffffL)
                    val t15 = MiscHelpers.multiplyAdd(x4, x2, t14 ushr 32, t10 and 0xffffffffL)
                    val t16 = MiscHelpers.multiplyAdd(x4, x3, t15 ushr 32, t11 and 0xffffffffL)
                    val t17 = t12 + (t16 ushr 32)
                    val x5 = x[11].toLong() and 0xffffffffL
                    val t18 = (zz[21].toLong() and 0xffffffffL) + (t17 ushr 32)
                    val t19 = (zz[22].toLong() and 0xffffffffL) + (t18 ushr 32)
                    val t20 = x0 * x5 + (t14 and 0xffffffffL)
                    val w5 = t20.toInt()
                    zz[17] = (w4 ushr 31) or (w5 shl 1)
                    val t21 = MiscHelpers.multiplyAdd(x5, x1, t20 ushr 32, t15 and 0xffffffffL)
                    val t22 = MiscHelpers.multiplyAdd(x5, x2, t21 ushr 32, t16 and 0xffffffffL)
                    val t23 = MiscHelpers.multiplyAdd(x5, x3, t22 ushr 32, t17 and 0xffffffffL)
                    val t24 = MiscHelpers.multiplyAdd(x5, x4, t23 ushr 32, t18 and 0xffffffffL)
                    val t25 = t19 + (t24 ushr 32)
                    val w6 = t21.toInt()
                    zz[18] = (w6 shl 1) or (w5 ushr 31)
                    val w7 = t22.toInt()
                    zz[19] = (w6 ushr 31) or (w7 shl 1)
                    val w8 = t23.toInt()
                    zz[20] = (w7 ushr 31) or (w8 shl 1)
                    val w9 = t24.toInt()
                    zz[21] = (w8 ushr 31) or (w9 shl 1)
                    val w10 = t25.toInt()
                    zz[22] = (w9 ushr 31) or (w10 shl 1)
                    zz[23] = (w10 ushr 31) or ((zz[23] + (t25 ushr 32).toInt()) shl 1)
                    val carry = Nat6.addToEachOther(zz, zz)
                    val c18 = carry + Nat6.addTo(18, 12, Nat6.addTo(0, 6, 0, zz, zz) + carry, zz, zz)
                    val dx = IntArray(6)
                    Nat6.diff(x, x, dx)
                    val tt = IntArray(12)
                    Nat6.square(dx, tt)
                    e_2.f(24, zz, e_2.X(12, 6, tt, zz) + c18, 18)
                    return
                }
                j = nextJ
                i = next
            }
        }

        @JvmStatic
        fun bytesToText(count: Int, bytes: ByteArray): String {
            // count is clamped to the array size, and a zero or negative count gives an empty
            // string.
            val range = 0 until minOf(count, bytes.size)
            val slice = if (range.isEmpty()) ByteArray(0) else bytes.copyOfRange(range.first, range.last + 1)
            return slice.joinToString(separator = "", transform = MiscMapper(13))
        }

        @JvmStatic
        fun asListenableFuture(deferred: DeferredJob): CompleterFuture {
            val completer = FutureCompleter()
            completer.cancellationFuture = ResolvableResult()
            val future = CompleterFuture(completer)
            completer.future = future
            completer.tag = DeferredFutureResolver::class.java
            // If registering the completion handler throws, the exception is set on the returned
            // future instead of propagating, so a future is always returned.
            try {
                val callback = CompletionCallback(0, completer, deferred)
                deferred.invokeOnCompletion(true, CompletionHandlerAdapter(callback, 1))
                // The tag changes from the class to this string only after registration succeeds.
                completer.tag = "Deferred.asListenableFuture"
                return future
            } catch (e: Exception) {
                future.delegate.setException(e)
                return future
            }
        }

        @JvmStatic
        fun toByteChecked(value: Long): Byte {
            // The arithmetic shift accepts only 0..255; negative values fail because their sign
            // bits remain. 255 returns the byte -1.
            ArgumentChecks.check("out of range: %s", value, value shr 8 == 0L)
            return value.toByte()
        }

        @JvmStatic
        fun getRequiredInt(bundle: Bundle, key: String): Int {
            // Two reads with different defaults tell a stored value from an absent key. An absent
            // or non-int key returns each default in turn and fails. A key that really holds
            // Int.MIN_VALUE returns it again on the second read and is kept.
            var value = bundle.getInt(key, Int.MIN_VALUE)
            if (value == Int.MIN_VALUE) {
                value = bundle.getInt(key, Int.MAX_VALUE)
                if (value == Int.MAX_VALUE) {
                    MissingKeys.fail(key)
                }
            }
            return value
        }

        @JvmStatic
        fun getParcelableList(bundle: Bundle, key: String): ArrayList<Bundle> {
            val c = Bundle::class.java
            // The typed overload exists from API 34; older versions use the deprecated untyped
            // one. A missing key or null value goes to MissingKeys.fail.
            return if (Build.VERSION.SDK_INT >= 34) {
                bundle.getParcelableArrayList(key, c)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList<Bundle>(key)
            } ?: MissingKeys.fail(key)
        }

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            // Only content URIs with the authority "media" count; other providers, file URIs and
            // null give false.
            return uri != null && "content" == uri.scheme && "media" == uri.authority
        }

        @JvmStatic
        fun hasNullValue(bundle: Bundle, key: String): Boolean {
            // This separates a key stored with null from an absent key, since get returns null for
            // both.
            @Suppress("DEPRECATION")
            return bundle.containsKey(key) && bundle.get(key) == null
        }

        @JvmStatic
        fun formatMessage(s1: String?, vararg args: Any?): String {
            // A null template becomes the text "null".
            val template = s1.toString()
            // Arguments are replaced in place by their string forms
            @Suppress("UNCHECKED_CAST")
            val strings = args as Array<Any?>
            // When called from Java with an existing array, that array itself is overwritten.
            for (i in strings.indices) {
                strings[i] = when (val arg = strings[i]) {
                    null -> "null"
                    else -> try {
                        arg.toString()
                    } catch (e: Exception) {
                        val objectToString = arg.javaClass.name + "@" +
                                Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings").log(
                            Level.WARNING, "Exception during lenientFormat for $objectToString", e
                        )
                        "<$objectToString threw ${e.javaClass.name}>"
                    }
                }
            }
            // 16 characters per argument is only the starting capacity; the builder grows as
            // needed.
            val sb = StringBuilder(template.length + 16 * strings.size)
            var searchStart = 0
            var placeholderStart: Int
            var templateStart = 0
            // Only %s is a placeholder. Spare placeholders stay literal, and spare arguments are
            // appended in brackets: ("a %s b %s", 1) gives "a 1 b %s", and ("x %s", 1, 2, 3) gives
            // "x 1 [2, 3]".
            while (templateStart < strings.size) {
                placeholderStart = template.indexOf("%s", searchStart)
                if (placeholderStart == -1) break
                sb.append(template, searchStart, placeholderStart)
                sb.append(strings[templateStart])
                templateStart++
                searchStart = placeholderStart + 2
            }
            sb.append(template, searchStart, template.length)
            if (templateStart < strings.size) {
                sb.append(" [")
                sb.append(strings[templateStart++])
                while (templateStart < strings.size) {
                    sb.append(", ").append(strings[templateStart++])
                }
                sb.append(']')
            }
            return sb.toString()
        }

        // Multiplies two 12-word values into 24 words via their 6-word halves.
        @JvmStatic
        fun multiplyField(x: IntArray, y: IntArray, zz: IntArray) {
            Nat6.mul(x, y, zz)
            val y0 = y[6].toLong() and 0xffffffffL
            val y1 = y[7].toLong() and 0xffffffffL
            val y2 = y[8].toLong() and 0xffffffffL
            val y3 = y[9].toLong() and 0xffffffffL
            val y4 = y[10].toLong() and 0xffffffffL
            val y5 = y[11].toLong() and 0xffffffffL
            val x0 = x[6].toLong() and 0xffffffffL
            val p0 = x0 * y0
            zz[12] = p0.toInt()
            val p1 = x0 * y1 + (p0 ushr 32)
            zz[13] = p1.toInt()
            val p2 = x0 * y2 + (p1 ushr 32)
            zz[14] = p2.toInt()
            val p3 = x0 * y3 + (p2 ushr 32)
            zz[15] = p3.toInt()
            val p4 = x0 * y4 + (p3 ushr 32)
            zz[16] = p4.toInt()
            val p5 = x0 * y5 + (p4 ushr 32)
            zz[17] = p5.toInt()
            zz[18] = (p5 ushr 32).toInt()
            var k = 12
            var i = 1
            while (i < 6) {
                val k1 = k + 1
                val xi = x[6 + i].toLong() and 0xffffffffL
                // Words are masked so they are read unsigned. A 32x32-bit product plus two 32-bit
                // addends peaks at exactly 2^64 - 1, which fits when the Long is read back with
                // ushr.
                val s1 = xi * y0 + (zz[k1].toLong() and 0xffffffffL)
                zz[k1] = s1.toInt()
                val k2 = k + 2
                val s2 = xi * y1 + (zz[k2].toLong() and 0xffffffffL) + (s1 ushr 32)
                zz[k2] = s2.toInt()
                val k3 = k + 3
                val s3 = xi * y2 + (zz[k3].toLong() and 0xffffffffL) + (s2 ushr 32)
                zz[k3] = s3.toInt()
                val k4 = k + 4
                val s4 = xi * y3 + (zz[k4].toLong() and 0xffffffffL) + (s3 ushr 32)
                zz[k4] = s4.toInt()
                val k5 = k + 5
                val s5 = xi * y4 + (zz[k5].toLong() and 0xffffffffL) + (s4 ushr 32)
                zz[k5] = s5.toInt()
                val k6 = k + 6
                val s6 = xi * y5 + (zz[k6].toLong() and 0xffffffffL) + (s5 ushr 32)
                zz[k6] = s6.toInt()
                // k += 7 followed by k = k1 moves k forward by one per row. Row i writes
                // zz[k+1..k+6] and its final carry to zz[k+7], so row 1 covers zz[13..19] and row
                // 5 covers zz[17..23].
                k += 7
                zz[k] = (s6 ushr 32).toInt()
                i++
                k = k1
            }
            val carry = Nat6.addToEachOther(zz, zz)
            val c18 = Nat6.addTo(18, 12, Nat6.addTo(0, 6, 0, zz, zz) + carry, zz, zz) + carry
            val dx = IntArray(6)
            val dy = IntArray(6)
            // Whether the two Nat6.diff results differ picks which e_2 call is applied to tt.
            val negative = if (Nat6.diff(x, x, dx) != Nat6.diff(y, y, dy)) 1 else 0
            val tt = IntArray(12)
            Nat6.mul(dx, dy, tt)
            e_2.f(24, zz, c18 + (if (negative != 0) e_2.d(12, 6, tt, zz) else e_2.X(12, 6, tt, zz)), 18)
        }

        @JvmStatic
        fun reportError(t: Throwable?) {
            // null is replaced by a new error, and the listed types pass through as they are.
            // Anything else is wrapped in UndeliveredErrorException with t as its cause.
            val ex = if (t == null) {
                NullErrors.create("onError called with a null Throwable.")
            } else if (t !is UnhandledErrorException && t !is BackpressureOverflowException && t !is IllegalStateException &&
                t !is NullPointerException && t !is IllegalArgumentException && t !is CombinedErrorsException
            ) {
                UndeliveredErrorException(
                    "The exception could not be delivered to the consumer because it has already " +
                            "canceled/disposed the flow or the exception has nowhere to go to begin with. " +
                            "Further reading: https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling | $t",
                    t
                )
            } else {
                t
            }
            // The volatile field is read once, so the null check and the call use the same
            // handler.
            val hook = errorHandler
            if (hook != null) {
                try {
                    hook.accept(ex)
                    return
                } catch (e2: Throwable) {
                    e2.printStackTrace()
                    val t2 = Thread.currentThread()
                    t2.uncaughtExceptionHandler.uncaughtException(t2, e2)
                }
            }
            ex.printStackTrace()
            val t2 = Thread.currentThread()
            t2.uncaughtExceptionHandler.uncaughtException(t2, ex)
        }

        @JvmStatic
        fun completeWithStatus(status: Status, result: Any?, source: ResultSource<Any?>) {
            // Exactly one of setResult or setException is called on source.
            if (status.a <= 0) {
                source.setResult(result)
            } else {
                val ex: StatusException = if (status.c != null) ResolvableStatusException(status) else StatusException(status)
                source.task.setException(ex)
            }
        }

    }
}
