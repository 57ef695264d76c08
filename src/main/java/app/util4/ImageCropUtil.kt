/*
 * Crops photos to a centred 3:4 portrait region, in place. needsCrop flags landscape images, and
 * cropImage reads only the bounds, picks the rectangle with computeCropRect and decodes with a
 * subsample from calculateInSampleSize. It then cuts and rotates the pixels to match the EXIF
 * orientation, writes a temp file with saveBitmap, copies EXIF tags and moves the result over the
 * source under ImageStampCache.writeLock. Alongside sit standalone helpers for bit and
 * little-endian byte packing, a Poly1305 tag, bit-spreading transforms, analytics logging gated by
 * the two analytics fields, and small platform utilities.
 */
@file:JvmName("ImageCropUtil")

package app.util4

import android.bluetooth.BluetoothAdapter
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.inputmethod.EditorInfo
import bitstream.BitWriter
import com.google.firebase.analytics.FirebaseAnalytics
import com.dravelio.base.db.AppDatabase
import com.dravelio.base.utils.FileMover
import com.dravelio.glasses.home.media.ImageStampCache
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.exifinterface.media.ExifInterface
import app.util2.CropRect
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import json.JsonUtils
import app.log.AppLog
import app.reminder.StateNames
import tree.Node

/**
 * Read by logAnalyticsEvent, which logs nothing while this is null.
 */
@JvmField
var firebaseAnalytics: FirebaseAnalytics? = null

/**
 * Second gate for logAnalyticsEvent; events are dropped while false even if an analytics instance
 * is set.
 */
@JvmField
var analyticsEnabled = false

/** Set from the glasses' version reply. */
@JvmField
var firmwareVersion: String? = null

@JvmField
var gitHash: String? = null

var firstText: String? = null

var secondText: String? = null

var thirdText: String? = null

var fourthText: String? = null

val firstByteTable = byteArrayOf(-71, -44, 101, -23, 123, -117, 35, 57, -81, -65)

val secondByteTable = byteArrayOf(-47, -74, -1, -123, 19, -25, 15, 66, 127, 116)

val thirdByteTable = byteArrayOf(-60, -127, -51, -28, 33, -113, 63, -22, -20, -53, -26, 95)

val fourthByteTable = byteArrayOf(32, 11, -94, 119, 67, 6, 44, 39, -72, -59, -39, 56, -69, 38, -112, -70, -83, 90, -101, 85, 26)

val fifthByteTable = byteArrayOf(-101, 65, 119, 27, -110, 77, 121, -107, -104, 119, 86, 10, 60, -99, 88, -82, 95, -56, 67, 47, -32, -42, 89)

val sixthByteTable = byteArrayOf(56, 101, -98, -112, -2, 109, 34, -25, -38, -67, -66, -40, -55, 34, 38, 52, -113, -122, 127, 9, -105)

/**
 * Emits the low count bits of value, most significant first; for example value 5 with count 3
 * gives bits 1, 0, 1. Bits of value above count are ignored.
 */
fun writeBits(writer: BitWriter, value: Long, count: Int) {
    var i = 0
    while (i < count) {
        writer.putBit(((value shr count - i - 1) and 1).toInt())
        i++
    }
}

/**
 * Maps signed values to non-negative codes before Exp-Golomb coding: 3 becomes (3 shl 1) - 1 = 5
 * and -3 becomes 6, so small magnitudes of either sign get short codes.
 */
fun writeZigzag(writer: BitWriter, value: Int) {
    val encoded: Int
    if (value == 0) {
        encoded = 0
    } else {
        val sign = value shr 31
        // Twice the magnitude, one less for positive values
        encoded = (((value xor sign) - sign) shl 1) - (value.inv() ushr 31)
    }
    writeExpGolomb(writer, encoded)
}

/**
 * Finds the smallest shift with value < base + 2^shift, where base is 2^shift - 1. It then writes
 * shift zero bits, a 1 and value - base in shift bits. For value 3 the loop passes lower bounds 1
 * and 3 and stops at 7 with shift 2 and base 3, giving 00 1 00.
 */
