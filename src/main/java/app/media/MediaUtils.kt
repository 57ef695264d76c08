package app.media

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import apierrors.ResolvableStatusException
import apierrors.StatusException
import app.binding.DeviceCache
import app.log.AppLog
import app.navigation.MiscMapper
import avi.normalize.MediaIndexer
import avi.normalize.NormalizeChecker
import border.BorderDrawable
import callback.CodeCallback
import checks.ArgumentChecks
import codec.FileUtils
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.bumptech.glide.e_2
import com.google.android.gms.common.api.Status
import com.google.protobuf.P4_2
import com.dravelio.glasses.R
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.utils.AviCoverLoader
import deferred.CompletionCallback
import deferred.DeferredFutureResolver
import errors.StackTraces
import errorutil.NullErrors
import exif.ExifAttributes
import future.CompleterFuture
import future.FutureCompleter
import future.ResolvableResult
import jobs.CompletionHandlerAdapter
import jobs.DeferredJob
import layoutlistener.OverlayBoundsUpdater
import media.model.MediaClip
import media.runtime.ColorStops
import message.BinaryMessage
import natmath.Nat6
import network.HttpResponse
import network.WebSocketHandle
import org.json.JSONObject
import probe.BaseSession
import probe.ProbeSession
import reactive.ErrorConsumer
import rxerrors.BackpressureOverflowException
import rxerrors.CombinedErrorsException
import rxerrors.UndeliveredErrorException
import rxerrors.UnhandledErrorException
import statecheck.MissingKeys
import tasks.ResultSource
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.logging.Level
import java.util.logging.Logger

