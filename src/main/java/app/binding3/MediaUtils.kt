package app.binding3

import app.binding.AiConfigHelper
import app.binding.DeviceCache
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.internal.measurement.c2_2
import com.google.android.gms.internal.measurement.e2_2
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.logging.Level
import java.util.logging.Logger
import media.assets.AssetPathResolver
import media.model.AudioConfig
import media.model.ExportRequest
import media.model.RenderPlan
import media.model.RenderSegment
import media.model.TimelineItem
import app.anim.Composition
import media.runtime.ColorStops
import app.anim.json.JsonTokenReader
import app.anim.json.JsonValueReader
import app.anim.keyframe.Keyframe
import app.anim.parse.KeyframeListParser
import app.anim.parse.TrackParsers
import app.anim.track.KeyframeTrack
import app.anim.track.ScaledKeyframeTrack
import app.anim.util.ScreenScale
import app.compat.ContextDrawables
import androidx.core.content.ContextCompat
import app.errors.ErrorHelper
import app.exif.ExifReader
import app.gradient.GradientValueParser
import app.log.AppLog
import logging.LogHelper
import app.prefs2.PrefsHolder
import app.parse.JsonUtils
import app.res.ResourceCache
import app.res.ThemedResources
import app.serial.ValueWriter
import app.serial.WriterChecks
import app.serial.format.SerialFormat
import app.serial.tree.TreeWriter
import app.text.StringConcat
import app.theme.ThemedContext
import app.util.CastHelper

class MediaUtils(@JvmField val mode: Int) {

