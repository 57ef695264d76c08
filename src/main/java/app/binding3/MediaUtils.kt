/*
 * Static helpers in a companion object for Java callers: Unicode text normalisation built on a set
 * of code-point classifiers, byte concatenation and XOR over arrays and buffers, bitmap decoding
 * with downsampling and EXIF rotation, a one-axis clipping step, child-view lookup, and reads and
 * writes of a few preference entries. normalizeText is the only function that chains several
 * others, calling the classifiers across two passes, and xorByteArrays delegates to xorRange.
 * getCosplayInfo reads back the JSON that saveCosplayInfo writes under the same PrefsHolder key.
 */
package app.binding3

import app.binding.AiConfigHelper
import app.binding.DeviceCache
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.text.Normalizer
import app.log.AppLog
import app.prefs2.PrefsHolder
import json.JsonUtils

class MediaUtils(@JvmField val mode: Int) {

    companion object {

        /**
         * Mutable process-wide slot, null until something assigns it.
         */
        @JvmField
        var application: Application? = null

        /**
         * True for the general categories So, Sk and Co; normalizeText drops such code points
         * outright, so most emoji (category So) disappear.
         */
        @JvmStatic
        fun isSymbolType(value: Int): Boolean {
            val t = Character.getType(value)
            return t == Character.OTHER_SYMBOL.toInt() || t == Character.MODIFIER_SYMBOL.toInt() ||
                   t == Character.PRIVATE_USE.toInt()
        }

        /**
         * -1 is the "no neighbour" sentinel used by normalizeText; it is tested first because
         * UnicodeScript.of throws on values that are not valid code points.
         */
        @JvmStatic
        fun isHan(value: Int): Boolean {
            return value != -1 &&
                Character.UnicodeScript.of(value) == Character.UnicodeScript.HAN
        }

        /**
         * Control characters, format characters (Cf, e.g. zero-width joiner) and the
         * variation-selector blocks U+FE00–FE0F and U+E0100–E01EF count as invisible here.
         */
        @JvmStatic
        fun isIgnorableChar(value: Int): Boolean {
            val sub = Character.getType(value)
            return Character.isISOControl(value) ||
                sub == Character.FORMAT.toInt() ||
                (value >= 0xFE00 && value <= 0xFE0F) ||
                (value >= 0xE0100 && value <= 0xE01EF)
        }

        /**
         * Signed comparison: bytes 0x80–0xBF are -128..-65 and give false, so true means the byte
         * is ASCII or a UTF-8 lead byte rather than a continuation byte.
         */
        @JvmStatic
        fun isSingleByteChar(byteValue: Byte): Boolean {
            return byteValue > -65
        }

        /**
         * Beyond the seven punctuation categories, math (Sm) and currency (Sc) symbols also count,
         * so '+' and '$' are handled like punctuation.
         */
        @JvmStatic
        fun isPunctuation(c: Int): Boolean {
            val input = Character.getType(c)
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
         * Produces a comparison form in two passes: the first drops invisible and symbol code
         * points plus punctuation that is not next to a non-Han letter, and the second collapses
         * whitespace runs into single spaces. For example, "你好， 世界" loses its comma and its space
         * and becomes "你好世界", while "Hi,  there" becomes "Hi, there".
         */
        @JvmStatic
        fun normalizeText(text: String?): String {
            if (text.isNullOrEmpty()) return ""
            // NFKC folds compatibility forms first, so a full-width comma becomes ',' and
            // full-width letters become ASCII before classification; working on code points keeps
            // surrogate pairs whole.
            val cps = Normalizer.normalize(text, Normalizer.Form.NFKC)
                .codePoints()
                .toArray()
            val out = StringBuilder(cps.size)
            for (i in cps.indices) {
                val cp = cps[i]
                if (!isIgnorableChar(cp) && !isSymbolType(cp)) {
                    // A punctuation mark looks past whitespace, other punctuation, symbols and
                    // invisible characters to find its nearest real neighbours.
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
                        // The mark is dropped when it has no real neighbour, or when one side is
                        // Han and the other is Han or nothing. In "a,中" prev 'a' fails every
                        // clause, so the comma is kept; the same holds for "中,a".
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
                    // A whitespace run only records a pending space, and only once something has
                    // been emitted, so leading whitespace vanishes; trailing whitespace vanishes
                    // too because the pending space is flushed only before a later visible code
                    // point.
                    needSpace = sb2.isNotEmpty()
                } else {
                    if (needSpace) {
                        // No space goes between two Han code points: "中 文" becomes "中文", while "ab
                        // cd" becomes "ab cd".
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

        /**
         * Lengths are summed first, and the check is written as a subtraction so the running total
         * never overflows; exceeding Int.MAX_VALUE throws before any allocation. With no chunks
         * the result is an empty array.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concatBytes(vararg chunks: ByteArray): ByteArray {
            var totalLength = 0
            for (arr in chunks) {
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

        /**
         * Returns 1 whenever includeFontPadding is set. It returns 2 or 3 only when both flags are
         * set and the target is a positive square: 3 if the source is also positive and
         * non-square, otherwise 2. Every other case gives 4. E.g.
         * (100,100,200,150,false,true,true) gives 3, and (100,100,0,0,false,true,true) gives 2.
         */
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

        /**
         * With maxWidth -1, options stay null and the image decodes at full size. Otherwise the
         * limit applies to the longer side, and inSampleSize doubles until it fits: for 4000x3000
         * with limit 1000, 4000→2000→1000 gives inSampleSize 4. A null decode throws
         * IllegalStateException, and EXIF read failures surface as IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun decodeSampledBitmap(encodedLength: Int, maxWidth: Int, encodedBytes: ByteArray): Bitmap {
            var options: BitmapFactory.Options? = null
            if (maxWidth != -1) {
                options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // A bounds-only decode yields no bitmap but fills outWidth and outHeight.
                BitmapFactory.decodeByteArray(encodedBytes, 0, encodedLength, options)
                var currentMax = Math.max(options.outWidth, options.outHeight)
                options.inJustDecodeBounds = false
                options.inSampleSize = 1
                while (currentMax > maxWidth) {
                    options.inSampleSize *= 2
                    currentMax /= 2
                }
            }
            var bmp = BitmapFactory.decodeByteArray(encodedBytes, 0, encodedLength, options)
            options?.inSampleSize = 1
            if (bmp == null) {
                throw IllegalStateException("Could not decode image data")
            }
            val exif = ByteArrayInputStream(encodedBytes).use { stream -> ExifInterface(stream) }
            // EXIF orientation codes mapped to a clockwise rotation
            val degrees = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                // Only the rotation part is applied: each mirrored code shares the angle of its
                // rotated counterpart, and code 2 falls through to 0.
                3, 4 -> 180
                5, 8 -> 270
                6, 7 -> 90
                else -> 0
            }
            if (degrees != 0) {
                val matrix = Matrix()
                matrix.postRotate(degrees.toFloat())
                // For 90 or 270 degrees the matrix swaps the output's width and height; filtering
                // is off because right-angle rotation needs no interpolation.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
            }
            return bmp
        }

        /**
         * One slab step of parametric line clipping: interval holds the entry and exit parameters
         * and is narrowed in place. Calling it once per axis on the same array therefore
         * intersects the slabs. For example, start 0, range 10, min 2, max 5 and interval [0,1]
         * gives [0.2,0.5] and true.
         */
        @JvmStatic
        fun clipRange(start: Float, range: Float, min: Float, max: Float, interval: FloatArray): Boolean {
            // A near-zero range means the segment is parallel to this slab, so it is either wholly
            // inside or wholly outside, and the interval is left untouched.
            if (Math.abs(range) < 1.0e-4f) {
                return start >= min && start <= max
            }
            val t1 = (min - start) / range
            val t2 = (max - start) / range
            var near = t1
            var far = t2
            // A negative range makes t1 exceed t2, so the swap keeps near as the entry parameter.
            if (near > far) {
                val tmp = near
                near = far
                far = tmp
            }
            interval[0] = Math.max(interval[0], near)
            interval[1] = Math.min(interval[1], far)
            return interval[0] <= interval[1]
        }

        /**
         * Searches only the subtrees of direct children, in child order, through each child's
         * findViewById, and returns the first hit. The passed view itself is never matched, and a
         * null or non-ViewGroup view yields null.
         */
        @JvmStatic
        fun findViewByIdRecursive(view: View?, resId: Int): View? {
            if (view is ViewGroup) {
                val children = view.childCount
                for (i in 0 until children) {
                    val found = view.getChildAt(i).findViewById<View>(resId)
                    if (found != null) return found
                }
            }
            return null
        }

        /**
         * Reports a change only when both the address under device_address and the last-synced
         * address are non-empty and differ; if either is missing, the result is false.
         */
        @JvmStatic
        fun hasDeviceAddressChanged(): Boolean {
            val currentAddress = DeviceCache.getPref("device_address")
            val storedAddress = (PrefsHolder.prefs.preferences as SharedPreferences).getString("prompter_last_synced_device_address", "")
            return !TextUtils.isEmpty(currentAddress) &&
                !TextUtils.isEmpty(storedAddress) &&
                !TextUtils.equals(currentAddress, storedAddress)
        }

        @JvmStatic
        fun getCosplayInfo(): CosplayItemBean? {
            // The raw JSON is logged before the emptiness check, so an absent entry also shows up
            // in the log.
            val json = (PrefsHolder.prefs.preferences as SharedPreferences).getString("ai_cosplay_info", "")
            AppLog.logInfoDefault("queryCosplayFromSp, json = $json")
            if (TextUtils.isEmpty(json)) {
                return null
            }
            return JsonUtils.fromJson(CosplayItemBean::class.java, json) as CosplayItemBean?
        }

        @JvmStatic
        fun saveCosplayInfo(info: CosplayItemBean) {
            // The code is handed to AiConfigHelper before the whole bean is stored as JSON under
            // the key that getCosplayInfo reads.
            val insId = info.code
            AiConfigHelper.setCosplayCode(insId)
            PrefsHolder.prefs.putString("ai_cosplay_info", JsonUtils.toJson(info))
        }

        /**
         * All three buffers use relative get and put, so each position advances by size. Remaining
         * space is checked first, so an invalid size throws before anything is written, and size 0
         * changes nothing.
         */
        @JvmStatic
        fun xorBuffers(_this: ByteBuffer, x: ByteBuffer, y: ByteBuffer, size: Int) {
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
            // The checks subtract len from each array size, so offset plus len is never computed
            // and cannot overflow.
            if (len < 0 || x.size - len < offsetX || y.size - len < offsetY) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor "
                + "result in out-of-bond accesses.")
            }
            // The result is a fresh array where out[i] = x[offsetX+i] xor y[offsetY+i]; for
            // example, 0x0F xor 0xF0 gives 0xFF.
            val out = ByteArray(len)
            for (i in 0 until len) {
                out[i] = (x[offsetX + i].toInt() xor y[offsetY + i].toInt()).toByte()
            }
            return out
        }

        /**
         * Requires equal lengths and XORs from offset 0 over the full length, so two empty arrays
         * give an empty result.
         */
        @JvmStatic
        fun xorByteArrays(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xorRange(x, 0, 0, y, x.size)
        }
    }
}