fun writeExpGolomb(writer: BitWriter, value: Int) {
    var base = 0
    var shift = 0
    while (true) {
        // Caps the search at 15 steps. From 32767 up the shift is reset to 0 and base stays 32767,
        // so the prefix and suffix lengths passed are 0.
        if (shift >= 15) {
            shift = 0
            break
        }
        val lowerBound = (1 shl shift) + base
        if (value < lowerBound) {
            break
        }
        shift++
        base = lowerBound
    }
    writer.putBits(0, shift)
    writer.putBit(1)
    writer.putBits(value - base, shift)
}

/**
 * Writes the 32 bits of value as four bytes, least significant first, at offset through offset +
 * 3; ushr with toByte keeps only each byte's low 8 bits.
 */
fun putIntLe(value: Int, offset: Int, bytes: ByteArray) {
    bytes[offset] = value.toByte()
    bytes[offset + 1] = (value ushr 8).toByte()
    bytes[offset + 2] = (value ushr 16).toByte()
    bytes[offset + 3] = (value ushr 24).toByte()
}

/**
 * Reverse of putIntLe; each byte is masked with 0xFF so sign extension cannot spill into higher
 * bits, and the result is a signed Int.
 */
fun readIntLe(offset: Int, bytes: ByteArray): Int {
    return ((bytes[offset + 2].toInt() and 0xFF) shl 16 or (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8)) or ((bytes[offset + 3].toInt() and 0xFF) shl 24)
}

/**
 * Returns null for non-positive sizes, which also covers a failed bounds decode. Landscape input
 * keeps the full height and takes width height * 3 / 4, so 4000x3000 gives 2250x3000 at left 875,
 * top 0.
 */
fun computeCropRect(width: Int, height: Int): CropRect? {
    if (width <= 0 || height <= 0) {
        return null
    }
    var cropWidth: Int
    val cropHeight: Int
    if (width > height) {
        val heightValue = height.toDouble()
        cropWidth = (heightValue * 3.0 / 4.0).toInt()
        if (cropWidth > width) {
            cropHeight = (width * 4.0f / 3.0f).toInt()
            cropWidth = width
        } else {
            cropHeight = height
        }
    } else {
        // Portrait or square input first tries the full width with height width * 4 / 3. 3000x4000
        // fits exactly at 0,0, while a 1000x1000 square needs 1333 rows and falls back to 750x1000
        // at left 125.
        val tallHeight = (width * 4.0f / 3.0f).toInt()
        if (tallHeight <= height) {
            cropWidth = width
            cropHeight = tallHeight
        } else {
            cropWidth = (height * 3.0f / 4.0f).toInt()
            cropHeight = height
        }
    }
    val rectCrop = CropRect()
    // Integer halving centres the rectangle; any odd remainder pixel goes to the right or bottom
    // side.
    rectCrop.left = (width - cropWidth) / 2
    rectCrop.top = (height - cropHeight) / 2
    rectCrop.width = cropWidth
    rectCrop.height = cropHeight
    return rectCrop
}

/**
 * Doubles the sample size while half the source dimensions divided by it still meet both requested
 * sizes. For 8000x6000 toward 2000x1500 it goes 1, 2, 4 and stops at 4, since 750 is below 1500.
 * The result is a power of two and never below 1.
 */
fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val outHeight = options.outHeight
    val outWidth = options.outWidth
    var inSampleSize = 1
    if (outHeight > reqHeight || outWidth > reqWidth) {
        val halfHeight = outHeight / 2
        val halfWidth = outWidth / 2
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

// Poly1305 one-time authenticator computed with 26-bit limbs
fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
    // The first 16 key bytes form r and the last 16 are added to the final accumulator; any other
    // key length throws.
    if (key.size != 32) {
        throw IllegalArgumentException("The key length in bytes must be 32.")
    }
    // The masks split r into five 26-bit limbs and clear the clamped bits at the same time; s1 to
    // s4 are r times 5 because 2^130 folds back as 5 modulo 2^130 - 5.
    val r0 = readUnsignedInt(0, key) and 0x3ffffffL
    val r1 = (readUnsignedInt(3, key) shr 2) and 0x3ffff03L
    val r2 = (readUnsignedInt(6, key) shr 4) and 0x3ffc0ffL
    val r3 = (readUnsignedInt(9, key) shr 6) and 0x3f03fffL
    val r4 = (readUnsignedInt(12, key) shr 8) and 0xfffffL
    val s1 = r1 * 5L
    val s2 = r2 * 5L
    val s3 = r3 * 5L
    val s4 = r4 * 5L
    val block = ByteArray(17)
    var h0 = 0L
    var h1 = 0L
    var h2 = 0L
    var h3 = 0L
    var h4 = 0L
    var offset = 0
    while (offset < message.size) {
        // Each chunk of up to 16 bytes is padded with a 1 byte right after its data and zeros
        // after that. For a full chunk the 1 lands in block[16], which shl 24 on limb 4 places at
        // bit 128.
        val count = Math.min(16, message.size - offset)
        System.arraycopy(message, offset, block, 0, count)
        block[count] = 1
        if (count != 16) {
            block.fill(0, count + 1, 17)
        }
        val t0 = h0 + (readUnsignedInt(0, block) and 0x3ffffffL)
        val t1 = h1 + ((readUnsignedInt(3, block) shr 2) and 0x3ffffffL)
        val t2 = h2 + ((readUnsignedInt(6, block) shr 4) and 0x3ffffffL)
        val t3 = h3 + ((readUnsignedInt(9, block) shr 6) and 0x3ffffffL)
        val t4 = h4 + (((readUnsignedInt(12, block) shr 8) and 0x3ffffffL) or (block[16].toInt() shl 24).toLong())
        // Multiplies the accumulator by r with the high products folded through s, carrying 26
        // bits from each limb into the next; the top carry out of d4 re-enters limb 0 times 5.
        val d0 = t4 * s1 + (t3 * s2 + (t2 * s3 + (t1 * s4 + t0 * r0)))
        val d1 = t4 * s2 + (t3 * s3 + (t2 * s4 + (t1 * r0 + t0 * r1))) + (d0 shr 26)
        val d2 = t4 * s3 + (t3 * s4 + (t2 * r0 + (t1 * r1 + t0 * r2))) + (d1 shr 26)
        val d3 = t4 * s4 + (t3 * r0 + (t2 * r1 + (t1 * r2 + t0 * r3))) + (d2 shr 26)
        val d4 = t4 * r0 + (t3 * r1 + (t2 * r2 + (t1 * r3 + t0 * r4))) + (d3 shr 26)
        h4 = d4 and 0x3ffffffL
        val carry = (d4 shr 26) * 5L + (d0 and 0x3ffffffL)
        offset += 16
        h2 = d2 and 0x3ffffffL
        h3 = d3 and 0x3ffffffL
        h0 = carry and 0x3ffffffL
        h1 = (d1 and 0x3ffffffL) + (carry shr 26)
    }
    // An empty message skips the loop, so the accumulator stays 0 and the tag is just the last 16
    // key bytes.
    val g2 = h2 + (h1 shr 26)
    val h2Final = g2 and 0x3ffffffL
    val g3 = h3 + (g2 shr 26)
    val h3Final = g3 and 0x3ffffffL
    val g4 = h4 + (g3 shr 26)
    val h4Final = g4 and 0x3ffffffL
    val g0 = (g4 shr 26) * 5L + h0
    val h0Final = g0 and 0x3ffffffL
    val h1Final = (h1 and 0x3ffffffL) + (g0 shr 26)
    // h + 5 - 2^130, chosen instead of h when it does not go negative
    val q0 = h0Final + 5L
    val q1 = h1Final + (q0 shr 26)
    val q2 = h2Final + (q1 shr 26)
    val q3 = h3Final + (q2 shr 26)
    val q4 = h4Final + (q3 shr 26) - 67108864L
    // keepMask is all ones when q4 went negative, meaning the accumulator was already below 2^130
    // - 5. The two masks select between the values without a branch.
    val keepMask = q4 shr 63
    val takeMask = keepMask.inv()
    val f1 = (h1Final and keepMask) or (q1 and 0x3ffffffL and takeMask)
    val f2 = (h2Final and keepMask) or (q2 and 0x3ffffffL and takeMask)
    val f3 = (h3Final and keepMask) or (q3 and 0x3ffffffL and takeMask)
    // Repacks the 26-bit limbs into four 32-bit words, adds the last 16 key bytes and carries
    // between words; masking out3 drops the carry past 2^128.
    val out0 = readUnsignedInt(16, key) + (((h0Final and keepMask) or (q0 and 0x3ffffffL and takeMask) or (f1 shl 26)) and 0xffffffffL)
    val out1 = readUnsignedInt(20, key) + (((f1 shr 6) or (f2 shl 20)) and 0xffffffffL) + (out0 shr 32)
    val out2 = readUnsignedInt(24, key) + (((f2 shr 12) or (f3 shl 14)) and 0xffffffffL) + (out1 shr 32)
    val out3 = (readUnsignedInt(28, key) + (((f3 shr 18) or (((h4Final and keepMask) or (q4 and takeMask)) shl 8)) and 0xffffffffL) + (out2 shr 32)) and 0xffffffffL
    val output = ByteArray(16)
    putLongAsIntLe(0, out0 and 0xffffffffL, output)
    putLongAsIntLe(4, out1 and 0xffffffffL, output)
    putLongAsIntLe(8, out2 and 0xffffffffL, output)
    putLongAsIntLe(12, out3, output)
    return output
}

