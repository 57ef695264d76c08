/*
 * Turns an export request into a VideoProject render plan. Each timeline item becomes a
 * RenderSegment with its own ffmpeg filter, and the plan adds a global filter chain, a background
 * chosen by orientation, an optional background-music path and a timestamped output file.
 * compileRenderPlan always leaves the tag null, and compileRenderPlanTagged rebuilds the same plan
 * with a caller tag. Failing to create the output directory throws IOException. A music asset that
 * fails to resolve is logged and the plan is built without it.
 */
package app.binding3

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import media.assets.AssetPathResolver
import media.model.ExportRequest
import media.model.RenderSegment
import media.model.Sticker
import media.model.TimelineItem
import media.model.VideoProject
import media.runtime.ColorStops
import app.log.AppLog
import logging.LogHelper
import app.text.StringUtils

object RenderPlanCompiler {

        @JvmStatic
        @Throws(IOException::class)
        fun compileRenderPlan(context: Context, request: ExportRequest, bgmVolume: Float?): VideoProject {
            val template = request.template
            val segments = ArrayList<RenderSegment>()
            val width = request.width
            val height = request.height
            for (element in request.items) {
                // Clips that can be copied keep only this sample-aspect reset.
                var filter = "setsar=1"
                val item = element as TimelineItem
                val clip = item.clip
                val path = clip.path
                val type = clip.type
                val isImage = "image" == type
                // A clip already matching the output can be used without re-encoding
                val canCopy = !isImage && "video" == type && "h264".equals(clip.codec, ignoreCase = true) &&
                    clip.rotation == 0 && clip.width == width && clip.height == height
                // Every clip that is not copied is scaled to exactly the output width and height.
                if (!canCopy) {
                    // "cover" fills the frame and crops the overflow. For example, a 1920x1080
                    // clip in a 1080x1920 output is scaled up until both sides cover the target,
                    // then cropped to 1080:1920.
                    if ("cover" == item.fitMode) {
                        filter = StringUtils.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=increase,crop=")
                            .append(width).append(":").append(height).append(",setsar=1").toString()
                    } else {
                        // Any other fit mode fits inside the frame and pads with black, centred by
                        // (ow-iw)/2 and (oh-ih)/2. For example, a 1080x1920 clip in a 1920x1080
                        // output scales to about 608x1080 with about 656 pixels of padding on each
                        // side.
                        filter = StringUtils.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=decrease,pad=")
                            .append(width).append(":").append(height).append(":(ow-iw)/2:(oh-ih)/2:color=black,setsar=1").toString()
                    }
                }
                // Converts milliseconds to seconds, so startMs 2500 becomes 2.5.
                val start = item.startMs / 1000.0f
                // Images always last 1 second, whatever durationMs says.
                val duration = if (isImage) 1.0f else item.durationMs / 1000.0f
                segments.add(RenderSegment(path, filter, start, duration, isImage, canCopy))
            }
            // A square output counts as landscape because of >=.
            val background = AssetPathResolver.resolve(if (width >= height) template.landscapeBackground else template.portraitBackground)
            var audio = template.audio
            val bgmPath: String?
            if (audio != null && audio.text.isNotEmpty()) {
                val bgmAsset = audio.text
                var resolved: String?
                try {
                    resolved = AssetPathResolver.resolve(bgmAsset)
                    AppLog.logDebug("RenderPlanCompiler", "Resolved BGM path: $bgmAsset -> $resolved")
                } catch (e: Exception) {
                    LogHelper.logError(e, StringBuilder("Resolve BGM failed for: ").append(bgmAsset).append(", error: "), "RenderPlanCompiler")
                    resolved = null
                }
                bgmPath = resolved
            } else {
                LogHelper.appendAndLog(StringBuilder("No audio config or no BGM asset for template: "), template.id, "RenderPlanCompiler")
                bgmPath = null
            }
            // When a volume is given and audio exists, audio is rebuilt with bgmVolume as its
            // second field. This also happens when bgmPath stayed null.
            if (bgmVolume != null && audio != null) {
                val volume: Float = bgmVolume
                audio = Sticker(audio.text, volume, audio.angle, audio.startMs, audio.endMs)
            }
            val builder = StringBuilder()
            val preview = request.preview
            // Preview plans letterbox the whole output to width x height. Exports keep only
            // setsar=1.
            if (preview) {
                builder.append(
                    StringUtils.pair(width, height, "scale=", ":", ":force_original_aspect_ratio=decrease,pad=")
                        .append(width).append(":").append(height).append(":(ow-iw)/2:(oh-ih)/2:color=black,setsar=1").toString()
                )
            } else {
                builder.append("setsar=1")
            }
            val emptySuffix = ""
            val videoFilter = request.filter
            // The extra filter is the third part of request.filter. A null filter gives "", and
            // nothing is appended.
            val extraFilter: String? = if (videoFilter == null) "" else videoFilter.third
            if (!TextUtils.isEmpty(extraFilter)) {
                // The extra filter joins after a comma, so "setsar=1" followed by X becomes
                // "setsar=1,X".
                builder.append(",")
                builder.append(extraFilter)
            }
            val filterChain = builder.toString()
            template.layers.isEmpty()
            val prefix = if (preview) "preview" else "vlog-"
            // getExternalFilesDir can return null when shared storage is unavailable, and then the
            // app's internal files directory is used.
            val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            val outputDir = if (externalFilesDir == null) {
                File(context.filesDir, "video_builder")
            } else {
                File(externalFilesDir, "video_builder")
            }
            // An existing directory passes. Only a failed mkdirs on a missing directory throws.
            if (!outputDir.exists() && !outputDir.mkdirs()) {
                throw IOException("Cannot create output directory")
            }
            val locale = Locale.US
            // Locale.US keeps the digits ASCII, and the milliseconds keep names from the same
            // second apart.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", locale).format(Date())
            // An underscore is added only when the prefix does not end in "-", giving "preview_" +
            // timestamp + ".mp4" or "vlog-" + timestamp + ".mp4".
            val fileName = prefix + (if (!prefix.endsWith("-")) "_" else emptySuffix) + timestamp + ".mp4"
            val outputPath = File(outputDir, fileName).absolutePath
            val encodeConfig = template.encodeConfig
            return VideoProject(segments, filterChain, background, bgmPath, audio, outputPath, preview, width, height, null, encodeConfig)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun compileRenderPlanTagged(context: Context, request: ExportRequest, tag: String?, bgmVolume: Float?): VideoProject {
            // Builds the full plan first, including creating the directory, then copies every
            // field with only the tag replaced.
            val plan = compileRenderPlan(context, request, bgmVolume)
            return VideoProject(
                plan.segments, plan.filterChain, plan.background, plan.bgmPath, plan.audio,
                plan.outputPath, plan.preview, plan.width, plan.height, tag, plan.encodeConfig,
            )
        }

}
