/*
 * Holds static helpers that check imported images before use, along with byte, hex, text-reading
 * and scroll-offset utilities, a change-resolution routine, and abstract view and byte-transform
 * hooks for subclasses. Image checks go from validateImage to validateImageWithOptions. That
 * method filters out temporary and non-image names, reuses a per-path "length:lastModified" stamp
 * from ImportedImageValidationCache, and defers files the downloader has not yet recorded.
 * Anything left goes to checkImageDecodable. Files that fail decoding are moved by
 * isolateRejectedFile into a unique folder under media_diagnostics/invalid_images, the same root
 * copyToDiagnostics copies into. writeCacheStamp, getCacheFile and needsRevalidation share one
 * two-line file format holding a length and a modification time.
 */
package com.dravelio.base.utils

import enums.ActionKind
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.os.Build
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.util4.appContext
import com.dravelio.glasses.BaseApplication
import app.audio.record.ActionDispatcher
import media.download.DownloadHolder
import json.JsonUtils
import app.log.AppLog
import app.lorromex.AlignedWord
import app.lorromex.AlignmentResult
import app.lorromex.ChangeItem
import app.lorromex.ChangeResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

/**
 * Subclasses supply the abstract view, margin and byte hooks, while all file and image logic lives
 * in the companion and needs no instance.
 */
