/*
 * Maps each File to a MediaItem: images carry only the path and the formatted modification time,
 * while other files also get flags from the processed-name check and the stabilize queue.
 */
package androidx.navigation.internal



import app.func.Mapper
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import app.media3.MediaUtils
import app.firmware.ota.ImageFileChecker
import app.keepalive.AppUtils

import java.io.File

/** The media list's mapper from a file to its item (time and date, stabilized and processed flags). */
class FileMediaItemMapper(@JvmField val a: Int) : Mapper {

    override fun apply(value: Any): Any {
        val file = value as File
        // The file's last-modified time, shown formatted and stored raw.
        val size = file.lastModified()
        val sizeText = AppUtils.formatTime(size)
        if (ImageFileChecker.isImage(file)) {
            return MediaItem(file.absolutePath, sizeText, size)
        }
        val absolutePath = file.absolutePath
        val marked = MediaUtils.isProcessedName(file.name)
        // True if the name is marked processed, else true only when no stabilizing is pending.
        val unprocessed = if (!marked) !StabilizeManager.getInstance().isStabilizingPending(absolutePath) else marked
        val stabilized = StabilizeManager.getInstance().isStabilizingPending(absolutePath)
        return MediaItem(absolutePath, sizeText, "", size, unprocessed, stabilized)
    }
}