/**
 * Must run after the temp image is written, since ExifInterface opens dstPath. A tag that fails is
 * logged and skipped without stopping the rest, and a missing source tag is not copied.
 */
fun copyExifAttributes(srcPath: String, dstPath: String) {
    val attributes = arrayOf("BodySerialNumber", "GPSAltitude", "GPSAltitudeRef", "DateTime", "DateTimeOriginal", "DateTimeDigitized", "SubSecTime", "SubSecTimeOriginal", "SubSecTimeDigitized")
    try {
        val src = ExifInterface(srcPath)
        val dst = ExifInterface(dstPath)
        for (i in 0..8) {
            val tag = attributes[i]
            try {
                src.getAttribute(tag)?.let {
                    dst.setAttribute(tag, it)
                }
            } catch (e: Exception) {
                AppLog.logError("ImageCropUtil", "Failed to copy EXIF attribute " + tag + ": " + e.message)
            }
        }
        // Set to 1 because cropImage has already rotated the pixels to match the source
        // orientation; copying the old value would rotate them again on display.
        dst.setAttribute("Orientation", 1.toString())
        dst.saveAttributes()
    } catch (e: Exception) {
        StateNames.logExceptionWithBuilder(e, StringBuilder("Failed to preserve EXIF after cropping: "), "ImageCropUtil")
    }
}

/**
 * Returns the same path as the input, now holding the cropped pixels, or null on any failure. The
 * original file is only replaced after the new image is fully saved.
 */
