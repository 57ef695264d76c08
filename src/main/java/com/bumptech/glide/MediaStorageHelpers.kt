package com.bumptech.glide

import android.content.Context
import android.os.storage.StorageManager
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.stabilize.gyro.AwEisGyroJni
import com.dravelio.glasses.home.media.utils.MediaFileHelper
import app.audio.record.ActionDispatcher
import app.keepalive.AppUtils
import app.firmware.ota.ImageFileChecker
import app.log.AppLog
import app.media3.MediaUtils
import avi.normalize.NormalizerDefaults
import crash.process.PlatformInfoProvider
import java.io.File
import java.io.Serializable
import java.util.Arrays

/** Assorted static helpers. */
abstract class MediaStorageHelpers {

    companion object {

        /**
         * Replaces the alpha component of a color.
         *
         * @param color The input color.
         * @param alpha The new alpha component.
         * @return The color with the desired alpha level.
         */
        @JvmStatic
        fun setAlphaComponent(color: Int, alpha: Int): Int {
            // Only the low 24 color bits are kept and alpha fills the top byte; shl on Int drops
            // higher bits, so only alpha's low 8 bits survive. Example: color 0x80FF0000 with
            // alpha 0x40 gives 0x40FF0000.
            return (color and 0xFFFFFF) or (alpha shl 24)
        }

        /**
         * Returns the value stored for the given key, or the passed-in default value.
         * Byte arrays are returned as copies.
         *
         * @param data The entries to read from.
         * @param key The key of data.
         * @param defaultValue The value to return if there is no value for the key.
         */
        @JvmStatic
        fun getOrDefault(
            data: MutablePreferences, key: Preferences.Key<*>, defaultValue: Serializable?
        ): Any? {
            val value = data.asMap()[key]
            // A stored byte array is handed back as a copy, so writes by the caller never reach
            // the entry. A missing key and a stored null both yield defaultValue.
            val v = if (value is ByteArray) Arrays.copyOf(value, value.size) else value
            return v ?: defaultValue
        }

        /**
         * Checks whether the device is short of storage.
         *
         * @param context the application's context.
         * @param requiredSpace the number of bytes needed.
         * @return false if at least requiredSpace bytes can be allocated, true otherwise or on error.
         */
        @JvmStatic
        fun isStorageLow(context: Context, requiredSpace: Long): Boolean {
            val storageManager = context.getSystemService(
                Context.STORAGE_SERVICE
            ) as StorageManager?
            try {
                // getAllocatableBytes needs API 26. A null service fails at !! and lands in the
                // catch, so any error reports the device as short of storage.
                val allocatableBytes = storageManager!!.getAllocatableBytes(StorageManager.UUID_DEFAULT)
                AppLog.logInfoDefault("StorageUtils, availableSpace(NewApi) = $allocatableBytes")
                // Exactly requiredSpace allocatable bytes counts as enough.
                if (allocatableBytes >= requiredSpace) {
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLog.logTrace("StorageUtils, errorMsg = " + e.message)
            }
            return true
        }

        /**
         * Run the Gyro native code
         */
        @JvmStatic
        fun runGyroNative(
            `in`: Long, paramsNames: ByteArray, paramsNamesSize: Int, paramsInfos: ByteArray,
            paramsInfosSize: Int
        ): Int {
            return AwEisGyroJni.nativeRun(`in`, paramsNames, paramsNamesSize, paramsInfos, paramsInfosSize)
        }

        /**
         * Parse PHMUX path, e.g.
         * <ul>
         * <li>phmux-1000000001/msg_list.bin</li>
         * <li>phmux-1/photo.jpg</li>
         * </ul>
         *
         * @param filename The filename to parse
         * @return PlatformInfoProvider phmux information or null if filename does not match phmux format
         */
        @JvmStatic
        fun parsePhmuxPath(filename: String?): PlatformInfoProvider? {
            // Example: "a\phmux-1\photo.jpg" becomes parts [a, phmux-1, photo.jpg] and yields
            // ("phmux-1", "photo.jpg").
            if (filename == null || filename.isEmpty()) {
                return null
            }
            // Trailing empty parts are dropped, as java.lang.String.split does.
            val parts = filename.replace('\\', '/').split("/").dropLastWhile { it.isEmpty() }

            // The last part is never tested as a prefix, since it has no following name.
            for (i in 0 until parts.size - 1) {
                var part = parts[i]
                // The first "phmux-" part decides the result: it must be followed by exactly
                // msg_list.bin or photo.jpg as the final part, or null is returned without looking
                // at later parts.
                if (!part.startsWith("phmux-")) {
                    continue
                }

                part = parts[i + 1]
                if ("msg_list.bin" != part && "photo.jpg" != part
                    || i + 1 != parts.size - 1
                ) {
                    return null
                }

                return PlatformInfoProvider(parts[i], part)
            }

            return null
        }

        /**
         * build MediaItem object
         *
         * @param videoDirectory   source file
         * @param resourceNameUtil resource name util
         * @return MediaItem [MediaItem]
         */
        @JvmStatic
        fun buildMediaItem(
            videoDirectory: File, resourceNameUtil: ActionDispatcher
        ): MediaItem {
            var originSource = videoDirectory
            // Names starting with "video-" are swapped for their recovered file when one exists;
            // otherwise the original file is used.
            if (videoDirectory.name.startsWith("video-")) {
                MediaFileHelper.getInstance()
                val recoverFile: File? = MediaFileHelper.recoverVideoFile(videoDirectory)
                if (recoverFile != null) {
                    originSource = recoverFile
                }
            }
            // The item's time is the file's (lists sort on it, newest first, and date it).
            val size: Long = originSource.lastModified()
            val formatSize: String = AppUtils.formatTime(size)
            // Images return early with no stabilize, restore or normalizing flags set.
            if (ImageFileChecker.isImage(originSource)) {
                return MediaItem(originSource.absolutePath, formatSize, size)
            }
            val filePath = originSource.absolutePath
            val isProcessed = MediaUtils.isProcessedName(originSource.name)
            // Processed names always count as stabilized; any other file counts as stabilized only
            // while no stabilization is pending for it.
            val hasStabilized =
                if (isProcessed) isProcessed else !StabilizeManager.getInstance().isStabilizingPending(filePath)
            val canRestore = StabilizeManager.getInstance().isStabilizingPending(filePath)
            val mediaItem = MediaItem(
                filePath, formatSize, "", size, hasStabilized, canRestore
            )
            mediaItem.isNormalizing = NormalizerDefaults.INSTANCE.isPendingValid(originSource)
            return mediaItem
        }
    }
}
