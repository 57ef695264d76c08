/*
 * Reads the enhance gain and sign from an image's EXIF data. A JSON object in UserComment is
 * preferred; otherwise GPSAltitude supplies the gain and BodySerialNumber supplies the sign. Any
 * exception thrown while reading produces a result with both fields null. Log lines show at most
 * the first 8 characters of the sign and the comment.
 */
package com.mibeza.imgsdk.nativebridge

import android.util.Log
import androidx.exifinterface.media.ExifInterface
import org.json.JSONObject

/**
 * EXIF 参数读取。
 *
 * 读取逻辑（优先级）：
 * 1. userComment（0x9286）有 JSON → 解析 gain/sign
 * 2. GPSAltitude（0x0006）有值 → 提取 gain
 * 3. BodySerialNumber（0xA431）作为 sign（设备标识）
 */
object ExifReader {

    private const val TAG = "AcmeExif"

    fun readExifParams(inputPath: String): EnhanceExifParams = runCatching {
        val exif = ExifInterface(inputPath)

        val userComment = exif.getAttribute("UserComment")
        val jsonPair = parseUserCommentJson(userComment)
        // The JSON path wins as soon as it yields either field. The other field may stay null,
        // because the fallback values are not merged in.
        if (jsonPair != null) {
            val (gain, sign) = jsonPair
            val signPreview = sign?.take(8)?.plus("...") ?: "null"
            Log.d(TAG, "ExifParser from userComment JSON, gain: ${gain}, sign: $signPreview")
            return@runCatching EnhanceExifParams(gain = gain, sign = sign)
        }

        val gpsAltitude = exif.getAttribute("GPSAltitude")
        val gpsAltitudeRef = exif.getAttribute("GPSAltitudeRef")
        // The inner runCatching keeps a bad altitude value from discarding the serial-number sign.
        val gain = runCatching {
            if (!gpsAltitude.isNullOrBlank()) {
                // GPSAltitudeRef 为 1 时取负值
                parseRational(gpsAltitude)?.let { raw ->
                    if (gpsAltitudeRef?.toIntOrNull() == 1) -raw else raw
                }
            } else {
                null
            }
        }.getOrNull()

        val serialNumber = exif.getAttribute("BodySerialNumber")
        val userCommentPreview = userComment?.take(8)?.plus("...") ?: "null"
        val signPreview = serialNumber?.take(8)?.plus("...") ?: "null"
        Log.d(TAG, "ExifParser (fallback), gain: ${gain ?: "null"}, sign: $signPreview, userComment: $userCommentPreview")

        // A blank serial number becomes null.
        EnhanceExifParams(gain = gain, sign = serialNumber?.takeIf { it.isNotBlank() })
    }.getOrElse { e ->
        Log.w(TAG, "ExifParser failed: ${e.message}")
        EnhanceExifParams(gain = null, sign = null)
    }

    /**
     * 解析 userComment 中的 JSON。
     * @return Pair(gain, sign) 或 null
     */
    private fun parseUserCommentJson(userComment: String?): Pair<Float?, String?>? {
        if (userComment.isNullOrBlank()) return null
        return runCatching {
            val json = JSONObject(userComment)
            // optDouble returns NaN for a missing or non-numeric key, which maps to null here.
            val gain = json.optDouble("gain").takeIf { !it.isNaN() }?.toFloat()
            val sign = json.optString("sign", null)?.takeIf { it.isNotBlank() }
            // JSON with neither field, or text that is not valid JSON, returns null so the
            // fallback path runs.
            if (gain == null && sign == null) null else Pair(gain, sign)
        }.getOrNull()
    }

    /**
     * 解析 EXIF 分数字符串，无法解析时返回 null。
     * 支持格式：
     * - "1/2000" → 0.0005
     * - "0.0005" → 0.0005
     * - "2000" → 2000.0
     */
    private fun parseRational(value: String): Float? {
        val parts = value.split("/")
        // Example: "1/2000" splits into 2 parts, while "1/2/3" has 3 parts and returns null.
        return when (parts.size) {
            2 -> {
                val numerator = parts[0].trim().toFloatOrNull() ?: return null
                val denominator = parts[1].trim().toFloatOrNull() ?: return null
                // A zero denominator gives null rather than an infinite value.
                if (denominator == 0f) null else numerator / denominator
            }

            1 -> {
                parts[0].trim().toFloatOrNull()
            }

            else -> null
        }
    }
}