fun cropImage(file: File?, isBackup: Boolean): File? {
    if (file == null || !file.exists()) {
        AppLog.logError("ImageCropUtil", "The image file does not exist.")
        return null
    }
    val srcPath = file.absolutePath
    val inputFileName = file.name
    val temp = JsonUtils.createFile(file, "image", "temp_" + System.currentTimeMillis() + "_" + inputFileName)
    if (temp == null) {
        AppLog.logError("ImageCropUtil", "Failed to create the crop temp file.")
        return null
    }
    val tempPath = temp.absolutePath
    var croppedBitmap: Bitmap? = null
    var decodedBitmap: Bitmap? = null
    try {
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds only the dimensions are read; if decoding fails BitmapFactory
        // reports -1 sizes, which computeCropRect turns into null.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, options)
        val width = options.outWidth
        val height = options.outHeight
        val cropRect = computeCropRect(width, height)
        if (cropRect == null) {
            AppLog.logError("ImageCropUtil", "Failed to calculate the trimming area.")
            return null
        }
        AppLog.logDebug(
            "ImageCropUtil",
            "event=photo_crop_size,file=" + inputFileName + ",source=" + (if (isBackup) "BK" else "NON_BK_OR_LEGACY") + ",calculator=APP,input=" + width + "x" + height + ",target=" + cropRect.width + "x" + cropRect.height + ",start=" + cropRect.left + "," + cropRect.top
        )
        // The same options object is reused, so the full decode sees the outWidth and outHeight
        // that calculateInSampleSize reads.
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options, cropRect.width, cropRect.height)
        decodedBitmap = BitmapFactory.decodeFile(srcPath, options)
        if (decodedBitmap == null) {
            AppLog.logError("ImageCropUtil", "Decoding of the image failed.")
            return null
        }
        val realWidth = decodedBitmap.width
        val realHeight = decodedBitmap.height
        // Scale the crop area from the original size to the subsampled bitmap
        val x1 = (cropRect.left * realWidth.toLong() / width).toInt()
        val y1 = (cropRect.top * realHeight.toLong() / height).toInt()
        val w1 = (cropRect.width * realWidth.toLong() / width).toInt()
        val h1 = (cropRect.height * realHeight.toLong() / height).toInt()
        // createBitmap throws if the region leaves the bitmap, so out-of-range results from
        // rounding end the crop with null instead.
        if (w1 > 0 && h1 > 0 && x1 >= 0 && y1 >= 0 && x1 + w1 <= realWidth && y1 + h1 <= realHeight) {
            croppedBitmap = Bitmap.createBitmap(decodedBitmap, x1, y1, w1, h1)
            // Rotation follows the crop, so the 3:4 rectangle is chosen in stored orientation and
            // a 90 or 270 degree tag turns it into a 4:3 landscape output.
            val rotationAngle = getExifRotation(srcPath)
            if (rotationAngle != 0) {
                val rotated = rotateBitmap(croppedBitmap, rotationAngle)
                // rotateBitmap can hand back its input, and recycling that would destroy the
                // bitmap about to be saved.
                if (rotated !== croppedBitmap) {
                    croppedBitmap.recycle()
                }
                croppedBitmap = rotated
            }
            if (saveBitmap(croppedBitmap, tempPath, inputFileName)) {
                copyExifAttributes(srcPath, tempPath)
                val cropOutput = File(tempPath)
                val target = File(srcPath)
                // The check and the move happen under the shared lock so they are not interleaved
                // with other users of that lock. && short-circuits, so no move is tried unless
                // ImageStampCache.needsRefresh is true and the target is still a file.
                val renamed = synchronized(ImageStampCache.writeLock) {
                    ImageStampCache.needsRefresh(srcPath) && target.isFile && FileMover.move(cropOutput, target)
                }
                if (renamed) {
                    AppLog.logDebug("ImageCropUtil", "The cutting has been completed and the renaming was successful : " + srcPath)
                    return target
                }
                AppLog.logError("ImageCropUtil", "Renaming failed : " + srcPath)
                cropOutput.delete()
                return null
            }
            AppLog.logError("ImageCropUtil", "Failed to save the cropped image.")
            temp.delete()
            return null
        }
        return null
    } catch (e: Exception) {
        AppLog.logError("ImageCropUtil", "Exception occurred while cropping the image ：" + e.message)
        val cropOutput = File(tempPath)
        if (cropOutput.exists()) {
            cropOutput.delete()
        }
        return null
    } catch (e2: OutOfMemoryError) {
        AppLog.logError("ImageCropUtil", "Exception occurred while cropping the image ：" + e2.message)
        val cropOutput = File(tempPath)
        if (cropOutput.exists()) {
            cropOutput.delete()
        }
        return null
    } finally {
        // Runs on every return path. The identity check and the isRecycled checks prevent
        // recycling the same bitmap twice when createBitmap or the rotation branch returned or
        // recycled a shared instance.
        val cropped = croppedBitmap
        if (cropped != null && cropped !== decodedBitmap && !cropped.isRecycled) {
            cropped.recycle()
        }
        val decoded = decodedBitmap
        if (decoded != null && !decoded.isRecycled) {
            decoded.recycle()
        }
    }
}