abstract class FileUtils {
    companion object {
        /**
         * A static mutable field that stays null until some caller assigns it; nothing in this
         * class reads it.
         */
        @JvmField
        var application: BaseApplication? = null

        @JvmField
        var component: Any? = null

        @JvmStatic
        fun unmodifiableCopy(values: List<Int>?): List<Int> {
            // A null or empty input returns the shared empty list; otherwise the values are copied
            // first, so later changes to the caller's list do not show through.
            return if (values.isNullOrEmpty()) Collections.emptyList() else Collections.unmodifiableList(ArrayList(values))
        }

        /**
         * The method synchronizes on the companion object, so concurrent diagnostic copies, and
         * the image validation that shares this lock, run one at a time.
         */
        @Synchronized
        @JvmStatic
        fun copyToDiagnostics(file: File): Boolean {
            if (!file.isFile) return false
            val root = File(appContext.applicationContext.filesDir, "media_diagnostics/invalid_images")
            if (!root.isDirectory && !root.mkdirs()) return false
            // The nanoTime prefix keeps repeated copies of files with the same name from
            // overwriting each other.
            val destination = File(root, "rejected_media_${System.nanoTime()}_${file.name}")
            // Data is written to a hidden temp file and renamed only once complete, so the
            // destination name never points at a partial copy.
            val temp = File(root, ".tmp_${destination.name}")
            return try {
                FileInputStream(file).use { input ->
                    FileOutputStream(temp).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                        }
                        // The data is flushed to disk before the size check and rename, so a
                        // renamed copy is fully written.
                        output.fd.sync()
                        // The result is false if the byte counts differ or the rename fails; in
                        // both cases the temp file is removed in finally.
                        temp.length() == file.length() && temp.renameTo(destination)
                    }
                }
            } catch (e: IOException) {
                AppLog.logWarn("ImportedImageValidator", "diagnostic_copy_failed,file=${file.name},error=${e.javaClass.simpleName}")
                false
            } catch (e: RuntimeException) {
                AppLog.logWarn("ImportedImageValidator", "diagnostic_copy_failed,file=${file.name},error=${e.javaClass.simpleName}")
                false
            } finally {
                // This runs on success as well, but after a successful rename the temp name no
                // longer exists, so only leftovers are deleted.
                if (temp.exists()) temp.delete()
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun isolateRejectedFile(file: File, directory: File): Boolean {
            if (!directory.isDirectory && !directory.mkdirs()) return false
            // createTempFile reserves a unique name such as rejected_123, which is then turned
            // from a file into a directory.
            val isolated = File.createTempFile("rejected_", "", directory)
            if (!isolated.delete()) return false
            if (!isolated.mkdir()) return false
            // The rejected file keeps its own name inside the unique folder, so two rejected files
            // with the same name never collide.
            if (file.renameTo(File(isolated, file.name))) return true
            // If the move fails, the empty folder is removed and the original file stays where it
            // was.
            isolated.delete()
            return false
        }

        @Throws(IOException::class)
        @JvmStatic
        fun readFileText(file: File): String {
            val output = ByteArrayOutputStream()
            FileInputStream(file).use { input ->
                val buffer = ByteArray(128)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
            }
            // The whole file is buffered and then decoded as UTF-8; malformed byte sequences
            // become replacement characters rather than throwing.
            return String(output.toByteArray(), StandardCharsets.UTF_8)
        }

        @JvmStatic
        fun needsRevalidation(file: File?): Boolean {
            if (file == null || !file.isFile) return false
            val cacheFile = getCacheFile(file)
            if (cacheFile == null || !cacheFile.isFile) return false
            if (!file.isFile) return true
            val stampFile = getCacheFile(file)
            if (stampFile == null || !stampFile.isFile) return true
            try {
                // The stamp uses the format written by writeCacheStamp: the length on the first
                // line and lastModified on the second.
                val lines = readFileText(stampFile).split("\n")
                if (lines.size < 2) return true
                val length = lines[0].trim().toLong()
                val lastModified = lines[1].trim().toLong()
                return !(file.length() == length && file.lastModified() == lastModified)
            } catch (notNumber: NumberFormatException) {
                return true
            } catch (e: IOException) {
                return true
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun readAllBytes(input: InputStream): ByteArray {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (true) {
                val read = input.read(buffer, 0, buffer.size)
                if (read < 0) return output.toByteArray()
                output.write(buffer, 0, read)
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun readFully(input: InputStream, size: Int, output: ByteArray): Int {
            var total = 0
            while (total < size) {
                val read = input.read(output, total, size - total)
                if (read < 0) break
                total += read
            }
            return total
        }

        @JvmStatic
        fun colorToRgba(color: Int): String {
            return String.format(
                Locale.US,
                "rgba(%d,%d,%d,%.3f)",
                Color.red(color),
                Color.green(color),
                Color.blue(color),
                Color.alpha(color) / 255.0
            )
        }

        @JvmStatic
        fun isValidImage(file: File, treatZeroLengthAsComplete: Boolean): Boolean {
            // Only VALID counts; RETRY, MISSING and ISOLATED all give false.
            return validateImage(file, treatZeroLengthAsComplete) == ValidationStatus.VALID
        }

        @JvmStatic
        fun computeScrollY(textView: TextView?, scrollView: ScrollView?, offset: Int, topMargin: Int): Int {
            if (textView == null || scrollView == null) return 0
            var lineY = 0
            // A negative offset skips the lookup, so lineY stays 0 and the result is 0.
            val layout: Layout? = if (offset >= 0) textView.layout else null
            if (layout != null) {
                val length = layout.text.length
                // An offset past the end of the text is clamped to the text length, which selects
                // the last line.
                val lineTop = layout.getLineTop(layout.getLineForOffset(if (offset > length) length else offset))
                lineY = textView.top + (textView.paddingTop + lineTop)
            }
            // Content height comes from the scroll view's first child; the text view's height is
            // used only when the scroll view has no children.
            val contentHeight = if (scrollView.childCount > 0) scrollView.getChildAt(0).height else textView.height
            return minOf(maxOf(0, lineY - maxOf(topMargin, 0)), maxOf(0, contentHeight - scrollView.height))
        }

        @JvmStatic
        fun resolveChanges(
            kind: Int,
            items: List<ChangeItem?>?,
            alignment: AlignmentResult?,
            forceFull: Boolean,
            enabled: Boolean,
            partial: Boolean,
            pendingId: Int
        ): ChangeResult {
            val itemList: List<ChangeItem?> = items ?: Collections.emptyList()
            // A null alignment is replaced by an AlignmentResult with no words and an empty map.
            val current = alignment ?: AlignmentResult(true, true, Collections.emptyList(), Collections.emptyMap())
            val index = ActionKind.toIndex(kind)
            if (index == 0) return ChangeResult.none()
            if (index == 1) {
                if (itemList.isEmpty()) return ChangeResult.none()
                val first = itemList[0]!!
                // Index 1 reports kind 4 only for a positive id whose non-empty text differs from
                // a non-empty previousText.
                if (first.id > 0) {
                    val previousText = first.previousText
                    if (previousText != null && previousText.length > 0) {
                        val text = first.text
                        if (text != null && text.length != 0 && previousText.length != 0 && text != previousText) {
                            return ChangeResult(
                                4,
                                Collections.emptyList(),
                                Collections.singletonList(first),
                                Collections.emptyList(),
                                false,
                                false
                            )
                        }
                    }
                }
                return ChangeResult.none()
            }
            val available = current.valid
            if (index == 2) {
                // Index 2 needs enabled plus an alignment that is both valid and complete;
                // otherwise it returns nothing.
                if (!enabled) return ChangeResult.none()
                if (available && current.complete) {
                    val wordIds = ArrayList<Int>()
                    val words = current.words
                    for (word in words) {
                        // Only positive word indexes are treated as ids; words with index zero or
                        // below are ignored throughout.
                        if (word.index > 0) wordIds.add(word.index)
                    }
                    // A partial request never takes the forced full path, and a partial request
                    // with no items returns nothing.
                    if (partial && forceFull) return ChangeResult.none()
                    if (partial && itemList.isEmpty()) return ChangeResult.none()
                    if (forceFull) {
                        return ChangeResult(2, unmodifiableCopy(wordIds), Collections.emptyList(), Collections.emptyList(), true, true)
                    }
                    if (itemList.isEmpty()) {
                        if (wordIds.isEmpty()) {
                            return ChangeResult(1, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, true)
                        }
                        return ChangeResult(2, unmodifiableCopy(wordIds), Collections.emptyList(), Collections.emptyList(), false, true)
                    }
                    val itemsById = HashMap<Int, ChangeItem>()
                    // Items with null or non-positive ids are dropped. When ids repeat, the later
                    // item replaces the earlier one.
                    for (item in itemList) {
                        if (item != null && item.id > 0) itemsById[item.id] = item
                    }
                    val missingIds = ArrayList<Int>()
                    val changedItems = ArrayList<ChangeItem>()
                    val changedIds = HashSet<Int>()
                    for (word in words) {
                        if (word.index <= 0) continue
                        val item = itemsById[word.index]
                        if (item == null) {
                            // The item still being processed is not reported as missing.
                            if (partial && pendingId > 0 && word.index == pendingId) continue
                            // A word index that appears more than once without a matching item is
                            // added once per occurrence.
                            missingIds.add(word.index)
                            continue
                        }
                        val text = item.text
                        // changedIds ensures each item is listed once, even when several words
                        // share its id.
                        if (text != null && text.length != 0 && text != word.word && changedIds.add(item.id)) {
                            changedItems.add(item)
                        }
                    }
                    if (missingIds.isEmpty() && changedItems.isEmpty()) {
                        return ChangeResult(1, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, true)
                    }
                    // Kind 7 is chosen whenever any text differs, even if ids are also missing.
                    // Kind 3 means only missing ids.
                    val resultKind = if (changedItems.isNotEmpty()) 7 else 3
                    return ChangeResult(
                        resultKind,
                        unmodifiableCopy(missingIds),
                        if (changedItems.isEmpty()) Collections.emptyList() else Collections.unmodifiableList(ArrayList(changedItems)),
                        Collections.emptyList(),
                        false,
                        true
                    )
                }
                return ChangeResult.none()
            }
            if (index != 3) return ChangeResult.none()
            if (itemList.isEmpty()) return ChangeResult.none()
            val first = itemList[0]!!
            val text = first.text
            if (text != null && text.length != 0) {
                val id = first.id
                if (id > 0) {
                    // When the alignment is not valid, kind 6 is returned with no ids and the
                    // first item in the fourth list.
                    if (!available) {
                        return ChangeResult(
                            6,
                            unmodifiableCopy(Collections.emptyList()),
                            Collections.emptyList(),
                            Collections.singletonList(first),
                            false,
                            false
                        )
                    }
                    val word = AlignedWord.findByIndex(current, id)
                    // Kind 5 needs a matching word whose score equals the item's version, with
                    // both positive; for example, version 3 and score 3 match, but 0 and 0 do not.
                    if (word != null && first.version > 0 && word.score > 0 && first.version == word.score) {
                        return ChangeResult(
                            5,
                            Collections.emptyList(),
                            Collections.emptyList(),
                            Collections.singletonList(first),
                            false,
                            false
                        )
                    }
                    val ids = ArrayList<Int>()
                    if (word != null && word.index > 0) ids.add(word.index)
                    return ChangeResult(6, unmodifiableCopy(ids), Collections.emptyList(), Collections.singletonList(first), false, false)
                }
            }
            return ChangeResult.none()
        }

        @Synchronized
        @JvmStatic
        fun validateImage(file: File, treatZeroLengthAsComplete: Boolean): ValidationStatus {
            // This delegates with a fresh ActionDispatcher, which is passed on to
            // checkImageDecodable.
            return validateImageWithOptions(file, treatZeroLengthAsComplete, ActionDispatcher(17))
        }

        @Synchronized
        @JvmStatic
        fun validateImageWithOptions(
            file: File,
            treatZeroLengthAsComplete: Boolean,
            dispatcher: ActionDispatcher
        ): ValidationStatus {
            val lower = file.name.lowercase(Locale.ROOT)
            // Names such as .tmp_x, temp_12_a.jpg, a.tmp or a.part are still being written and are
            // deferred, even with an image extension.
            if (lower.startsWith(".tmp_") || lower.matches("temp_[0-9]+_.*".toRegex())
                || lower.endsWith(".tmp") || lower.endsWith(".part")) {
                return ValidationStatus.RETRY
            }
            if (!file.name.lowercase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|bmp|gif)".toRegex())) {
                // Non-image extensions are never decoded; an existing file is accepted as it is.
                return if (file.isFile) ValidationStatus.VALID else ValidationStatus.RETRY
            }
            if (!file.isFile) return ValidationStatus.MISSING
            val rawPath: String? = file.absolutePath
            val path = rawPath?.replace('\\', '/')?.let {
                // Paths under /data/data/ are rewritten to /data/user/0/, so both spellings of the
                // same file share one cache key.
                if (it.startsWith("/data/data/")) "/data/user/0/${it.substring(11)}" else it
            }
            // The stamp combines size and modification time, so a file rewritten in place gets a
            // new stamp and is checked again.
            val stamp = "${file.length()}:${file.lastModified()}"
            val cache = ImportedImageValidationCache.getInstance()
            // The cache is loaded and read under its own lock, because other code may use the same
            // cache.
            val lastKnown: String? = if (path == null) null else synchronized(cache) {
                cache.ensureLoaded()
                cache.entries[path] as String?
            }
            // A stored stamp equal to the current one means this exact file was decoded before, so
            // it is accepted without decoding again.
            if (stamp == lastKnown) return ValidationStatus.VALID
            if (!treatZeroLengthAsComplete) {
                // Files inside the download directory whose size and date the downloader has not recorded are still being written.
                val downloader = DownloadHolder.session
                // The check holds the download session's lock while comparing, so the downloader's
                // signature map is not read mid-update.
                val pending = synchronized(downloader) {
                    val diskCache = downloader.pathCache
                    val canonicalPath = try {
                        file.canonicalPath
                    } catch (e: IOException) {
                        file.absolutePath
                    }
                    val rootPath = diskCache.rootPath
                    // Only files under the download root count; a file there is pending until the
                    // downloader's recorded "length:lastModified" matches the current one.
                    rootPath != null && canonicalPath.startsWith(rootPath)
                        && "${file.length()}:${file.lastModified()}" != diskCache.signatures[canonicalPath]
                }
                if (pending) return ValidationStatus.RETRY
            }
            try {
                val decodeError = checkImageDecodable(file, dispatcher)
                // If size or modification time changed during decoding, the result may describe a
                // partial file, so the check is deferred and nothing is cached.
                if (stamp != "${file.length()}:${file.lastModified()}") return ValidationStatus.RETRY
                if (decodeError == null) {
                    cache.putEntry(path, stamp)
                    return ValidationStatus.VALID
                }
                val length = file.length()
                // isolateRejectedFile can throw IOException, which the catch below turns into
                // RETRY.
                val isolated = isolateRejectedFile(file, File(appContext.applicationContext.filesDir, "media_diagnostics/invalid_images"))
                AppLog.logWarn("ImportedImageValidator", "image_rejected,file=${file.name},size=$length,reason=$decodeError,isolated=$isolated")
                // ISOLATED is returned only when the file was actually moved; otherwise the bad
                // file stays put and RETRY is returned.
                return if (isolated) ValidationStatus.ISOLATED else ValidationStatus.RETRY
            } catch (error: IOException) {
                AppLog.logWarn("ImportedImageValidator", "image_validation_deferred,file=${file.name},error=${error.javaClass.simpleName}")
                return ValidationStatus.RETRY
            } catch (error: RuntimeException) {
                AppLog.logWarn("ImportedImageValidator", "image_validation_deferred,file=${file.name},error=${error.javaClass.simpleName}")
                return ValidationStatus.RETRY
            } catch (error: OutOfMemoryError) {
                AppLog.logWarn("ImportedImageValidator", "image_validation_deferred,file=${file.name},error=${error.javaClass.simpleName}")
                return ValidationStatus.RETRY
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun checkImageDecodable(file: File, dispatcher: ActionDispatcher): String? {
            val name = file.name.lowercase(Locale.ROOT)
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                RandomAccessFile(file, "r").use { raf ->
                    if (raf.length() < 4L || raf.readUnsignedShort() != 0xFFD8) return "jpeg_header_invalid"
                    val buffer = ByteArray(8192)
                    var previous = -1
                    var hasEndMarker = false
                    while (true) {
                        val read = raf.read(buffer)
                        if (read == -1) break
                        for (index in 0 until read) {
                            val current = buffer[index].toInt() and 0xff
                            // previous carries across buffer refills, so an FF D9 pair split
                            // between two reads is still found. The pair may appear anywhere after
                            // the first two bytes.
                            if (previous == 0xff && current == 0xd9) hasEndMarker = true
                            previous = current
                        }
                    }
                    if (!hasEndMarker) return "jpeg_end_missing"
                }
            }

            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            // This first pass reads only dimensions and MIME type, without allocating pixels.
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outMimeType == null) {
                return "image_decode_failed"
            }
            var sampleSize = 1
            val maxSide = maxOf(bounds.outWidth, bounds.outHeight)
            // The sample size doubles until the longer side fits in 2048. For example, 5000 px
            // gives 5000, then 2500, then 1250, so the sample size is 4.
            while (maxSide / sampleSize > 2048) sampleSize *= 2
            val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(file), SampleSizeHeaderListener(sampleSize))
                } catch (error: ImageDecoder.DecodeException) {
                    // SOURCE_EXCEPTION means the file could not be read rather than that its data
                    // is bad. Since DecodeException is an IOException, rethrowing it makes the
                    // caller return RETRY instead of rejecting the file.
                    if (error.error == ImageDecoder.DecodeException.SOURCE_EXCEPTION) throw error
                    return "image_decode_failed"
                }
            } else {
                val decodeOptions = BitmapFactory.Options()
                decodeOptions.inSampleSize = sampleSize
                BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
            }
            if (bitmap == null) return "image_decode_failed"
            // The bitmap is needed only to prove decoding works, so its memory is released at
            // once.
            bitmap.recycle()
            return null
        }

        @JvmStatic
        fun writeCacheStamp(file: File, length: Long, lastModified: Long): Boolean {
            val cacheFile = getCacheFile(file) ?: return false
            return try {
                // Passing false overwrites any earlier stamp, and the sync makes the new stamp
                // durable before true is returned.
                FileOutputStream(cacheFile, false).use { output ->
                    output.write("$length\n$lastModified\n".toByteArray(StandardCharsets.UTF_8))
                    output.fd.sync()
                }
                true
            } catch (e: IOException) {
                false
            }
        }

        @JvmStatic
        fun getCacheFile(file: File?): File? {
            if (file == null) return null
            val name = file.name
            val dot = name.lastIndexOf('.')
            // The last extension is dropped unless the dot is the first character: photo.jpg gives
            // photo, while .hidden stays .hidden.
            val stem = if (dot > 0) name.substring(0, dot) else name
            return JsonUtils.resolveFile(file, "bk_enhance", "ff-enhanced-${stem}.source")
        }

        @JvmStatic
        fun hexToBytes(text: String): ByteArray {
            // Each byte needs two hex digits, so odd lengths are rejected up front.
            require(text.length % 2 == 0) { "Expected a string of even length" }
            val output = ByteArray(text.length / 2)
            for (index in output.indices) {
                val high = Character.digit(text[index * 2], 16)
                val low = Character.digit(text[index * 2 + 1], 16)
                require(high != -1 && low != -1) { "input is not hexadecimal" }
                // Upper and lower case digits are both accepted; for example, "0aFF" gives bytes
                // 10 and -1.
                output[index] = (high * 16 + low).toByte()
            }
            return output
        }

        @JvmStatic
        fun bytesToHex(value: ByteArray): String {
            val alphabet = "0123456789abcdef"
            val output = StringBuilder(value.size * 2)
            for (byte in value) {
                // Masking with 0xff makes a negative byte unsigned; for example, -1 becomes 255
                // and is written "ff".
                val unsigned = byte.toInt() and 0xff
                output.append(alphabet[unsigned / 16])
                output.append(alphabet[unsigned % 16])
            }
            return output.toString()
        }
    }