    companion object {

        @JvmField
        var application: Application? = null
        @Volatile
        @JvmField
        var useAppCompatDrawable: Boolean = true

        /**
         * Looks up a loader class by name. If the class is missing, the fallback returns null for
         * an empty collection, the single registry when there is one, and otherwise combines them
         * through the static "combine" method.
         */
        @JvmStatic
        fun loadExtensionRegistry(): e2_2? {
            val classLoader = MediaUtils::class.java.classLoader
            val loaderName: String
            if (e2_2::class.java != e2_2::class.java) {
                if (!e2_2::class.java.getPackage().equals(MediaUtils::class.java.getPackage())) {
                    throw IllegalArgumentException(e2_2::class.java.name)
                }
                loaderName = e2_2::class.java.getPackage().name + ".BlazeGenerated" + e2_2::class.java.simpleName + "Loader"
            } else {
                loaderName = "com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader"
            }
            try {
                val loaderClass = Class.forName(loaderName, true, classLoader)
                try {
                    CastHelper.check(loaderClass.getConstructor().newInstance())
                } catch (e: NoSuchMethodException) {
                    throw IllegalStateException(e)
                } catch (e: InstantiationException) {
                    throw IllegalStateException(e)
                } catch (e: IllegalAccessException) {
                    throw IllegalStateException(e)
                } catch (e: InvocationTargetException) {
                    throw IllegalStateException(e)
                }
            } catch (e: ClassNotFoundException) {
                val iterator: Iterator<*>
                try {
                    iterator = Arrays.asList(*arrayOf<MediaUtils>()).iterator()
                } catch (e1: Throwable) {
                    throw ServiceConfigurationError(e1.message, e1)
                }
                val list = ArrayList<Any?>()
                while (iterator.hasNext()) {
                    try {
                        if (iterator.next() != null) {
                            throw ClassCastException()
                        }
                    } catch (e1: ServiceConfigurationError) {
                        Logger.getLogger(c2_2::class.java.name)
                            .logp(Level.SEVERE, "com.google.protobuf.GeneratedExtensionRegistryLoader", "load",
                                "Unable to load " + e2_2::class.java.simpleName, e1)
                        continue
                    }
                    throw NullPointerException()
                }
                if (list.size == 1) {
                    return list[0] as e2_2?
                }
                if (list.size == 0) {
                    return null
                }
                try {
                    val parameterTypes = arrayOf<Class<*>>(Collection::class.java)
                    return e2_2::class.java.getMethod("combine", *parameterTypes).invoke(null, list) as e2_2?
                } catch (e1: NoSuchMethodException) {
                    throw IllegalStateException(e1)
                } catch (e1: IllegalAccessException) {
                    throw IllegalStateException(e1)
                } catch (e1: InvocationTargetException) {
                    throw IllegalStateException(e1)
                }
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun isSymbolType(value: Int): Boolean {
            val t = Character.getType(value)
            return t == Character.OTHER_SYMBOL.toInt() || t == Character.MODIFIER_SYMBOL.toInt() ||
                   t == Character.PRIVATE_USE.toInt()
        }

        @JvmStatic
        fun isHan(value: Int): Boolean {
            // The -1 sentinel must be checked first, because Character.UnicodeScript.of throws for
            // an invalid code point.
            return value != -1 &&
                Character.UnicodeScript.of(value) == Character.UnicodeScript.HAN
        }

        @JvmStatic
        fun isIgnorableChar(value: Int): Boolean {
            val sub = Character.getType(value)
            // U+FE00..U+FE0F and U+E0100..U+E01EF are the Unicode variation selector blocks.
            return Character.isISOControl(value) ||
                sub == Character.FORMAT.toInt() ||
                (value >= 0xFE00 && value <= 0xFE0F) ||
                (value >= 0xE0100 && value <= 0xE01EF)
        }

        @JvmStatic
        fun isSingleByteChar(byteValue: Byte): Boolean {
            // Signed bytes -128..-65 are 0x80..0xBF, the UTF-8 continuation bytes. Every other
            // byte value returns true.
            return byteValue > -65
        }

        @JvmStatic
        fun isPunctuation(c: Int): Boolean {
            val input = Character.getType(c)
            // Math and currency symbols count as punctuation here. isSymbolType does not cover
            // them.
            return input == Character.CONNECTOR_PUNCTUATION.toInt() ||
                input == Character.DASH_PUNCTUATION.toInt() ||
                input == Character.START_PUNCTUATION.toInt() ||
                input == Character.END_PUNCTUATION.toInt() ||
                input == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                input == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
                input == Character.OTHER_PUNCTUATION.toInt() ||
                input == Character.MATH_SYMBOL.toInt() ||
                input == Character.CURRENCY_SYMBOL.toInt()
        }

        /**
         * NFKC-normalizes the text and removes ignorable and symbol code points. Punctuation is
         * removed when both of its nearest meaningful neighbours are Han or absent. Whitespace
         * runs are collapsed to a single space, and that space is removed between two Han
         * characters. Leading and trailing whitespace is always removed. For example, "你好， 世界!"
         * becomes "你好世界", while "a, b" is kept as is. Null or empty input returns "".
         */
        @JvmStatic
        fun normalizeText(text: String?): String {
            if (text.isNullOrEmpty()) return ""
            val cps = Normalizer.normalize(text, Normalizer.Form.NFKC)
                .codePoints()
                .toArray()
            val out = StringBuilder(cps.size)
            for (i in cps.indices) {
                val cp = cps[i]
                if (!isIgnorableChar(cp) && !isSymbolType(cp)) {
                    if (isPunctuation(cp)) {
                        // Nearest meaningful code points on each side, -1 when there is none
                        var prev = -1
                        var back = i - 1
                        while (back >= 0) {
                            val candidate = cps[back]
                            if (!isIgnorableChar(candidate) &&
                                !Character.isWhitespace(candidate) &&
                                !isPunctuation(candidate) &&
                                !isSymbolType(candidate)
                            ) {
                                prev = candidate
                                break
                            }
                            back--
                        }
                        var next = -1
                        var ahead = i + 1
                        while (ahead < cps.size) {
                            val candidate = cps[ahead]
                            if (!isIgnorableChar(candidate) &&
                                !Character.isWhitespace(candidate) &&
                                !isPunctuation(candidate) &&
                                !isSymbolType(candidate)
                            ) {
                                next = candidate
                                break
                            }
                            ahead++
                        }
                        // Punctuation next to a non-Han letter on either side is kept. For
                        // example, "中,a" keeps the comma.
                        val isHanBetween = prev == -1 && next == -1 ||
                            isHan(prev) && (isHan(next) || next == -1) ||
                            (prev == -1 || isHan(prev)) && isHan(next)
                        if (isHanBetween) continue
                    }
                    out.appendCodePoint(cp)
                }
            }
            val normalized = out.toString()
            val sb2 = StringBuilder(normalized.length)
            var needSpace = false
            var idx = 0
            while (idx < normalized.length) {
                val cp = normalized.codePointAt(idx)
                idx += Character.charCount(cp)
                if (Character.isWhitespace(cp)) {
                    // Whitespace before any output is never emitted. A pending space is only
                    // written when a later non-space arrives, which is why trailing whitespace
                    // disappears.
                    needSpace = sb2.isNotEmpty()
                } else {
                    if (needSpace) {
                        if (!isHan(sb2.codePointBefore(sb2.length)) || !isHan(cp)) {
                            sb2.append(' ')
                        }
                        needSpace = false
                    }
                    sb2.appendCodePoint(cp)
                }
            }
            return sb2.toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun compileRenderPlan(context: Context, request: ExportRequest, bgmVolume: Float?): RenderPlan {
            val template = request.template
            val segments = ArrayList<RenderSegment>()
            val width = request.width
            val height = request.height
            // Each item becomes one segment, with start and duration converted from milliseconds
            // to seconds. For example, 2500 becomes 2.5.
            for (element in request.items) {
                var filter = "setsar=1"
                val item = element as TimelineItem
                val clip = item.clip
                val path = clip.path
                val type = clip.type
                val isImage = "image" == type
                // A clip already matching the output can be used without re-encoding
                val canCopy = !isImage && "video" == type && "h264".equals(clip.codec, ignoreCase = true) &&
                    clip.rotation == 0 && clip.width == width && clip.height == height
                // "cover" scales up to fill the output and crops the overflow. Any other fit mode
                // scales down and pads with centred black bars.
                if (!canCopy) {
                    if ("cover" == item.fitMode) {
                        filter = StringConcat.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=increase,crop=")
                            .append(width).append(":").append(height).append(",setsar=1").toString()
                    } else {
                        filter = StringConcat.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=decrease,pad=")
                            .append(width).append(":").append(height).append(":(ow-iw)/2:(oh-ih)/2:color=black,setsar=1").toString()
                    }
                }
                val start = item.startMs / 1000.0f
                // An image always gets a 1-second duration, whatever its durationMs.
                val duration = if (isImage) 1.0f else item.durationMs / 1000.0f
                segments.add(RenderSegment(path, filter, start, duration, isImage, canCopy))
            }
            // A square output, where width equals height, uses the landscape background.
            val background = AssetPathResolver.resolve(if (width >= height) template.landscapeBackground else template.portraitBackground)
            var audio = template.audio
            val bgmPath: String?
            if (audio != null && audio.assetPath.isNotEmpty()) {
                val bgmAsset = audio.assetPath
                var resolved: String?
                try {
                    resolved = AssetPathResolver.resolve(bgmAsset)
                    AppLog.logDebug("RenderPlanCompiler", "Resolved BGM path: $bgmAsset -> $resolved")
                } catch (e: Exception) {
                    // A failed BGM lookup is logged, and the plan is still built with a null
                    // bgmPath.
                    LogHelper.logError(e, StringBuilder("Resolve BGM failed for: ").append(bgmAsset).append(", error: "), "RenderPlanCompiler")
                    resolved = null
                }
                bgmPath = resolved
            } else {
                LogHelper.appendAndLog(StringBuilder("No audio config or no BGM asset for template: "), template.id, "RenderPlanCompiler")
                bgmPath = null
            }
            // The volume override replaces only the volume. It applies whenever an audio config
            // exists, even if bgmPath resolved to null.
            if (bgmVolume != null && audio != null) {
                val volume: Float = bgmVolume
                audio = AudioConfig(audio.assetPath, volume, audio.fadeDuration, audio.trimStartMs, audio.trimEndMs)
            }
            val builder = StringBuilder()
            val preview = request.preview
            // In preview the chain also letterboxes to width×height. Otherwise it only resets the
            // sample aspect ratio.
            if (preview) {
                builder.append(
                    StringConcat.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=decrease,pad=")
                        .append(width).append(":").append(height).append(":(ow-iw)/2:(oh-ih)/2:color=black,setsar=1").toString()
                )
            } else {
                builder.append("setsar=1")
            }
            val emptySuffix = ""
            val videoFilter = request.filter
            val extraFilter: String? = if (videoFilter == null) "" else videoFilter.expression
            // A non-empty user filter is appended after a comma, so it runs after the base chain.
            if (!TextUtils.isEmpty(extraFilter)) {
                builder.append(",")
                builder.append(extraFilter)
            }
            val filterChain = builder.toString()
            template.layers.isEmpty()
            val prefix = if (preview) "preview" else "vlog-"
            // Falls back to internal storage when external storage is unavailable.
            val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            val outputDir = if (externalFilesDir == null) {
                File(context.filesDir, "video_builder")
            } else {
                File(externalFilesDir, "video_builder")
            }
            if (!outputDir.exists() && !outputDir.mkdirs()) {
                throw IOException("Cannot create output directory")
            }
            val locale = Locale.US
            // The timestamp is precise to the millisecond. Locale.US keeps its digits ASCII.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", locale).format(Date())
            // This gives "preview_<timestamp>.mp4" or "vlog-<timestamp>.mp4". "vlog-" already ends
            // in a separator, so no underscore is added.
            val fileName = prefix + (if (!prefix.endsWith("-")) "_" else emptySuffix) + timestamp + ".mp4"
            val outputPath = File(outputDir, fileName).absolutePath
            val encodeConfig = template.encodeConfig
            return RenderPlan(segments, filterChain, background, bgmPath, audio, outputPath, preview, width, height, null, encodeConfig)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun compileRenderPlanTagged(context: Context, request: ExportRequest, tag: String?, bgmVolume: Float?): RenderPlan {
            // The plan is rebuilt only to attach tag. compileRenderPlan always leaves it null.
            val plan = compileRenderPlan(context, request, bgmVolume)
            return RenderPlan(
                plan.segments, plan.filterChain, plan.background, plan.bgmPath, plan.audio,
                plan.outputPath, plan.preview, plan.width, plan.height, tag, plan.encodeConfig,
            )
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concatBytes(vararg chunks: ByteArray): ByteArray {
            var totalLength = 0
            for (arr in chunks) {
                // The limit is tested before adding, so the sum can never overflow Int. For
                // example, sizes Int.MAX_VALUE and 1 throw here.
                if (totalLength > Int.MAX_VALUE - arr.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                totalLength += arr.size
            }
            val result = ByteArray(totalLength)
            var offset = 0
            for (arr in chunks) {
                System.arraycopy(arr, 0, result, offset, arr.size)
                offset += arr.size
            }
            return result
        }

        @JvmStatic
        fun classifyScaling(widthDp: Int, heightDp: Int, sourceWidth: Int, sourceHeight: Int, includeFontPadding: Boolean, shadowRadius: Boolean, shadowDx: Boolean): Int {
            if (includeFontPadding) {
                return 1
            }
            if (shadowRadius && shadowDx && widthDp > 0 && heightDp > 0 && widthDp == heightDp) {
                if (sourceWidth > 0 && sourceHeight > 0 && sourceWidth != sourceHeight) {
                    return 3
                }
                return 2
            }
            return 4
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decodeSampledBitmap(encodedLength: Int, maxWidth: Int, encodedBytes: ByteArray): Bitmap {
            var options: BitmapFactory.Options? = null
            // A maxWidth of -1 turns off sampling and decodes at full size.
            if (maxWidth != -1) {
                options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(encodedBytes, 0, encodedLength, options)
                var currentMax = Math.max(options.outWidth, options.outHeight)
                options.inJustDecodeBounds = false
                options.inSampleSize = 1
                // Halves the longer side until it fits. For example, a side of 4000 with a limit
                // of 1000 gives inSampleSize 4. Undecodable bounds leave outWidth at -1, so the
                // loop is skipped.
                while (currentMax > maxWidth) {
                    options.inSampleSize *= 2
                    currentMax /= 2
                }
            }
            var bmp = BitmapFactory.decodeByteArray(encodedBytes, 0, encodedLength, options)
            options?.inSampleSize = 1
            if (bmp == null) {
                throw ErrorHelper.withMessage(IllegalStateException(), "Could not decode image data")
            }
            val exif = ByteArrayInputStream(encodedBytes).use { stream -> ExifReader(stream) }
            // EXIF orientation codes mapped to a clockwise rotation
            val degrees = when (exif.readOrientation()) {
                3, 4 -> 180
                5, 8 -> 270
                6, 7 -> 90
                else -> 0
            }
            if (degrees != 0) {
                val matrix = Matrix()
                matrix.postRotate(degrees.toFloat())
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
            }
            return bmp
        }

        @JvmStatic
        fun clipRange(start: Float, range: Float, min: Float, max: Float, interval: FloatArray): Boolean {
            // A range near zero only tests start and leaves interval untouched.
            if (Math.abs(range) < 1.0e-4f) {
                return start >= min && start <= max
            }
            val t1 = (min - start) / range
            val t2 = (max - start) / range
            var near = t1
            var far = t2
            // A negative range reverses t1 and t2. For example, start 10, range -10, bounds 2..5
            // gives t1 0.8 and t2 0.5, which are swapped here.
            if (near > far) {
                val tmp = near
                near = far
                far = tmp
            }
            interval[0] = Math.max(interval[0], near)
            interval[1] = Math.min(interval[1], far)
            return interval[0] <= interval[1]
        }

        @JvmStatic
        fun findViewByIdRecursive(view: View?, resId: Int): View? {
            // The view itself is never matched. Only its children and their subtrees are searched,
            // and the first hit in child order is returned.
            if (view is ViewGroup) {
                val children = view.childCount
                for (i in 0 until children) {
                    val found = view.getChildAt(i).findViewById<View>(resId)
                    if (found != null) return found
                }
            }
            return null
        }

        @JvmStatic
        fun ValueWriter.writeValue(format: SerialFormat, value: String) {
            format.context()
            val treeWriter = this as TreeWriter
            WriterChecks.verify(value, null)
            throw NullPointerException()
        }

        @JvmStatic
        fun getDrawableCompat(resources: Context, activity: Context, resId: Int, theme: Resources.Theme?): Drawable? {
            try {
                if (useAppCompatDrawable) {
                    val themedActivity: Context = if (theme != null) {
                        val wrapper = ThemedContext(activity)
                        wrapper.overrideTheme = theme
                        wrapper
                    } else {
                        activity
                    }
                    return ContextCompat.getDrawable(themedActivity, resId)
                }
            } catch (exception: NoClassDefFoundError) {
                // Once the class is missing, the flag stays off for every later call, and this one
                // falls through to the theme path.
                useAppCompatDrawable = false
            } catch (exception: IllegalStateException) {
                // Rethrown when both contexts belong to the same package. Otherwise the drawable
                // is loaded directly from activity.
                return if (resources.packageName == activity.packageName) {
                    throw exception
                } else {
                    ContextDrawables.getDrawable(activity, resId)
                }
            } catch (exception: Resources.NotFoundException) {
            }
            val appliedTheme = theme ?: activity.theme
            val activityResources = activity.resources
            val typedValues = ResourceCache.TYPED_VALUES
            return ThemedResources.getDrawable(activityResources, resId, appliedTheme)
        }

        @JvmStatic
        fun hasDeviceAddressChanged(): Boolean {
            val currentAddress = DeviceCache.getPref("device_address")
            val storedAddress = (PrefsHolder.prefs.preferences as SharedPreferences).getString("prompter_last_synced_device_address", "")
            // Returns false when either address is empty. It returns true only when both are
            // present and they differ.
            return !TextUtils.isEmpty(currentAddress) &&
                !TextUtils.isEmpty(storedAddress) &&
                !TextUtils.equals(currentAddress, storedAddress)
        }

        @JvmStatic
        fun createPrimaryTrack(centerId: JsonTokenReader, upId: Composition): KeyframeTrack {
            val centerMap = KeyframeListParser.parse(centerId, upId, 1.0f, TrackParsers.PRIMARY, false)
            return KeyframeTrack(centerMap, 0)
        }

        @JvmStatic
        fun createSecondaryTrack(centerId: JsonValueReader, upId: Composition, includeLow: Boolean): ScaledKeyframeTrack {
            // Values are scaled by screen density only when includeLow is set.
            val multiplier = if (includeLow) ScreenScale.density() else 1.0f
            val center = KeyframeListParser.parse(centerId, upId, multiplier, TrackParsers.SECONDARY, false)
            return ScaledKeyframeTrack(center, 5)
        }

        @JvmStatic
        fun mergeCurveTracks(
            baseCurves: JsonTokenReader,
            overrideCurves: Composition,
            trackIndex: Int,
        ): KeyframeTrack {
            val lineGradient = GradientValueParser(7)
            lineGradient.stopCount = trackIndex
            val curves = KeyframeListParser.parse(baseCurves, overrideCurves, 1.0f, lineGradient, false)
            for (i in curves.indices) {
                var point = curves[i] as Keyframe
                val first = point.startValue as ColorStops?
                val second = point.endValue as ColorStops?
                if (first != null && second != null) {
                    val firstKnots = first.positions
                    val secondKnots = second.positions
                    // Resample both ends onto the union of their stop positions
                    if (firstKnots.size != secondKnots.size) {
                        val tmp = FloatArray(firstKnots.size + secondKnots.size)
                        System.arraycopy(firstKnots, 0, tmp, 0, firstKnots.size)
                        System.arraycopy(secondKnots, 0, tmp, firstKnots.size, secondKnots.size)
                        Arrays.sort(tmp)
                        var count = 0
                        // NaN never equals anything, so the first sorted value is always kept.
                        // In-place compaction is fine because count never passes the read index.
                        var lastValue = Float.NaN
                        for (value in tmp) {
                            if (value != lastValue) {
                                tmp[count++] = value
                                lastValue = value
                            }
                        }
                        val merged = Arrays.copyOfRange(tmp, 0, count)
                        val mergedFirst = first.resample(merged)
                        val mergedSecond = second.resample(merged)
                        point = Keyframe(mergedFirst, mergedSecond)
                    }
                }
                curves[i] = point
            }
            return KeyframeTrack(curves, 1)
        }

        @JvmStatic
        fun createTertiaryTrack(subtitles: JsonValueReader, keyframes: Composition): KeyframeTrack {
            val stickers = KeyframeListParser.parse(subtitles, keyframes, 1.0f, TrackParsers.TERTIARY, false)
            return KeyframeTrack(stickers, 2)
        }

        @JvmStatic
        fun createQuaternaryTrack(filters: JsonTokenReader, keyframes: Composition): KeyframeTrack {
            val transitions = KeyframeListParser.parse(filters, keyframes, ScreenScale.density(), TrackParsers.QUATERNARY, true)
            return KeyframeTrack(transitions, 3)
        }

        @JvmStatic
        fun getCosplayInfo(): CosplayItemBean? {
            val json = (PrefsHolder.prefs.preferences as SharedPreferences).getString("ai_cosplay_info", "")
            AppLog.logInfoDefault("queryCosplayFromSp, json = $json")
            // A missing or empty stored value returns null without parsing.
            if (TextUtils.isEmpty(json)) {
                return null
            }
            return JsonUtils.fromJson(CosplayItemBean::class.java, json) as CosplayItemBean?
        }

        @JvmStatic
        fun saveCosplayInfo(info: CosplayItemBean) {
            val insId = info.insId
            // The id is saved separately, before the full JSON is written.
            AiConfigHelper.saveInsId(insId)
            PrefsHolder.prefs.putString("ai_cosplay_info", JsonUtils.toJson(info))
        }

        @JvmStatic
        fun xorBuffers(_this: ByteBuffer, x: ByteBuffer, y: ByteBuffer, size: Int) {
            // All lengths are checked before any write, so a rejected call leaves every buffer
            // untouched. On success, each buffer's position advances by size.
            if (size < 0 || x.remaining() < size || y.remaining() < size || _this.remaining() < size) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor "
                + "result in out-of-bond accesses.")
            }
            var i = 0
            while (i < size) {
                _this.put((x.get().toInt() xor y.get().toInt()).toByte())
                i++
            }
        }

        @JvmStatic
        fun xorRange(x: ByteArray, offsetX: Int, offsetY: Int, y: ByteArray, len: Int): ByteArray {
            // Written as subtraction so that offset + len cannot overflow. For example, an offsetX
            // of Int.MAX_VALUE with len 1 is rejected.
            if (len < 0 || x.size - len < offsetX || y.size - len < offsetY) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor "
                + "result in out-of-bond accesses.")
            }
            val out = ByteArray(len)
            for (i in 0 until len) {
                out[i] = (x[offsetX + i].toInt() xor y[offsetY + i].toInt()).toByte()
            }
            return out
        }

        @JvmStatic
        fun xorByteArrays(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xorRange(x, 0, 0, y, x.size)
        }
    }
}