/**
 * Runs value through four xorShiftInt steps with shifts 8, 4, 2 and 1. It then keeps the even bits
 * via 0x55555555 for the low half and the odd bits, shifted down, for the high half of the Long.
 */
fun interleaveBits(value: Int): Long {
    val spread = xorShiftInt(xorShiftInt(xorShiftInt(xorShiftInt(value, 65280, 8), 15728880, 4), 202116108, 2), 572662306, 1)
    return (((spread ushr 1).toLong() and 0x55555555L) shl 32) or (0x55555555L and spread.toLong())
}

/**
 * Processes the first count entries of src and writes two words per input to dst at 2i and 2i + 1,
 * so dst needs at least 2 * count slots. The xorShiftLong steps use shifts 16 down to 1, and the
 * two outputs keep the even and odd bits under the same mask.
 */
fun interleaveLongs(count: Int, src: LongArray, dst: LongArray) {
    var i = 0
    var j = 0
    while (i < count) {
        val x = src[i]
        var y = xorShiftLong(16, x, 4294901760)
        y = xorShiftLong(8, y, 280375465148160)
        y = xorShiftLong(4, y, 67555025218437360)
        y = xorShiftLong(2, y, 868082074056920076)
        y = xorShiftLong(1, y, 2459565876494606882)
        dst[j] = 6148914691236517205 and y
        dst[j + 1] = (y ushr 1) and 6148914691236517205
        i++
        j += 2
    }
}

/**
 * Returns {width, height}; a missing file or an exception yields {0, 0}, while a file that fails
 * to decode yields BitmapFactory's -1 values.
 */
fun getImageSize(file: File): IntArray {
    if (!file.exists()) {
        return intArrayOf(0, 0)
    }
    return try {
        val result = IntArray(2)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        result[0] = options.outWidth
        result[1] = options.outHeight
        result
    } catch (e: Exception) {
        StateNames.logExceptionWithBuilder(e, StringBuilder("Failed to obtain the image size : "), "ImageCropUtil")
        intArrayOf(0, 0)
    }
}

/**
 * Only the three pure rotation codes map to an angle; normal, mirrored and unknown orientations
 * give 0, as does an IOException.
 */
fun getExifRotation(path: String): Int {
    val orientation = try {
        ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } catch (e: IOException) {
        AppLog.logError("ImageCropUtil", "Failed to obtain the rotation angle of the image ：" + e.message)
        return 0
    }
    // EXIF orientation codes 3, 6 and 8
    return when (orientation) {
        3 -> 180
        6 -> 90
        8 -> 270
        else -> 0
    }
}

fun isBluetoothEnabled(): Boolean {
    // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
    val adapter = BluetoothAdapter.getDefaultAdapter()
    return adapter != null && adapter.isEnabled()
}

/**
 * Same byte order as readIntLe, but widened and masked so the result is 0 to 2^32 - 1. poly1305Mac
 * relies on this when shifting and adding words.
 */
fun readUnsignedInt(offset: Int, bytes: ByteArray): Long {
    return ((bytes[offset + 2].toInt() and 0xFF) shl 16 or (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8) or ((bytes[offset + 3].toInt() and 0xFF) shl 24)).toLong() and 4294967295L
}

fun logAnalyticsEvent(param: Bundle?, eventName: String) {
    // Copied to a local so the null check still holds even if the mutable top-level field is
    // reassigned during the call.
    val analytics = firebaseAnalytics
    if (analyticsEnabled && analytics != null) {
        analytics.logEvent(eventName, param)
        AppLog.logMessage("logEvent:$eventName: $param")
    }
}

fun rawQuery(db: AppDatabase, sqLiteQuery: SupportSQLiteQuery): Cursor {
    return db.query(sqLiteQuery)
}

/**
 * With no node, a single name returns the mapped entry itself, possibly null, and several names
 * build a new Node holding each mapped entry. With a node, mapped entries are added to it and it
 * is returned. Null or empty names return node unchanged, and names absent from map are passed to
 * addChild as null.
 */
