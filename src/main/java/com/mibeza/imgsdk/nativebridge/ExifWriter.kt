/*
 * Writes the gain and sign values used by the native pipeline into an image's EXIF user comment as
 * a small JSON object. buildAlgorithmJson turns the two optional values into JSON text, and
 * writeAlgorithmExif stores that text with ExifInterface and saves the file in place.
 * firstImageInFolder and isHeifPath are path helpers the bridge uses to choose where EXIF is read
 * or written.
 */
package com.mibeza.imgsdk.nativebridge

import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.util.Locale

object ExifWriter {

    internal val supportedExtensions = setOf("jpg", "jpeg", "heic", "heif",)

    // Prepended to the JSON payload written into the EXIF user comment.
    internal val USER_COMMENT_ASCII_PREFIX = ""

    /**
     * Compares the text after the last dot, ignoring case; a path with no dot is compared whole.
     */
    internal fun isHeifPath(path: String?): Boolean {
        val ext = path?.substringAfterLast('.')?.lowercase() ?: return false
        return ext == "heic" || ext == "heif"
    }

    internal fun writeAlgorithmExif(
        outputPath: String,
        gain: Float?,
        sign: String?
    ): Boolean {
        // Having nothing to write counts as success, so callers log no failure when both values
        // are absent.
        val json = buildAlgorithmJson(gain, sign) ?: return true
        // Any exception from opening or saving is logged and turned into false instead of being
        // thrown.
        return runCatching {
            val exif = ExifInterface(outputPath)
            exif.setAttribute(
                ExifInterface.TAG_USER_COMMENT,
                USER_COMMENT_ASCII_PREFIX + json
            )
            exif.saveAttributes()
            true
        }.onFailure {
            Log.w("MibeZaExif", "writeAlgorithmExif failed for $outputPath: ${it.message}")
        }.getOrDefault(false)
    }

    internal fun firstImageInFolder(folderPath: String?): String? {
        folderPath ?: return null
        val dir = File(folderPath)
        if (!dir.isDirectory) return null
        // Sorting by name makes the choice independent of listing order; a null listing gives
        // null.
        return dir.listFiles { f ->
            f.extension.lowercase() in supportedExtensions
        }
            ?.sortedBy { it.name }
            ?.firstOrNull()
            ?.absolutePath
    }

    // Builds a small JSON object with the non-zero gain and non-blank sign, or null if neither is present.
    internal fun buildAlgorithmJson(
        gain: Float?,
        sign: String?
    ): String? {
        // Example: gain 1.5 and sign ab"c give {"gain":1.5,"sign":"ab\"c"}, while gain 0f with a
        // blank sign gives null.
        val parts = buildList {
            gain?.takeIf { it != 0f }?.let { add("\"gain\":$it") }
            sign?.takeIf { !it.isBlank() }?.let {
                val escaped = buildString(it.length + 8) {
                    append('"')
                    it.forEach { ch ->
                        when (ch) {
                            '"' -> append("\\\"")
                            '\\' -> append("\\\\")
                            '\n', '\r', '\t' -> append("")
                            else -> append(ch)
                        }
                    }
                    append('"')
                }
                add("\"sign\":$escaped")
            }
        }
        return if (parts.isEmpty()) null else parts.joinToString(separator = ",", prefix = "{", postfix = "}")
    }
}
