/*
 * Lays out transcript or summary text on 595 by 842 point pages and writes each as a PDF under the
 * app's files directory, which sharePdf can offer to other apps through a FileProvider URI.
 * exportSummaryPdf relies on splitIntoPages to cut text into page-height pieces, while
 * exportTranscriptPdf flows speaker lines down the page through drawTextBlock. Other helpers build
 * FFmpeg jobs, blend colors through srgbToLinear and linearToSrgb, update media items from a
 * path-keyed map, and split lists into 20-element chunks. The one shared state is pcmDumpStream,
 * which closePcmDumpStream closes and clears.
 */
package com.bumptech.glide

import app.device.ToastUtils
import avi.normalize.NormalizerDefaults
import app.recording.ui.TranscriptionAdapter
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem
import app.util4.appContext
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.AsyncFFmpegExecuteTask
import com.dravelio.glasses.bean.MediaItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import media.ffmpeg.Job
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import text.Strings

abstract class MediaExportHelpers {
    companion object {
        /**
         * The transcript's markdown as the PDF's plain text, line by line: a rule line empties,
         * heading, bullet, number and quote prefixes and fences go, and bold, italic, strike,
         * code, image and link markup keep only their text (as the summary copy strips it).
         */
        @JvmStatic
        fun plainText(markdown: String?): String {
            // Null and empty input both give an empty string.
            if (markdown.isNullOrEmpty()) {
                return ""
            }
            // Splitting on an optional \r before \n and rejoining with \n turns CRLF text into LF.
            // The rules run in order, so bold ** is stripped before single *. Worked: "## **Hi**
            // [site](x)" loses the heading mark, then the bold markers, then the link target,
            // giving "Hi site". Hyphen bullets and "---" lines are not matched, since only * and +
            // bullets and lines of *, _ or spaces are handled.
            return markdown.split(Regex("\\r?\\n")).joinToString("\n") { line ->
                if (line.matches(Regex("^[*_\\s]{3,}$"))) "" else line
                    .replace(Regex("^#{1,6}\\s*"), "").replace(Regex("^\\s*[*+]\\s+"), "")
                    .replace(Regex("^\\s*\\d+\\.\\s+"), "").replace(Regex("^>\\s*"), "")
                    .replace(Regex("^```\\s*$"), "").replace(Regex("^~~~\\s*$"), "")
                    .replace(Regex("\\*\\*(.*?)\\*\\*"), "$1").replace(Regex("__(.*?)__"), "$1")
                    .replace(Regex("\\*(.*?)\\*"), "$1").replace(Regex("_(.*?)_"), "$1")
                    .replace(Regex("~~(.*?)~~"), "$1").replace(Regex("`([^`]*)`"), "$1")
                    .replace(Regex("!\\[([^\\]]*)\\]\\([^)]+\\)"), "$1")
                    .replace(Regex("\\[([^\\]]+)\\]\\([^)]+\\)"), "$1")
            }
        }

        /**
         * On success the field is cleared, so a second call finds null and does nothing.
         */
        @JvmStatic
        fun closePcmDumpStream() {
            // On IOException the stream stays in pcmDumpStream, so a later call tries to close it again.
            val fileOutputStream = pcmDumpStream
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                    pcmDumpStream = null
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Writes the summary to filesDir/pdf/<title>_<pdf_summary text>_DA ECHO.pdf, replacing any
         * file of that name, and returns that File. It returns null after a toast when content is
         * null or empty, and null when layout or writing throws. Worked: the title "Weekly sync
         * 10:30" becomes "Weekly_sync_10_30" in the name.
         */
        @JvmStatic
        fun exportSummaryPdf(
            context: Context,
            title: String,
            content: String?
        ): File? {
            // The same pdf_summary string serves as the centered page-one heading and as part of
            // the file name; when it is empty, no heading is drawn and its area height is 0.
            val string = context.getString(com.dravelio.glasses.R.string.pdf_summary)
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(context, com.dravelio.glasses.R.string.nothing_to_export)
                return null
            } else {
                val formattedTitle = title.replace(":", "_").replace(" ", "_")
                val str = "${formattedTitle}_${context.getString(com.dravelio.glasses.R.string.pdf_summary)}_DA ECHO.pdf"
                // cacheDir holds the output file itself, not a directory, inside filesDir/pdf; the
                // parent directory is created on first use.
                val cacheDir = File(appContext.applicationContext.filesDir.toString() + File.separator + "pdf", str)
                cacheDir.parentFile?.let { parentFile ->
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                }

                val pdfDocument = PdfDocument()
                try {
                    // Header at 18 bold, body at 14 sans-serif. Both are laid out 495 wide, the
                    // 595-point page minus the 50-point left and right margins that the translate
                    // calls apply.
                    val headerPaint = TextPaint().apply {
                        color = Color.BLACK
                        textSize = 18f
                        typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
                        isAntiAlias = true
                    }
                    val contentPaint = TextPaint().apply {
                        color = Color.BLACK
                        textSize = 14f
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                        isAntiAlias = true
                        textAlign = Paint.Align.LEFT
                    }

                    // The heading is measured with the same parameters it is drawn with below, so
                    // the space reserved for it matches what is painted.
                    val titleAreaHeight = if (TextUtils.isEmpty(string)) 0 else {
                        StaticLayout(
                            string, 
                            headerPaint, 
                            495, 
                            Layout.Alignment.ALIGN_CENTER, 
                            1.0f, 
                            0.0f, 
                            false
                        ).height
                    }
                    // Worked: a 24-unit title gives topMargin 50 + 24 + 30 = 104, leaving 842 -
                    // 104 - 80 = 658 for content. splitIntoPages sizes every chunk to this height, including
                    // later pages, whose text starts at 50.
                    val topMargin = 50 + titleAreaHeight + 30
                    val availableContentHeight = 842 - topMargin - 80
                    // Non-empty content always yields at least one chunk, so the document gets at
                    // least one page.
                    val contentPages = splitIntoPages(content, contentPaint, availableContentHeight)
                    for (pageIndex in contentPages.indices) {
                        // Each chunk gets its own 595 by 842 page, and its index doubles as the
                        // PageInfo page number, starting at 0.
                        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, pageIndex).create()
                        val page = pdfDocument.startPage(pageInfo)
                        val canvas = page.canvas
                        if (pageIndex == 0 && !TextUtils.isEmpty(string)) {
                            val headerLayout = StaticLayout(
                                string, 
                                headerPaint, 
                                495, 
                                Layout.Alignment.ALIGN_CENTER, 
                                1.0f, 
                                0.0f, 
                                false
                            )
                            canvas.save()
                            canvas.translate(50f, 50f)
                            headerLayout.draw(canvas)
                            canvas.restore()
                        }

                        val pageContent = contentPages[pageIndex]
                        // Page 0 text starts below the heading block. Later pages have no heading,
                        // so their text starts at the 50-point top margin.
                        val yOffset = if (pageIndex == 0) topMargin else 50
                        if (!TextUtils.isEmpty(pageContent)) {
                            val contentLayout = StaticLayout(
                                pageContent, 
                                contentPaint, 
                                495, 
                                Layout.Alignment.ALIGN_NORMAL, 
                                1.0f, 
                                0.0f, 
                                false
                            )
                            canvas.save()
                            canvas.translate(50f, yOffset.toFloat())
                            contentLayout.draw(canvas)
                            canvas.restore()
                        }

                        // Worked: the second of three pages gets "2 / 3", centered at x 297.5 with
                        // baseline 822, inside the 80-point bottom band left free of content.
                        val pageNumberText = String.format("%d / %d", (pageIndex + 1), contentPages.size)
                        val numberPaint = Paint().apply {
                            color = Color.GRAY
                            textSize = 10f
                            textAlign = Paint.Align.CENTER
                        }
                        canvas.drawText(pageNumberText, 595 / 2.0f, 822f, numberPaint)
                        pdfDocument.finishPage(page)
                    }
                    // finishPage has run for every page before writeTo. The inner finally closes
                    // the document even when opening or writing the file fails, and the outer
                    // catch then turns that failure into a null result.
                    try {
                        FileOutputStream(cacheDir).use { fos ->
                            pdfDocument.writeTo(fos)
                        }
                    } finally {
                        pdfDocument.close()
                    }
                    return cacheDir
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }

        /**
         * Writes every adapter item as speaker_prefix, speaker, a full-width colon and the spoken
         * text, followed by its translation when present. These sit under the raw title, centered
         * at the top of page one. Items flow as blocks: a block the estimate says will not fit
         * above y 802 starts a new page at y 60. Returns the file, or null after a toast when the
         * adapter has no items.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun exportTranscriptPdf(
            context: Context,
            title: String,
            adapter: TranscriptionAdapter
        ): File? {
            val items = adapter.getItems()
            if (items.isEmpty()) {
                ToastUtils.showToast(context, com.dravelio.glasses.R.string.nothing_to_export)
                return null
            } else {
                val formattedTitle = title.replace(":", "_").replace(" ", "_")
                val str = "${formattedTitle}_${context.getString(com.dravelio.glasses.R.string.pdf_transcript)}_DA ECHO.pdf"
                val cacheDir = File(appContext.applicationContext.filesDir.toString() + File.separator + "pdf", str)
                cacheDir.parentFile?.let { parentFile ->
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                }

                val pdfDocument = PdfDocument()
                // One PageInfo is reused for every page started below, so all pages share its size
                // and page number 1.
                val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
                var page = pdfDocument.startPage(pageInfo)
                var canvas = page.canvas
                val titlePaint = TextPaint().apply {
                    color = Color.BLACK
                    textSize = 18f
                    typeface = Typeface.DEFAULT_BOLD
                }
                val titleBounds = Rect()
                // The title is drawn unwrapped on one line, centered by its measured width, with
                // its baseline at y 80.
                titlePaint.getTextBounds(title, 0, title.length, titleBounds)
                canvas.drawText(title, ((595 - titleBounds.width()) / 2).toFloat(), 80f, titlePaint)
                
                // Worked: a title 13 units tall puts the first block at 80 + 13 + 30 = 123.
                var currentBottom = 80 + titleBounds.height() + 30
                for (i in 0 until items.size) {
                    val transcriptionItem = items[i] as RecordingTranscriptionItem
                    val bounds = Rect()
                    val speakerText = appContext.applicationContext.getString(com.dravelio.glasses.R.string.speaker_prefix) + transcriptionItem.speaker.get() + "："
                    val fullText = speakerText + transcriptionItem.text.get()

                    // Measured with the paint as it is left by the previous item
                    val bodyLayoutTemp = StaticLayout(
                        fullText,
                        titlePaint,
                        515,
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0f,
                        0.0f,
                        false
                    )

                    // This 15, plus the 15 and 25 below, makes the page-break estimate larger than
                    // what drawing actually advances by: body height plus 5, then translation
                    // height plus 25.
                    val itemTextHeight = bodyLayoutTemp.height + 15

                    // Prepare translation layout height calculations early
                    titlePaint.typeface = Typeface.DEFAULT
                    val transBounds = Rect()
                    // transHeight starts at 0, the height of an empty Rect, and stays there when
                    // the item has no translation.
                    val translationText = transcriptionItem.translationText.get() as String?
                    var transHeight = transBounds.height()
                    if (!TextUtils.isEmpty(translationText)) {
                        transHeight = StaticLayout(
                            translationText!!,
                            titlePaint,
                            515,
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0f,
                            0.0f,
                            false
                        ).height
                    }

                    // Start a new page when the estimated block would overflow the current one
                    val itemTotalHeight = itemTextHeight + 15 + transHeight + 25

                    // Worked: a 40-unit body and no translation give 40 + 15 + 15 + 0 + 25 = 95.
                    // From currentBottom 720 the sum is 815, which exceeds 802, so the item moves
                    // to a new page drawn from y 60. A block taller than a whole page is not split
                    // further.
                    if (currentBottom + itemTotalHeight > 802) {
                        pdfDocument.finishPage(page)
                        page = pdfDocument.startPage(pageInfo)
                        canvas = page.canvas
                        currentBottom = 60
                    }

                    // Draw Speaker & Content
                    titlePaint.textSize = 14f
                    // The paint stays at 14 regular from here on, so from the second item onward
                    // the measurements above use the same paint as the drawing.
                    titlePaint.typeface = Typeface.DEFAULT
                    
                    // The body is rebuilt from the same fields as fullText and drawn at x 40, 515
                    // wide, leaving a 40-unit margin on each side.
                    currentBottom = drawTextBlock(canvas, speakerText + transcriptionItem.text.get(), currentBottom, titlePaint)
                    currentBottom += 5

                    // Draw Translation
                    val translation = transcriptionItem.translationText.get() as String?
                    if (!TextUtils.isEmpty(translation)) {
                        currentBottom = drawTextBlock(canvas, translation!!, currentBottom, titlePaint)
                        currentBottom += 25
                    }
                }

                // The last page, even if only partly filled, must be finished before writeTo.
                pdfDocument.finishPage(page)
                // Unlike exportSummaryPdf, a write failure here propagates as IOException, after the document is
                // closed.
                try {
                    FileOutputStream(cacheDir).use { fos ->
                        pdfDocument.writeTo(fos)
                    }
                } finally {
                    pdfDocument.close()
                }
                return cacheDir
            }
        }

        /**
         * Draws text wrapped to 515 units, with its top at startY and its left edge at x 40. It
         * returns startY plus the layout height, the y where the next block can begin. save and
         * restore keep the translation from affecting later drawing on the same canvas.
         */
        @JvmStatic
        fun drawTextBlock(canvas: Canvas, text: String, startY: Int, paint: TextPaint): Int {
            val layout = StaticLayout(
                text, paint, 515,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
            )
            
            canvas.save()
            canvas.translate(40f, startY.toFloat())
            layout.draw(canvas)
            canvas.restore()
            
            return startY + layout.height
        }

        /**
         * Builds a Job from the argument array, the optional completion callback and
         * FFmpegKitConfig.i. It wraps that job in an AsyncFFmpegExecuteTask and passes the task to
         * FFmpegKitConfig.f.submit. The job is returned right after submitting.
         */
        @JvmStatic
        fun executeFfmpegAsync(
            arguments: Array<String>,
            completeCallback: FFmpegSessionCompleteCallback?
        ): Job {
            val job = Job(arguments, completeCallback, FFmpegKitConfig.i)
            val ffmpegTask = AsyncFFmpegExecuteTask(job)
            FFmpegKitConfig.f.submit(ffmpegTask)
            return job
        }

        /**
         * Splits a single command string with FFmpegKitConfig.parseArguments, builds a Job with no
         * completion callback and passes it to FFmpegKitConfig.b before returning it. Unlike
         * executeFfmpegAsync, no AsyncFFmpegExecuteTask is created.
         */
        @JvmStatic
        fun executeFfmpeg(commandString: String): Job {
            val splitResult = FFmpegKitConfig.parseArguments(commandString)
            val job = Job(
                splitResult,
                null, 
                FFmpegKitConfig.i
            )
            FFmpegKitConfig.b(job)
            return job
        }

        // Blends two ARGB colors in linear RGB space
        @JvmStatic
        fun blendArgb(fraction: Float, startValue: Int, endValue: Int): Int {
            // Equal colors, and fractions at or beyond 0 or 1, return an input unchanged without
            // rounding through the conversions. Worked: a fraction of -0.2 returns startValue.
            if (startValue == endValue) {
                return startValue
            }
            if (fraction <= 0.0f) {
                return startValue
            }
            if (fraction >= 1.0f) {
                return endValue
            }
            // Each channel is shifted down, masked to 0..255 and scaled to 0..1. Red, green and
            // blue go through srgbToLinear, while alpha is used as it stands.
            val startA = (startValue shr 24 and 255) / 255.0f
            val startR = srgbToLinear((startValue shr 16 and 255) / 255.0f)
            val startG = srgbToLinear((startValue shr 8 and 255) / 255.0f)
            val startB = srgbToLinear((startValue and 255) / 255.0f)
            val endA = (endValue shr 24 and 255) / 255.0f
            val endR = srgbToLinear((endValue shr 16 and 255) / 255.0f)
            val endG = srgbToLinear((endValue shr 8 and 255) / 255.0f)
            val endB = srgbToLinear((endValue and 255) / 255.0f)
            // Each channel pair goes through Strings.lerp with the end value first and the start
            // value repeated as the last argument.
            val interpolatedA = Strings.lerp(endA, startA, fraction, startA)
            val interpolatedR = Strings.lerp(endR, startR, fraction, startR)
            val interpolatedG = Strings.lerp(endG, startG, fraction, startG)
            val interpolatedB = Strings.lerp(endB, startB, fraction, startB)
            val resultR = linearToSrgb(interpolatedR) * 255.0f
            val resultG = linearToSrgb(interpolatedG) * 255.0f
            // After linearToSrgb returns red, green and blue to sRGB, the rounded channels are
            // packed back as alpha<<24, red<<16, green<<8 and blue in the low byte.
            return (Math.round(linearToSrgb(interpolatedB) * 255.0f) 
                or (Math.round(interpolatedA * 255.0f) shl 24) 
                or (Math.round(resultR) shl 16) 
                or (Math.round(resultG) shl 8))
        }

        /**
         * Each type-2 item whose path is a key of updateMap may be replaced by a new MediaItem
         * built from the old item's getters, with selection copied. The input is copied only on
         * the first replacement, so a call that changes nothing returns the very same list object.
         * Null or empty inputs come back as given.
         */
        @JvmStatic
        fun applyDurations(
            list: List<MediaItem?>?,
            updateMap: Map<String?, String?>?
        ): List<MediaItem?>? {
            return if (list != null && !list.isEmpty() && updateMap != null && !updateMap.isEmpty()) {
                var updatedList: MutableList<MediaItem?>? = null
                for (i in list.indices) {
                    val mediaItem = list[i]
                    if (mediaItem != null && mediaItem.getType() == 2) {
                        val path = mediaItem.getPath()
                        if (updateMap.containsKey(path)) {
                            val newCreateMills = updateMap[path]
                            var shouldUpdate: Boolean
                            // A null map value only affects normalizing items. If the path is null
                            // or no pending normalize record matches the file, the item is
                            // replaced by a copy with normalizing cleared; otherwise it is kept.
                            if (newCreateMills == null) {
                                shouldUpdate = true
                                if (mediaItem.isNormalizing()) {
                                    val file = if (path != null) File(path) else null
                                    if (file == null || !NormalizerDefaults.INSTANCE.isPendingValid(file)) {
                                        shouldUpdate = false
                                    }
                                    if (!shouldUpdate) {
                                        val newItem = MediaItem(path, mediaItem.getDate(), mediaItem.getDuration(), mediaItem.getCreateMills(), mediaItem.isAntiShake(), mediaItem.isStabilizing())
                                        newItem.setSelected(mediaItem.isSelected())
                                        newItem.setNormalizing(false)
                                        if (updatedList == null) {
                                            updatedList = ArrayList(list)
                                        }
                                        updatedList!![i] = newItem
                                    }
                                }
                            } else {
                                // A non-null map value is compared with the item's duration
                                // string, and in any copy it takes the place of the duration.
                                // Worked: take an item with duration "00:10", not normalizing and
                                // with no matching pending record. Given "00:12", it is replaced
                                // by a copy with "00:12" and normalizing false; given "00:10", it
                                // is left alone.
                                val hasSameCreateMills = newCreateMills == mediaItem.getDuration()
                                if (!hasSameCreateMills || mediaItem.isNormalizing()) {
                                    // The new normalizing flag is true only when the path is
                                    // non-null and a pending normalize record matches the file.
                                    shouldUpdate = true
                                    val fileOfItem = mediaItem.getPath()?.let { File(it) }
                                    if (fileOfItem == null || !NormalizerDefaults.INSTANCE.isPendingValid(fileOfItem)) {
                                        shouldUpdate = false
                                    }
                                    val needsNewItem = !hasSameCreateMills
                                    // A copy is made when the value differs or the normalizing
                                    // flag must flip. A normalizing item with the same value whose
                                    // pending record still matches is kept as is.
                                    if (needsNewItem || mediaItem.isNormalizing() != shouldUpdate) {
                                        val newItem = MediaItem(mediaItem.getPath(), mediaItem.getDate(), newCreateMills, mediaItem.getCreateMills(), mediaItem.isAntiShake(), mediaItem.isStabilizing())
                                        newItem.setSelected(mediaItem.isSelected())
                                        newItem.setNormalizing(shouldUpdate)
                                        if (updatedList == null) {
                                            updatedList = ArrayList(list)
                                        }
                                        updatedList!![i] = newItem
                                    }
                                }
                            }
                        }
                    }
                }
                if (updatedList == null) {
                    list
                } else {
                    updatedList
                }
            } else {
                list
            }
        }

        // Splits the list into copies of at most 20 elements each
        @JvmStatic
        fun <T> splitIntoChunks(list: ArrayList<T>): ArrayList<List<T>> {
            val chunkList = ArrayList<List<T>>()
            if (list.isEmpty()) {
                return chunkList
            }
            // Worked: 45 elements give chunks of 20, 20 and 5. Each chunk is a fresh ArrayList, so
            // later changes to the input do not reach it.
            for (startIndex in list.indices step 20) {
                val endIndex = Math.min(list.size, startIndex + 20)
                val rawList = list.subList(startIndex, endIndex)
                val rawList1 = ArrayList(rawList)
                chunkList.add(rawList1)
            }
            return chunkList
        }

        /**
         * Values at or below 0.04045 use the linear segment and the rest use the 2.4 power curve.
         * Worked: 0.04 gives about 0.0031, just under the 0.0031308 threshold of linearToSrgb, so
         * the two pieces meet.
         */
        @JvmStatic
        fun srgbToLinear(value: Float): Float {
            if (value <= 0.04045f) {
                return value / 12.92f
            }
            return Math.pow(((value + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
        }

        @JvmStatic
        fun linearToSrgb(value: Float): Float {
            // Inverse of srgbToLinear; 0.41666 is 1/2.4. Worked: 0.214 maps back to about 0.5.
            if (value <= 0.0031308f) {
                return value * 12.92f
            }
            return (Math.pow(value.toDouble(), 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776).toFloat()
        }

        /**
         * Offers an existing PDF to other apps through a send chooser; a null or missing file gets
         * the pdf_share_failed toast instead.
         */
        @JvmStatic
        fun sharePdf(context: Context, pdfFile: File?) {
            if (pdfFile != null && pdfFile.exists()) {
                // The authority is the package name plus ".fileprovider".
                // FileProvider.getUriForFile throws IllegalArgumentException when no provider with
                // that authority is configured for the file's directory.
                val uri = FileProvider.getUriForFile(
                    appContext.applicationContext, 
                    appContext.getApplicationContext().packageName + ".fileprovider", 
                    pdfFile
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the receiving app open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The intent has no FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
                // an activity from a non-Activity context, so context is expected to be an
                // Activity.
                context.startActivity(Intent.createChooser(intent, "分享PDF文件"))
            } else {
                ToastUtils.showToastText(appContext.applicationContext, context.getString(com.dravelio.glasses.R.string.pdf_share_failed))
            }
        }

        // Splits text into page-sized chunks that fit the given height at a width of 495
        @JvmStatic
        fun splitIntoPages(content: String?, paint: TextPaint, availableHeight: Int): ArrayList<String> {
            val pages = ArrayList<String>()
            if (TextUtils.isEmpty(content)) return pages
            val contentLength = content!!.length
            var currentIndex = 0
            val textWidth = 495
            while (currentIndex < contentLength) {
                val remainingText = content.substring(currentIndex)
                val layout = StaticLayout(remainingText, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
                val lineCount = layout.lineCount
                var lastLineBottom = 0
                var maxLineBottom = 0.0f
                for (i in 0 until lineCount) {
                    val currentLineBottom = layout.getLineBottom(i).toFloat()
                    if (currentLineBottom <= availableHeight) {
                        maxLineBottom = currentLineBottom
                        lastLineBottom = i
                    } else {
                        break
                    }
                }
                if (lastLineBottom == 0 && maxLineBottom == 0.0f) {
                    lastLineBottom = 0
                }
                // getLineEnd gives an offset into remainingText, so it is added to currentIndex to
                // index the full content.
                val actualPageBottom = layout.getLineEnd(lastLineBottom)
                val endIndex = currentIndex + actualPageBottom
                val pageText = content.substring(currentIndex, endIndex)
                pages.add(pageText)
                currentIndex = endIndex
                // Further line breaks after the cut are skipped so the next page does not open
                // with blank lines.
                while (currentIndex < contentLength && (content[currentIndex] == '\n' || content[currentIndex] == '\r')) {
                    currentIndex++
                }
                // A cut of zero characters would repeat the same pass forever, so it ends the
                // split.
                if (actualPageBottom == 0) {
                    break
                }
            }
            return pages
        }

        // True unless the item's duration text is a plain digits-and-colon time
        @JvmStatic
        fun needsDurationLookup(mediaItem: MediaItem?): Boolean {
            // The result is also false for null items, items whose type is not 2 and items with no
            // path, while a normalizing item always needs a lookup. Worked: "03:25" and "123:45"
            // pass as times and return false. "1:02:03" returns true, because its first colon is a
            // non-digit away from the third-from-last position.
            if (mediaItem == null || mediaItem.getType() != 2) return false
            val path = mediaItem.getPath()
            if (path == null || path.isEmpty()) return false
            if (mediaItem.isNormalizing()) return true
            val duration = mediaItem.getDuration()
            if (duration == null || duration.isEmpty()) return true
            // A length of at least five means a time needs two digits after the colon and at least
            // two before it, so "1:02" returns true.
            if (duration.length < 5 || duration[duration.length - 3] != ':') return true
            for (i in 0 until duration.length) {
                val c = duration[i]
                if (i != duration.length - 3 && (c < '0' || c > '9')) {
                    return true
                }
            }
            return false
        }

        /**
         * The shared stream closed by closePcmDumpStream; null when none is open.
         */
        @JvmField
        var pcmDumpStream: FileOutputStream? = null
    }
}