fun mergeEntries(node: Node?, names: Array<String>?, map: Map<String, Node?>): Node? {
    if (node == null) {
        if (names == null) {
            return null
        }
        if (names.size == 1) {
            return map[names[0]]
        }
        if (names.size > 1) {
            val resolvedNode = Node()
            for (name in names) {
                resolvedNode.addChild(map[name])
            }
            return resolvedNode
        }
    } else {
        if (names != null && names.size == 1) {
            node.addChild(map[names[0]])
            return node
        }
        if (names != null && names.size > 1) {
            for (name in names) {
                node.addChild(map[name])
            }
        }
    }
    return node
}

/**
 * Angle 0 returns the very same instance, which cropImage detects by identity. Otherwise the copy
 * is rotated with filtering enabled.
 */
fun rotateBitmap(bitmap: Bitmap, angle: Int): Bitmap {
    if (angle == 0) {
        return bitmap
    }
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * The format comes from the text after the last dot, ignoring case: "IMG.PNG" saves as PNG, and a
 * null name or one without a known extension saves as JPEG. PNG ignores the quality 90 setting.
 */
fun saveBitmap(bitmap: Bitmap, filePath: String, inputFileName: String?): Boolean {
    val output = File(filePath)
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(output)
        var ext = ""
        if (inputFileName != null) {
            val extStart = inputFileName.lastIndexOf('.')
            if (extStart >= 0) {
                ext = inputFileName.substring(extStart + 1)
            }
        }
        val format = when {
            "png".equals(ext, ignoreCase = true) -> Bitmap.CompressFormat.PNG
            "webp".equals(ext, ignoreCase = true) -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        // Returning from inside try still runs the finally block, so the stream is closed after
        // compress finishes.
        return bitmap.compress(format, 90, fos)
    } catch (e: IOException) {
        AppLog.logError("ImageCropUtil", "Failed to save the image ：" + e.message)
        return false
    } finally {
        if (fos != null) {
            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Stores the text and selection under the same extras keys EditorInfoCompat uses, creating the
 * extras Bundle first if absent; a null text is stored as a null value under its key.
 */
fun putSurroundingText(editorInfo: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
    if (editorInfo.extras == null) {
        editorInfo.extras = Bundle()
    }
    val builder = if (text != null) SpannableStringBuilder(text) else null
    editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
}

/**
 * True only for landscape images; square, portrait and undecodable files, whose bounds come back
 * as -1 by -1, return false. The aspect ratio is only logged.
 */
fun needsCrop(file: File?): Boolean {
    if (file == null || !file.exists()) {
        return false
    }
    return try {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        val width = options.outWidth
        val height = options.outHeight
        val aspectRatio = width.toFloat() / height.toFloat()
        val needsCrop = width > height
        AppLog.logDebug("ImageCropUtil", "Image inspection : " + file.name + " size : " + width + "x" + height + " ratio : " + aspectRatio + " needCrop : " + needsCrop)
        needsCrop
    } catch (e: Exception) {
        StateNames.logExceptionWithBuilder(e, StringBuilder("Failed to check the image ratio : "), "ImageCropUtil")
        false
    }
}

/**
 * Writes the low 32 bits of value as four little-endian bytes; higher bits are shifted out and
 * never stored.
 */
fun putLongAsIntLe(offset: Int, value: Long, bytes: ByteArray) {
    var remaining = value
    for (i in 0..3) {
        bytes[offset + i] = (remaining and 0xffL).toByte()
        remaining = remaining shr 8
    }
}

/**
 * Applies the same xorShiftLong steps and masks as interleaveLongs, in the opposite order, shift 1
 * first and 16 last.
 */
fun compactBits(value: Long): Long {
    var result = value
    result = xorShiftLong(1, result, 2459565876494606882)
    result = xorShiftLong(2, result, 868082074056920076)
    result = xorShiftLong(4, result, 67555025218437360)
    result = xorShiftLong(8, result, 280375465148160)
    return xorShiftLong(16, result, 4294901760)
}