    abstract fun getMarginEnd(params: ViewGroup.MarginLayoutParams): Int

    abstract fun getMarginStart(params: ViewGroup.MarginLayoutParams): Int

    abstract fun isViewDraggable(view: View, offset: Float): Boolean

    abstract fun isInBounds(x: Float, y: Float): Boolean

    abstract fun pxToDp(px: Int): Float

    abstract fun isPositive(value: Float): Boolean

    abstract fun getDefaultSize(): Int

    abstract fun getPadding(): Int

    abstract fun getOffset(): Int

    abstract fun getMaxCount(): Int

    abstract fun decodeToString(startOffset: Int, size: Int, output: ByteArray): String

    abstract fun encodeFromString(value: String, output: ByteArray, sourceOffset: Int, size: Int): Int

    abstract fun getItemCount(): Int

    abstract fun getViewHeight(view: View): Int

    abstract fun getBehaviorState(parent: CoordinatorLayout): Int

    abstract fun isVisibleView(view: View): Boolean

    fun isSuccessfulTransform(startOffset: Int, size: Int, output: ByteArray): Boolean {
        // Only a return value of 0 from transformBytes counts as success.
        return transformBytes(startOffset, size, output) == 0
    }

    abstract fun transformBytes(startOffset: Int, size: Int, output: ByteArray): Int

    abstract fun setMarginStart(params: ViewGroup.MarginLayoutParams, value: Int)

    abstract fun setMargins(params: ViewGroup.MarginLayoutParams, start: Int, end: Int)
}
