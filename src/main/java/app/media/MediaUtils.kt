/*
 * Reads size, duration, audio presence, codec and rotation from local image and video files, and
 * keeps gallery lists in step with stabilized copies of AVI recordings. Images are measured by
 * decoding only their bounds and EXIF orientation, while other files go through a synchronous
 * native ffprobe run whose JSON output is parsed into a MediaClip. shouldHideItem,
 * resolveStabilizedItem and filterPlayable share one lookup order: the MediaIndexer output path
 * first, then the stabilize mapping store once its enhanced file is ready. A candidate counts only
 * if isVideoFile confirms an existing .mp4 or .mov file. applyBorderOverlay keeps one
 * BorderDrawable per view by storing it in a view tag.
 */
package app.media

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.binding.DeviceCache
import app.log.AppLog
import avi.normalize.MediaIndexer
import border.BorderDrawable
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.dravelio.glasses.R
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.utils.AviCoverLoader
import androidx.exifinterface.media.ExifInterface
import layoutlistener.OverlayBoundsUpdater
import media.model.MediaClip
import media.runtime.ColorStops
import org.json.JSONObject
import probe.BaseSession
import probe.ProbeSession
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Objects

abstract class MediaUtils {

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun analyzeAssets(list: List<String>): ArrayList<MediaClip> {
            val result = ArrayList<MediaClip>()
            for (path in list) {
                var clip = if (TextUtils.isEmpty(path)) {
                    throw IOException("Asset path is empty")
                } else {
                    val lower = path.lowercase(Locale.US)
                    if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                        lower.endsWith(".png") || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
                        val options = BitmapFactory.Options()
                        // Only the header is read, so no pixel memory is allocated; a file that is
                        // not an image leaves outWidth and outHeight at or below zero and is
                        // rejected below.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(path, options)
                        var w = options.outWidth
                        var h = options.outHeight
                        if (w <= 0 || h <= 0) {
                            throw IOException("Cannot decode image bounds: $path")
                        }
                        // EXIF orientations 5..8 are rotated by 90 or 270 degrees
                        var rotated = false
                        // A missing or unreadable EXIF block is logged and the image is treated as
                        // unrotated, so it does not fail the whole list.
                        try {
                            val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                            rotated = orientation == 6 || orientation == 8 || orientation == 5 || orientation == 7
                        } catch (e: IOException) {
                            AppLog.logWarn("AssetAnalyzer", "Read image EXIF failed: $path, " + e.message)
                        }
                        if (rotated) {
                            // Reports display dimensions, e.g. a 4000x3000 file with orientation 6
                            // becomes 3000x4000.
                            val temp = w; w = h; h = temp
                        }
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
            // The path is wrapped in quotes with embedded quotes escaped, so that parseArguments
            // keeps a path with spaces as a single argument.
            val command = "-v quiet -print_format json -show_streams -show_format \"" +
                    path.replace("\"", "\\\"") + "\""
            val arguments = FFmpegKitConfig.parseArguments(command)
            val session: BaseSession = ProbeSession(arguments, FFmpegKitConfig.i)
            session.state = 2
            session.startTime = Date()
            val sessionArguments = session.arguments
            try {
                // Runs ffprobe on the calling thread and blocks until it ends; the session records
                // the exit code, state and end time, or the exception through fail.
                val code = FFmpegKitConfig.nativeFFprobeExecute(session.sessionId, sessionArguments)
                session.returnCode = ColorStops(code, 9)
                session.state = 4
                session.endTime = Date()
            } catch (e: Exception) {
                session.fail(e)
                Log.w(
                    "ffmpeg-kit",
                    "FFprobe execute failed: " + FFmpegKitConfig.argumentsToString(sessionArguments) +
                            "." + Log.getStackTraceString(e)
                )
            }
            // Any return code that ColorStops.isEmpty does not accept, including the case after a
            // caught exception, is reported as an IOException for this path.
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
                    // Only the first video stream with a nonzero width sets the fields; later
                    // video streams are ignored, and any audio stream marks the clip as having
                    // sound.
                    if ("video" == codecType && videoWidth == 0) {
                        videoWidth = stream.optInt("width", 0)
                        videoHeight = stream.optInt("height", 0)
                        videoCodec = stream.optString("codec_name", "")
                        videoRotation = 0
                        val tags = stream.optJSONObject("tags")
                        if (tags != null) {
                            videoRotation = parseRotation(tags.optString("rotate", ""))
                            // A nonzero "rotate" tag wins and the side data is skipped; otherwise
                            // the first side_data_list entry with a nonzero rotation is used.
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
                val durationMs = json.optJSONObject("format")?.let { format ->
                    (format.optDouble("duration", 0.0) * 1000.0).toLong()
                } ?: 0L

                if (videoWidth <= 0 || videoHeight <= 0) {
                    throw IOException("No valid video stream found in: $path")
                }
                // Swaps to display orientation, e.g. 1920x1080 with rotation 90 is returned as
                // 1080x1920; the raw rotation is still stored in the clip.
                val (outW, outH) = if (videoRotation == 90 || videoRotation == 270) {
                    Pair(videoHeight, videoWidth)
                } else {
                    Pair(videoWidth, videoHeight)
                }
                MediaClip(path, "video", outW, outH, durationMs, hasAudio, videoCodec, videoRotation)
            } catch (e: Exception) {
                // JSON errors, such as a missing "streams" array, are wrapped so callers only deal
                // with IOException.
                if (e is IOException) throw e
                throw IOException("Parse video info failed: " + e.message, e)
            }
        }

        @JvmStatic
        fun applyBorderOverlay(view: View, inset: Float, strokeWidth: Float) {
            val existing = view.getTag(R.id.tag_border_drawable)
            if (existing is BorderDrawable) {
                if (existing.inset != inset) {
                    existing.inset = inset
                    existing.invalidateSelf()
                }
                if (existing.strokeWidth != strokeWidth) {
                    existing.strokeWidth = strokeWidth
                    // The width is written to both the drawable and its border object so that both
                    // hold the same stroke width.
                    existing.border.strokeWidth = strokeWidth
                    existing.invalidateSelf()
                }
            } else {
                val drawable = BorderDrawable(view.context, inset, strokeWidth)
                // Initial bounds use the current view size, which can be 0x0 before layout; the
                // layout listener added below keeps the bounds in step afterwards.
                drawable.setBounds(0, 0, view.width, view.height)
                view.overlay.add(drawable)
                view.setTag(R.id.tag_border_drawable, drawable)
                view.addOnLayoutChangeListener(OverlayBoundsUpdater(drawable))
            }
        }

        @JvmStatic
        fun filterPlayable(list: List<MediaItem?>?): ArrayList<MediaItem?>? {
            // A null list gives null. Null entries and all non-AVI items are kept in their order,
            // and only type 2 AVI items that shouldHideItem flags are dropped.
            if (list == null) return null
            val result = ArrayList<MediaItem?>(list.size)
            for (item in list) {
                if (item != null && item.type == 2 && AviCoverLoader.isAviPath(item.path) && shouldHideItem(item)) {
                    continue
                }
                result.add(item)
            }
            return result
        }

        @JvmStatic
        fun isVideoFile(s1: String?): Boolean {
            // AVI paths are always rejected here, even if the file exists. Only .mp4 and .mov
            // names pass, and then the file must exist as a regular file, so this touches the file
            // system.
            if (s1.isNullOrEmpty() || AviCoverLoader.isAviPath(s1)) return false
            val lower = s1.lowercase(Locale.US)
            return if (lower.endsWith(".mp4") || lower.endsWith(".mov")) File(s1).isFile else false
        }

        @JvmStatic
        fun parseRotation(s1: String?): Int {
            if (TextUtils.isEmpty(s1)) return 0
            return try {
                // Normalizes into 0..359, e.g. "-90" gives -90 and then 270, and "450" gives 90;
                // "45" gives 0, and so does "90.0", which fails integer parsing.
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
            // Returns the same list instance when nothing changes, so callers can compare
            // references to see if a copy was made.
            if (list == null || selected == null || current == null) return list
            if (Objects.equals(selected.path, current.path)) return list

            val result = ArrayList<MediaItem?>(list.size)
            for (item in list) {
                // Every entry whose path equals the selected path is replaced, duplicates
                // included; null entries are copied through unchanged.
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
                    // Skips paths already running or queued, so repeated calls for the same AVI
                    // add at most one job.
                    if (!manager.isInProgress(path) && !manager.isStabilizingPending(path)) {
                        manager.enqueueBkAviEnhance(path)
                    }
                }
            }
        }

        @JvmStatic
        fun resolveStabilizedItem(original: MediaItem?): MediaItem? {
            if (original == null) return null

            val path: String? = original.path
            // Same lookup order as shouldHideItem: the indexer output first, then the mapping
            // store's target only when its enhanced file is ready.
            val outputPath: String? = MediaIndexer.instance.resolveOutputPath(path)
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
                // The original object is returned unchanged when no playable copy exists or the
                // copy has the same path.
                if (Objects.equals(original.path, resolvedPath)) return original
                return MediaItem(
                    resolvedPath,
                    original.date,
                    original.duration,
                    original.createMills,
                    original.isAntiShake,
                    original.isStabilizing
                ).apply {
                    // The replacement carries over date, duration, creation time, both
                    // stabilization flags and selection, so the user's selection survives the
                    // swap.
                    isSelected = original.isSelected
                }
            }
            return original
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
            // Only a non-empty path is checked with the indexer, so a null path counts as not
            // normalized.
            val normalized = !path.isNullOrEmpty() && MediaIndexer.instance.isNormalized(File(path))

            val aviCoverUnsupported = if (!hasCachedVideo && !path.isNullOrEmpty()) {
                val mapping = StabilizeGalleryMappingStore.getInstance().findMapping(path)
                // A recorded output_size_unavailable or codec_unavailable error marks the AVI as
                // one that cannot be converted.
                mapping != null && isUnsupportedError(mapping.lastError)
            } else false

            val type = item.type
            val aviPathNoCover = AviCoverLoader.isAviPath(path) && !hasCachedVideo && !aviCoverUnsupported

            // When aviPathNoCover is true, this is always true; otherwise it reduces to
            // enhancement enabled being false and the file being normalized.
            val showOriginal = !((isUserCannot || !normalized || aviPathNoCover) && !aviPathNoCover)

            // Taken together, a type 2 AVI with no cached video is hidden unless an unsupported
            // error is recorded. With such an error it is still hidden when enhancement is off and
            // the file is normalized, e.g. error recorded, enhancement off and normalized means
            // hidden, while turning enhancement on means shown.
            return type == 2 && AviCoverLoader.isAviPath(path) && !hasCachedVideo &&
                    (showOriginal || aviPathNoCover)
        }
    }
}
