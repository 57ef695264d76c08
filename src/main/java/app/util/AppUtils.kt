/*
 * Gathers shared static helpers in one companion object. Color filters are built by
 * getFilterColorMatrix chaining its own matrices from createContrastMatrix and createScaleMatrix
 * with postConcat, so each later matrix acts on the result of the earlier ones. getModeWithFlags
 * defers to getRunningMode, which reads flags from a RunningStatus, consults global remote and
 * download session state, and uses matchesFlagCount to test whether one activity runs alone. The
 * interpolator and runningTask are process-wide mutable state: the interpolator is built lazily
 * and cached, and the flag is raised only while runWithFlagSet runs its task.
 */
package app.util

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import app.avi.util.CommonHelpers
import app.imaging.OpenCVImageInterpolator
import com.dravelio.glasses.conn.protos.RunningStatus
import com.dravelio.glasses.home.media.videobuilder.TripleKey
import com.google.gson.Gson
import enums.ActionKind
import media.download.DownloadHolder
import media.download.MediaDownloadSession
import json.JsonUtils
import remote.RemoteAccessibilitySession
import java.io.File
import java.lang.reflect.Field

abstract class AppUtils {

    companion object {
        /**
         * Requires strict order minZoom < midZoom < maxZoom; equal values also throw, and the
         * min/mid pair is checked first, so with 2, 2, 1 only the first message is reported.
         */
        fun checkZoomLevels(
            minZoom: Float,
            midZoom: Float,
            maxZoom: Float
        ) {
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

        /**
         * Volatile so the double-checked read in getInterpolatorInstance sees a fully published
         * instance from another thread.
         */
        @Volatile
        var interpolator: OpenCVImageInterpolator? = null

        var alphaApiAvailable = true

        var viewFlagsField: Field? = null
        var viewFlagsFetched = false

        /**
         * A missing LOCATION_MODE setting counts as disabled; any mode other than off counts as
         * enabled.
         */
        @JvmStatic
        fun isLocationEnabled(context: Context): Boolean {
            val locationMode: Int
            try {
                locationMode =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        }

        /**
         * 获取插值器实例
         */
        @JvmStatic
        fun getInterpolatorInstance(): OpenCVImageInterpolator? {
            // The unlocked check skips the lock once an instance exists; the second check inside
            // the lock stops two racing threads from each building one.
            if (interpolator == null) {
                synchronized(AppUtils::class.java) {
                    if (interpolator == null) {
                        // If creation returns null, the field stays null and the next call tries
                        // again.
                        interpolator = createInterpolator()
                    }
                }
            }
            return interpolator
        }

        /**
         * Because && binds tighter than ||, initialize() is called only when JsonUtils is not
         * already both loaded and initialized. A failed initialize or a throwing constructor
         * yields null after logging, never an exception.
         */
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


        /** The bytes of a hex string, two digits a byte; an odd last digit is dropped. */
        fun decode(hex: String): ByteArray {
            val bytes = ByteArray(hex.length / 2)
            for (i in bytes.indices) {
                // Each pair becomes high nibble shifted left four plus low nibble, e.g. "1f" gives
                // 1 shl 4 + 15 = 31; a three-character input yields one byte.
                bytes[i] = ((Character.digit(hex[2 * i], 16) shl 4) + Character.digit(hex[2 * i + 1], 16)).toByte()
            }
            return bytes
        }

        fun isBlank(text: String?): Boolean {
            // True for null, empty, or whitespace-only text.
            return text == null || text.isBlank()
        }

        @JvmStatic
        fun isInformationalStatus(code: Int): Boolean {
            // Accepts 100 through 199 inclusive; isSuccessStatus below likewise accepts 200
            // through 299.
            return code >= 100 && code < 200
        }

        @JvmStatic
        fun isSuccessStatus(code: Int): Boolean {
            return code >= 200 && code < 300
        }

        fun moveFile(src: File, dst: File) {
            // A missing source is a silent no-op rather than an error.
            if (!src.exists()) return

            // 确保目标目录存在
            dst.parentFile?.let {
                // Parent directories are created first because renameTo fails when the target's
                // directory does not exist.
                if (!it.exists()) {
                    it.mkdirs()
                }
            }

            // 原子移动实现
            val moved = src.renameTo(dst)

            // A failed rename is only logged; nothing is thrown and no copy is attempted, so
            // callers cannot tell from this method whether the move happened.
            if (!moved) {
                CommonHelpers.logError("Atomic move failed: $src -> $dst")
            }
        }

        @JvmStatic
        fun runWithFlagSet(runnable: Runnable) {
            // The finally block lowers runningTask even if the runnable throws, so the flag is
            // cleared once the call ends.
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
        @JvmStatic
        fun deleteRecursively(dir: File?) {
            // Only the directory's contents are removed; the directory passed in is kept. A plain
            // file, or a directory that cannot be listed, leaves listFiles null and nothing is
            // deleted.
            if (dir == null || !dir.exists()) return

            dir.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    // 递归删除子目录
                    deleteRecursively(file)
                    // 删除空目录本身
                    try {
                        // Children are deleted first so the directory is empty when its own delete
                        // runs; a failed delete returns false and is not reported.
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
            // Same instance means equal without scanning; different lengths fall through to false.
            if (a === b) {
                return true
            } else if (length == b.length) {
                i = 0
                while (i < length) {
                    val a_i: Char = a[i]
                    val b_i: Char = b[i]
                    if (a_i != b_i) {
                        val codeA = ((a_i.code or 0x20) - 97).toChar()
                        val codeB = ((b_i.code or 0x20) - 97).toChar()
                        // Break on a non-letter mismatch or on different letters; 'A' against 'a'
                        // both give 0 and continue.
                        if (codeA >= '\u001a' || codeA != codeB) {
                            break
                        }
                    }
                    i += 1
                }
                // The loop finishes with i equal to length only if no pair broke out.
                return i == length
            }
            return false
        }

        fun toUpperAscii(s: String): String {
            val length: Int = s.length
            for (i in 0 until length) {
                val c1: Char = s[i]
                if (c1 >= 'a' && c1 <= 'z') {
                    // The copy starts only at the first lower-case letter; input with none is
                    // returned as the same instance.
                    val cs = s.toCharArray()
                    for (j in i until length) {
                        val c2: Char = cs[j]
                        if (c2 >= 'a' && c2 <= 'z') {
                            // For a through z, XOR with 0x20 clears the case bit, e.g. 'q' 113
                            // becomes 'Q' 81; toLowerAscii below sets it the same way.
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
            // Line feed, carriage return and double quote become %0A, %0D and %22, so the key
            // cannot end the quoted value or break the line; all other characters pass unchanged.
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
         * JvmField exposes this as a plain static field to Java callers instead of through
         * accessors.
         */
        @JvmField
        var runningTask: Boolean = false


        fun createContrastMatrix(contrast: Float): ColorMatrix {
            // The offset keeps mid-grey fixed: 128 * c + (1 - c) * 128 = 128. For c = 1.15 it is
            // -19.2, so 200 maps to 210.8 and 50 to 38.3.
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
         * Multiplies red, green and blue by separate factors with no offset, leaving alpha
         * unchanged.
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

        @JvmStatic
        fun getFilterColorMatrix(filter: TripleKey?): ColorMatrix? {
            if (filter == null) {
                return null
            }
            // Unknown filter ids and a null filter both return null, so callers must handle having
            // no matrix.
            val filterId: String = filter.first
            if ("sharpen" == filterId) {
                val sharpenMatrix = ColorMatrix()
                sharpenMatrix.setScale(1.08f, 1.08f, 1.08f, 1f)
                // postConcat applies its argument after the current matrix, so the 1.08
                // brightening happens before the contrast stretch.
                sharpenMatrix.postConcat(createContrastMatrix(1.15f))
                return sharpenMatrix
            }
            if ("vivid" == filterId) {
                val vividMatrix = ColorMatrix()
                vividMatrix.setSaturation(1.45f)
                vividMatrix.postConcat(createContrastMatrix(1.08f))
                // Order here is saturation, then contrast, then a slight red and green boost.
                vividMatrix.postConcat(createScaleMatrix(1.05f, 1.02f, 1.0f))
                return vividMatrix
            }
            if ("cool" == filterId) {
                val coolMatrix = ColorMatrix()
                coolMatrix.setSaturation(0.92f)
                coolMatrix.postConcat(createScaleMatrix(0.92f, 1.0f, 1.12f))
                // A constant 8 is subtracted from each color channel after the channel scale, with
                // alpha left as is.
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
                val desaturate = ColorMatrix()
                desaturate.setSaturation(0.8f)
                // The fixed tint is applied first, then saturation is reduced to 0.8.
                vintageMatrix.postConcat(desaturate)
                return vintageMatrix
            }
            return null
        }

        @JvmStatic
        fun getRunningMode(e: RunningStatus?, i: Int): Int {
            // When i is not 5 and the remote session reports busy, an active download session
            // alone makes the result 2. The config value is read but does not affect the result.
            if (i != 5 && RemoteAccessibilitySession.behavior.isBusy()) {
                val config: Gson = MediaDownloadSession.gson
                if (DownloadHolder.session!!.hasActiveSession()) {
                    return 2
                }
            }
            // For i equal to 5, matchesFlagCount passes only if file sync is the single counted
            // flag, which returns 1.
            if (e == null || (i == 5 && e.getFileSync() && matchesFlagCount(e, 5))) {
                return 1
            }
            // With none of these five flags set, the result depends only on getSlaveActive, giving
            // 3 or 1.
            if (!e.getTakePicture() && !e.getAudioRecording() && !e.getVideoRecording() && !e.getFileSync() && !e.getStaLive()) {
                return if (e.getSlaveActive()) 3 else 1
            }
            // None of the cmd values passed here is 5, so each check means its own flag is set and
            // is the only counted flag. With only video recording and index 1 the result is 4;
            // adding audio recording makes it 2.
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

        /**
         * Counts eleven flags, including file delete, and is true only when exactly one is set.
         */
        @JvmStatic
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
            return phase == 1
        }

        /**
         * Counts ten flags, leaving out file delete, so a set file delete flag never changes this
         * result.
         */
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
            // With cmd 5 the count must equal the file sync bit: true when file sync is the only
            // counted flag or when no flag is set. Any other cmd needs exactly one.
            return if (cmd == 5) phase == (if (e.getFileSync()) 1 else 0) else phase == 1
        }

        @JvmStatic
        fun getModeWithFlags(
            cmd: Int,
            e: RunningStatus?,
            listGlobalApps: Boolean,
            listBkApps: Boolean
        ): Int {
            var listBkApps = listBkApps
            e?.getAiDialogue()
            // For cmd 6 or cmd 7 both booleans must be true to return 2 early; for every other cmd
            // the early return is disabled and getRunningMode decides.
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

        @JvmStatic
        fun getBluetoothDevice(intent: Intent): Any? {
            // API 33 and above use the typed getParcelableExtra overload; earlier releases use the
            // untyped one with a safe cast, which yields null when the extra is missing or is not
            // a BluetoothDevice.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
            }
        }
    }
}