abstract class MediaUtils {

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
                    val t3 = P4_2.f(x2, x1, t2 ushr 32, zz15)
                    val t4 = zz16 + (t3 ushr 32)
                    val x3 = x[9].toLong() and 0xffffffffL
                    val t5 = (zz[17].toLong() and 0xffffffffL) + (t4 ushr 32)
                    val t6 = (zz[18].toLong() and 0xffffffffL) + (t5 ushr 32)
                    val t7 = x3 * x0 + (t3 and 0xffffffffL)
                    val w3 = t7.toInt()
                    zz[15] = (w3 shl 1) or (w2 ushr 31)
                    val t8 = P4_2.f(x3, x1, t7 ushr 32, t4 and 0xffffffffL)
                    val t9 = P4_2.f(x3, x2, t8 ushr 32, t5 and 0xffffffffL)
                    val t10 = t6 + (t9 ushr 32)
                    val x4 = x[10].toLong() and 0xffffffffL
                    val t11 = (zz[19].toLong() and 0xffffffffL) + (t10 ushr 32)
                    val t12 = (zz[20].toLong() and 0xffffffffL) + (t11 ushr 32)
                    val t13 = x4 * x0 + (t8 and 0xffffffffL)
                    val w4 = t13.toInt()
                    zz[16] = (w3 ushr 31) or (w4 shl 1)
                    val t14 = P4_2.f(x4, x1, t13 ushr 32, t9 and 0xffffffffL)
                    val t15 = P4_2.f(x4, x2, t14 ushr 32, t10 and 0xffffffffL)
                    val t16 = P4_2.f(x4, x3, t15 ushr 32, t11 and 0xffffffffL)
                    val t17 = t12 + (t16 ushr 32)
                    val x5 = x[11].toLong() and 0xffffffffL
                    val t18 = (zz[21].toLong() and 0xffffffffL) + (t17 ushr 32)
                    val t19 = (zz[22].toLong() and 0xffffffffL) + (t18 ushr 32)
                    val t20 = x0 * x5 + (t14 and 0xffffffffL)
                    val w5 = t20.toInt()
                    zz[17] = (w4 ushr 31) or (w5 shl 1)
                    val t21 = P4_2.f(x5, x1, t20 ushr 32, t15 and 0xffffffffL)
                    val t22 = P4_2.f(x5, x2, t21 ushr 32, t16 and 0xffffffffL)
                    val t23 = P4_2.f(x5, x3, t22 ushr 32, t17 and 0xffffffffL)
                    val t24 = P4_2.f(x5, x4, t23 ushr 32, t18 and 0xffffffffL)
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
        @Throws(IOException::class)
        fun analyzeAssets(list: List<String>): ArrayList<MediaClip> {
            val result = ArrayList<MediaClip>()
            // Any failing path throws and discards the clips collected so far; there are no
            // partial results.
            for (path in list) {
                var clip = if (TextUtils.isEmpty(path)) {
                    throw IOException("Asset path is empty")
                } else {
                    // Locale.US keeps lowercasing, and so extension matching, independent of the
                    // device locale.
                    val lower = path.lowercase(Locale.US)
                    if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                        lower.endsWith(".png") || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
                        val options = BitmapFactory.Options()
                        // Only the header is read for the bounds. A non-positive size means the
                        // file could not be decoded.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(path, options)
                        var w = options.outWidth
                        var h = options.outHeight
                        if (w <= 0 || h <= 0) {
                            throw IOException("Cannot decode image bounds: $path")
                        }
                        // EXIF orientations 5..8 are rotated by 90 or 270 degrees
                        var rotated = false
                        try {
                            val orientation = ExifAttributes(path).getOrientation()
                            rotated = orientation == 6 || orientation == 8 || orientation == 5 || orientation == 7
                        } catch (e: IOException) {
                            AppLog.logWarn("AssetAnalyzer", "Read image EXIF failed: $path, " + e.message)
                        }
                        if (rotated) {
                            val temp = w; w = h; h = temp
                        }
                        // Images carry zero duration, no audio, an empty codec and rotation 0.
                        MediaClip(path, "image", w, h, 0L, false, "", 0)
                    } else {
                        analyzeVideo(path)
                    }
                }
                result.add(clip)
            }
            return result
        }

        @Throws(IOException::class)
        private fun analyzeVideo(path: String): MediaClip {
            // The path is quoted and its double quotes escaped so that parseArguments keeps a path
            // containing spaces as one argument.
            val command = "-v quiet -print_format json -show_streams -show_format \"" +
                    path.replace("\"", "\\\"") + "\""
            val arguments = FFmpegKitConfig.parseArguments(command)
            val session: BaseSession = ProbeSession(arguments, FFmpegKitConfig.i)
            session.state = 2
            session.startTime = Date()
            val sessionArguments = session.arguments
            try {
                // ffprobe runs synchronously on the calling thread. An exception is recorded on
                // the session and logged, and the return-code check below decides whether to
                // throw.
                val code = FFmpegKitConfig.nativeFFprobeExecute(session.sessionId, sessionArguments)
                session.returnCode = ColorStops(code, 9)
                session.state = 4
                session.endTime = Date()
            } catch (e: Exception) {
                session.fail(e)
                Log.w(
                    "ffmpeg-kit",
                    "FFprobe execute failed: " + FFmpegKitConfig.argumentsToString(sessionArguments) +
                            "." + StackTraces.format(e)
                )
            }
            // Any return code not accepted by ColorStops.isEmpty ends in IOException, with no
            // retry.
            if (!ColorStops.isEmpty(session.returnCode)) {
                throw IOException("FFprobe failed for: $path")
            }
            val output = session.output
            if (TextUtils.isEmpty(output)) {
                throw IOException("FFprobe output is empty for: $path")
            }
            return try {
                val json = JSONObject(output)
                val streams = json.getJSONArray("streams")
                var videoWidth = 0
                var videoHeight = 0
                var videoCodec = ""
                var videoRotation = 0
                var hasAudio = false
                for (i in 0 until streams.length()) {
                    val stream = streams.getJSONObject(i)
                    val codecType = stream.optString("codec_type", "")
                    // Only the first video stream with a non-zero width is measured. A non-zero
                    // "rotate" tag wins and skips side_data_list. Otherwise the first non-zero
                    // side-data rotation is used, so "-90" becomes 270.
                    if ("video" == codecType && videoWidth == 0) {
                        videoWidth = stream.optInt("width", 0)
                        videoHeight = stream.optInt("height", 0)
                        videoCodec = stream.optString("codec_name", "")
                        videoRotation = 0
                        val tags = stream.optJSONObject("tags")
                        if (tags != null) {
                            videoRotation = parseRotation(tags.optString("rotate", ""))
                            if (videoRotation != 0) continue
                        }
                        val sideDataList = stream.optJSONArray("side_data_list")
                        if (sideDataList != null) {
                            for (j in 0 until sideDataList.length()) {
                                val sideData = sideDataList.optJSONObject(j) ?: continue
                                val rotStr = sideData.optString("rotation", "")
                                val rot = parseRotation(rotStr)
                                if (rot != 0) {
                                    videoRotation = rot
                                    break
                                }
                            }
                        }
                    } else if ("audio" == codecType) {
                        hasAudio = true
                    }
                }
                // Duration in seconds becomes whole milliseconds, truncated, so 12.3456 gives
                // 12345. A missing format or duration gives 0.
                val durationMs = json.optJSONObject("format")?.let { format ->
                    (format.optDouble("duration", 0.0) * 1000.0).toLong()
                } ?: 0L

                if (videoWidth <= 0 || videoHeight <= 0) {
                    throw IOException("No valid video stream found in: $path")
                }
                // For 90 or 270 degrees, width and height swap to the displayed size, so a
                // 1920x1080 stream rotated 90 is reported as 1080x1920.
                val (outW, outH) = if (videoRotation == 90 || videoRotation == 270) {
                    Pair(videoHeight, videoWidth)
                } else {
                    Pair(videoWidth, videoHeight)
                }
                MediaClip(path, "video", outW, outH, durationMs, hasAudio, videoCodec, videoRotation)
            } catch (e: Exception) {
                // IOExceptions thrown above pass through unchanged, and other errors are wrapped,
                // so callers only handle IOException.
                if (e is IOException) throw e
                throw IOException("Parse video info failed: " + e.message, e)
            }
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
        fun applyBorderOverlay(view: View, inset: Float, strokeWidth: Float) {
            // The drawable kept in the view tag is reused so that repeated calls don't stack
            // overlays. It is invalidated only when a value changes.
            val existing = view.getTag(R.id.tag_border_drawable)
            if (existing is BorderDrawable) {
                if (existing.inset != inset) {
                    existing.inset = inset
                    existing.invalidateSelf()
                }
                if (existing.strokeWidth != strokeWidth) {
                    existing.strokeWidth = strokeWidth
                    // The stroke width is set both on the drawable and on its border.
                    existing.border.strokeWidth = strokeWidth
                    existing.invalidateSelf()
                }
            } else {
                val drawable = BorderDrawable(view.context, inset, strokeWidth)
                // Before layout the view size may be 0; the layout-change listener added below
                // receives later size changes.
                drawable.setBounds(0, 0, view.width, view.height)
                view.overlay.add(drawable)
                view.setTag(R.id.tag_border_drawable, drawable)
                view.addOnLayoutChangeListener(OverlayBoundsUpdater(drawable, 3))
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
        fun filterPlayable(list: List<MediaItem?>?): ArrayList<MediaItem?>? {
            if (list == null) return null
            val result = ArrayList<MediaItem?>(list.size)
            for (item in list) {
                // Null and non-AVI items are kept. The type and path checks run before
                // shouldHideItem queries the index and stores. A new list is always returned, and
                // null only for null input.
                if (item != null && item.type == 2 && AviCoverLoader.isAviPath(item.path) && shouldHideItem(item)) {
                    continue
                }
                result.add(item)
            }
            return result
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
        fun isVideoFile(s1: String?): Boolean {
            // AVI paths are rejected before the extension check, and the file must exist as a
            // regular file, so this call touches the disk.
            if (s1.isNullOrEmpty() || AviCoverLoader.isAviPath(s1)) return false
            val lower = s1.lowercase(Locale.US)
            return if (lower.endsWith(".mp4") || lower.endsWith(".mov")) File(s1).isFile else false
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
        fun parseRotation(s1: String?): Int {
            if (TextUtils.isEmpty(s1)) return 0
            return try {
                // Values are folded into 0..359 before matching, so "-90" gives 270 and "450"
                // gives 90. Any other angle, such as 45, gives 0, and so does a non-integer string
                // like "90.0".
                var v = s1!!.trim().toInt() % 360
                if (v < 0) v += 360
                if (v == 90 || v == 180 || v == 270) v else 0
            } catch (_: NumberFormatException) { 0 }
        }

        @JvmStatic
        fun isUnsupportedError(s1: String?): Boolean {
            return if (s1.isNullOrEmpty()) false
            else s1.contains("output_size_unavailable") || s1.contains("codec_unavailable")
        }

        @JvmStatic
        fun replaceItem(list: List<MediaItem?>?, selected: MediaItem?, current: MediaItem?): List<MediaItem?>? {
            // The same list instance comes back when nothing would change.
            if (list == null || selected == null || current == null) return list
            if (Objects.equals(selected.path, current.path)) return list

            val result = ArrayList<MediaItem?>(list.size)
            for (item in list) {
                // Every item with the selected path is replaced, not only the first, and null
                // items are kept.
                if (item != null && Objects.equals(item.path, selected.path)) {
                    result.add(current)
                } else {
                    result.add(item)
                }
            }
            return result
        }

        @JvmStatic
        fun enqueueStabilization(item: MediaItem?) {
            if (item != null) {
                val path = item.path
                if (AviCoverLoader.isAviPath(path)) {
                    val manager = StabilizeManager.getInstance()
                    // Paths already processing or pending are not enqueued again, and null or
                    // non-AVI items are ignored.
                    if (!manager.isProcessing(path) && !manager.isPending(path)) {
                        manager.enqueue(path)
                    }
                }
            }
        }

        @JvmStatic
        fun resolveStabilizedItem(original: MediaItem?): MediaItem? {
            if (original == null) return null

            val path: String? = original.path
            val outputPath: String? = MediaIndexer.instance.resolveOutputPath(path)
            // The indexer's output path is preferred. The mapping store is consulted only when
            // that path is not an existing .mp4/.mov file and the enhanced file is ready.
            val resolvedPath = if (isVideoFile(outputPath)) {
                outputPath
            } else {
                val mappingStore = StabilizeManager.getInstance().mappingStore
                if (mappingStore.isEnhancedFileReady(path)) {
                    val mapping = mappingStore.findMapping(path)
                    mapping?.targetPath
                } else null
            }

            if (resolvedPath != null && isVideoFile(resolvedPath)) {
                // An unchanged path returns the original instance as is.
                if (Objects.equals(original.path, resolvedPath)) return original
                return MediaItem(
                    resolvedPath,
                    original.date,
                    original.duration,
                    original.createMills,
                    original.antiShake,
                    original.stabilizing
                ).apply {
                    // The selection state carries over to the new item.
                    isSelected = original.isSelected
                }
            }
            return original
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

        @JvmStatic
        fun shouldHideItem(item: MediaItem?): Boolean {
            if (item == null) return false

            val path: String? = item.path
            var resolvedCachedVideo: String? = MediaIndexer.instance.resolveOutputPath(path)
            if (!isVideoFile(resolvedCachedVideo)) {
                val mappingStore = StabilizeManager.getInstance().mappingStore
                resolvedCachedVideo = if (mappingStore.isEnhancedFileReady(path)) {
                    mappingStore.findMapping(path)?.targetPath
                } else null
            }
            val hasCachedVideo = isVideoFile(resolvedCachedVideo)
            val isUserCannot = DeviceCache.isBkVideoEnhancementEnabled()
            val normalized = !path.isNullOrEmpty() && NormalizeChecker.instance.isNormalized(File(path))

            val aviCoverUnsupported = if (!hasCachedVideo && !path.isNullOrEmpty()) {
                val mapping = StabilizeGalleryMappingStore.getInstance().findMapping(path)
                mapping != null && isUnsupportedError(mapping.lastError)
            } else false

            val type = item.type
            val aviPathNoCover = AviCoverLoader.isAviPath(path) && !hasCachedVideo && !aviCoverUnsupported

            // Because aviPathNoCover is negated and then OR-ed back in, this reduces to
            // aviPathNoCover || (!isUserCannot && normalized). With the return below, a type 2 AVI
            // item without a cached video is hidden unless its gallery mapping records an
            // unsupported error. Even with that error it is still hidden when the enhancement flag
            // is off and the file is normalized.
            val showOriginal = !((isUserCannot || !normalized || aviPathNoCover) && !aviPathNoCover)

            return type == 2 && AviCoverLoader.isAviPath(path) && !hasCachedVideo &&
                    (showOriginal || aviPathNoCover)
        }
    }
}
