/*
 * Helpers for image backup, temp-file paths, zip header lookup, byte and bit decoding,
 * transport-stream timestamps and lenient formatting. The backup path starts at
 * backupImportedOriginals. A debug preference gates it, and it filters the paths before handing
 * each file to backupOriginalFile. That function picks by API level: it either copies into a
 * public Pictures folder and asks the media scanner to index the copy, or it goes through
 * MediaStore. The MediaStore route uses backupExists to skip duplicates and publishes a pending
 * row only after the copy is verified. appContext must be assigned before any backup runs.
 */
@file:JvmName("ImageBackupUtils")

package app.util4

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import app.binding.BleSessionHolder
import app.bluetooth.Callable2
import com.dravelio.glasses.home.media.utils.ImmutableStringSet
import json.JsonUtils
import app.log.AppLog
import app.firmware.ota.ImageFileChecker
import packet.KeyedPacket
import packet.TransferSession
import androidx.media3.common.util.ParsableByteArray
import app.prefs2.PrefsHolder
import com.google.common.collect.Sets
import text.Strings
import java.util.zip.ZipException
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.AccessController
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.security.PrivilegedAction

/**
 * Read by both backup paths to reach the application context; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
lateinit var appContext: Context

/**
 * Returns the absolute paths whose backup threw; null, blank, missing, non-file or non-image paths
 * are skipped silently and are not reported as failures.
 */
fun backupImportedOriginals(files: List<String?>?): ImmutableStringSet {
    // Returned unchanged when the preference is off or the list is null or empty.
    val result = ImmutableStringSet.EMPTY
    if (!(PrefsHolder.prefs.preferences as SharedPreferences)
            .getBoolean("debug_save_imported_original_image", false)
    ) {
        return result
    }
    if (files == null || files.isEmpty()) {
        return result
    }

    // A HashSet, so a path listed twice that fails twice is reported once.
    val failedFiles = HashSet<String>()
    files.forEach { filePath ->
        if (filePath.isNullOrEmpty()) {
            return@forEach
        }
        val sourceFile = File(filePath)
        if (!sourceFile.exists() || !sourceFile.isFile) {
            return@forEach
        }
        if (!ImageFileChecker.isImageFile(sourceFile)) {
            return@forEach
        }
        try {
            backupOriginalFile(sourceFile)
        } catch (e: Exception) {
            AppLog.logError(
                "DebugOriginalImageBackup",
                "backup failed, file=${sourceFile.absolutePath}, reason=${e.message}"
            )
            failedFiles.add(sourceFile.absolutePath)
        }
    }
    return ImmutableStringSet(failedFiles)
}

/**
 * Delta swap: every bit selected by mask trades places with the bit shift positions above it.
 * Example value=0b01, mask=0b01, shift=1 gives t=1 and result 1 xor (1 xor 2) = 0b10.
 */
fun xorShiftInt(value: Int, mask: Int, shift: Int): Int {
    val t = mask and ((value ushr shift) xor value)
    return value xor (t xor (t shl shift))
}

/**
 * Same delta swap as xorShiftInt on a Long, with shift as the first parameter.
 */
fun xorShiftLong(shift: Int, value: Long, mask: Long): Long {
    val t = mask and ((value ushr shift) xor value)
    return t xor (t shl shift) xor value
}

/**
 * Returns the given set itself when non-empty, so later changes to it show through; only an empty
 * input is replaced by the shared empty set.
 */
fun <E> buildSet(sb: MutableSet<E>): Set<E> {
    return if (sb.size > 0) sb else emptySet()
}

/**
 * Each byte becomes two lowercase hex digits plus a space, so [0x0A, 0xFF] gives "0a ff " with a
 * trailing space; a null array gives the text "null".
 */
fun bytesToHex(data: ByteArray?): String {
    if (data == null) {
        return "null"
    }
    val sb: StringBuilder = StringBuilder()
    for (i in data.indices) {
        var hex = Integer.toHexString(
            (data[i]
                .toInt() and 255)
        )
        if (hex.length == 1) {
            hex = "0$hex"
        }
        sb.append(hex)
        sb.append(" ")
    }
    return sb.toString()
}

/**
 * A missing source is logged and returns without throwing; only a backup folder that cannot be
 * created, or a failing copy, throws.
 */
@Throws(IOException::class)
fun backupOriginalFile(sourceFile: File) {
    val source = sourceFile
    if (!source.exists() || !source.isFile) {
        AppLog.logWarn(
            "DebugOriginalImageBackup",
            "skip missing source file: ${source.absolutePath}"
        )
        return
    }
    // From Android Q the public Pictures folder is reached through MediaStore instead of a direct
    // file path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        backupOriginalFileByMediaStore(source)
        return
    }
    val directory = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Da Echo Original Cache"
    )
    if (!directory.exists() && !directory.mkdirs()) {
        throw IOException("create backup directory failed: ${directory.absolutePath}")
    }
    var targetFile = File(directory, source.name)
    // A same-named file of equal length counts as an existing backup and nothing is copied.
    if (targetFile.exists() && targetFile.length() == source.length()) {
        AppLog.logDebug(
            "DebugOriginalImageBackup",
            "backup already exists: ${targetFile.absolutePath}"
        )
    } else {
        // A name clash with a different length gets a "<millis>_" prefix, so a 1000-byte a.jpg
        // beside a 900-byte a.jpg is written as "<millis>_a.jpg" and the older file is kept.
        if (targetFile.exists()) {
            targetFile = File(
                directory,
                "${System.currentTimeMillis()}_${source.name}"
            )
        }
        source.inputStream().use { input ->
            targetFile.outputStream().use { output ->
                input.copyTo(output)
                output.flush()
            }
        }
        // Asks the media scanner to index the new copy; the null callback means completion is not
        // awaited.
        MediaScannerConnection.scanFile(
            appContext.applicationContext,
            arrayOf(targetFile.absolutePath),
            arrayOf(getMimeType(targetFile)),
            null
        )
        AppLog.logDebug(
            "DebugOriginalImageBackup",
            "backup success: ${targetFile.absolutePath}"
        )
    }
}

/**
 * An explicit charset wins, then UTF-8 when the flag is set; otherwise code page 437 is tried,
 * falling back to the platform default charset if the runtime lacks it.
 */
fun decodeBytes(bytes: ByteArray, utf8: Boolean, charset: Charset?): String {
    if (charset != null) {
        return String(bytes, charset)
    }
    if (utf8) {
        return String(bytes, Charsets.UTF_8)
    }
    try {
        return java.lang.String(bytes, "Cp437") as String
    } catch (unused: UnsupportedEncodingException) {
        return String(bytes)
    }
}

/**
 * Deletes the landscape and portrait temp files at their resolved location and also at the fixed
 * names beside the image; a path deleted twice or never created makes delete return false without
 * error.
 */
fun deleteTempFiles(imageFile: File?) {
    if (imageFile == null) {
        return
    }
    val landscapeFile = getLandscapeTempFile(imageFile)
    val portraitFile = getPortraitTempFile(imageFile)
    landscapeFile?.delete()
    portraitFile?.delete()
    val parentFile = imageFile.getParentFile()
    if (parentFile != null) {
        val oldLandscape = File(parentFile, ".tmp_aw_landscape_${imageFile.name}")
        val oldPortrait = File(parentFile, ".tmp_aw_portrait_selected_${imageFile.name}")
        oldLandscape.delete()
        oldPortrait.delete()
    }
}

/**
 * Compares every element without stopping at the first mismatch, walking from the last index to
 * the first.
 */
fun arraysEqual(arr1: IntArray, arr2: IntArray): Boolean {
    if (arr1.size != arr2.size) {
        return false
    }
    var check = true
    for (i: Int in arr1.indices.reversed()) {
        check = check and (arr1[i] == arr2[i])
    }
    return check
}

/**
 * Reads readiness once; the returned value is that reading, so the action runs only when true and
 * its own result is discarded.
 */
fun runIfAllowed(action: Callable2): Boolean {
    val isReady = BleSessionHolder.manager.isReady
    if (isReady) {
        action.call()
    }
    return isReady
}

/**
 * Only a 17-character "XX:XX:XX:XX:XX:XX" string is accepted, anything else yields "". Octets are
 * parsed in reverse into bytes, so bytes[5] is the first octet and bytes[0] the last.
 */
fun maskMacAddress(mac: String?): String {
    if (mac == null || mac.length != 17) {
        return ""
    }
    val bytes = ByteArray(6)
    if (mac.length >= 17) {
        bytes[0] = (Character.digit(mac[15], 16) * 16 + Character.digit(mac[16], 16)).toByte()
        bytes[1] = (Character.digit(mac[12], 16) * 16 + Character.digit(mac[13], 16)).toByte()
        bytes[2] = (Character.digit(mac[9], 16) * 16 + Character.digit(mac[10], 16)).toByte()
        bytes[3] = (Character.digit(mac[6], 16) * 16 + Character.digit(mac[7], 16)).toByte()
        bytes[4] = (Character.digit(mac[3], 16) * 16 + Character.digit(mac[4], 16)).toByte()
        bytes[5] = (Character.digit(mac[0], 16) * 16 + Character.digit(mac[1], 16)).toByte()
    } else {
        bytes[0] = 0
        bytes[1] = 0
        bytes[2] = 0
        bytes[3] = 0
        bytes[4] = 0
        bytes[5] = 0
    }
    // Keeps the first two octets and the last: "AA:BB:CC:DD:EE:FF" becomes "AA:BB:**:**:**:FF".
    return String.format(
        "%02X:%02X:**:**:**:%02X",
        bytes[5], bytes[4], bytes[0],
    )
}

/**
 * Needs at least four bytes; data[0] is the lowest byte, so [0x01, 0x00, 0x00, 0x00] gives 1 and
 * [0x00, 0x00, 0x00, 0x80] gives Int.MIN_VALUE.
 */
fun readLittleEndianInt(data: ByteArray): Int {
    return (data[3].toInt() and 255 shl 24) + (data[2].toInt() and 255 shl 16) + (data[1].toInt() and 255 shl 8) + (data[0].toInt() and 255)
}

/**
 * Looks up the plain name, then the name wrapped in backticks; if both miss it throws, listing the
 * cursor's columns or "unknown" when they cannot be read.
 */
fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
    val index = cursor.getColumnIndex(name)

    if (index >= 0) {
        return index
    }

    val indexAlias = cursor.getColumnIndex("`$name`")

    if (indexAlias >= 0) {
        return indexAlias
    }

    val columnNamesAsString = try {
        cursor.columnNames.joinToString()
    } catch (ex: Exception) {
        Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", ex)
        "unknown"
    }

    throw IllegalArgumentException("column '$name' does not exist. Available columns: $columnNamesAsString")
}

/**
 * A null or blank name throws on the first exact lookup, so the separator fallbacks run only for a
 * real name with no exact match.
 */
@Throws(ZipException::class)
fun getFileHeader(model: TransferSession?, fileName: String?): KeyedPacket? {
    var header = getFileHeaderExact(model, fileName)

    // if no header with exact file name, try replacing slashes
    if (header == null) {
        // Tries all-forward slashes, then all-backslashes, so a mixed name such as "a\b/c" is also
        // tried as "a/b/c" and "a\b\c".
        val newName = fileName?.replace("\\", "/")
        header = getFileHeaderExact(model, newName)
        if (header == null) {
            header = getFileHeaderExact(model, newName?.replace("/", "\\"))
        }
    }
    return header
}

/**
 * Each missing layer (model, decoder, items) and a blank name throws ZipException; an empty list
 * or no match returns null.
 */
@Throws(ZipException::class)
fun getFileHeaderExact(model: TransferSession?, fileName: String?): KeyedPacket? {
    if (model == null) throw ZipException("zip model is null, cannot determine file header with exact match for fileName: " + fileName)

    if (fileName.isNullOrBlank())
        throw ZipException("file name is null, cannot determine file header with exact match for fileName: " + fileName)

    val centralDirectory = model.decoder
    if (centralDirectory == null) throw ZipException("central directory is null, cannot determine file header with exact match for fileName: " + fileName)

    val fileHeaders = centralDirectory.items
    if (fileHeaders == null) throw ZipException("file Headers are null, cannot determine file header with exact match for fileName: " + fileName)

    if (fileHeaders.isEmpty()) {
        return null
    }
    // Entries with a blank id are skipped; the comparison is exact and case-sensitive, and the
    // first matching entry is returned.
    for (fileHeader in fileHeaders as List<KeyedPacket>) {
        val currentFileName = fileHeader.id
        if (currentFileName.isNullOrBlank()) {
            continue
        }
        if (fileName == currentFileName) {
            return fileHeader
        }
    }
    return null
}

/**
 * Maps the extension lowercased in the default locale through MimeTypeMap, so "photo.PNG" looks up
 * "png".
 */
fun getMimeType(file: File): String {
    val name = file.name
    val lastDot = name.lastIndexOf('.')
    // No dot, or a dot as the last character, means no extension, so image/jpeg is assumed, as it
    // is for unknown extensions.
    if (lastDot < 0 || lastDot >= name.length - 1) {
        return "image/jpeg"
    }
    return MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(name.substring(lastDot + 1).lowercase(Locale.getDefault())) ?: "image/jpeg"
}

/**
 * Exported under this JVM name so Java callers get a static isNullOrEmpty(byte[]).
 */
@get:JvmName("isNullOrEmpty")
val ByteArray?.isNullOrEmpty: Boolean
    get() = this == null || this.isEmpty()

/**
 * Case-insensitive check of the name's extension; a null file counts as not JPEG.
 */
@get:JvmName("isJpegFile")
val File?.isJpegFile: Boolean
    get() = this?.name?.lowercase(Locale.US)?.let { name ->
        name.endsWith(".jpg") || name.endsWith(".jpeg")
    } ?: false

/**
 * Picks between the path found by JsonUtils.findTempFile and a fixed ".tmp_aw_landscape_" name in
 * the image's directory.
 */
fun getLandscapeTempFile(imageFile: File?): File? {
    val oldFile = imageFile?.let { JsonUtils.findTempFile(it, "aw", ".tmp_aw_landscape_${it.name}") }
    val legacyPrivateFile = imageFile?.parentFile?.let { File(it, ".tmp_aw_landscape_${imageFile.name}") }
    // A found path that is a file wins, then the fixed path if it is a file; otherwise the found
    // path is returned even though nothing exists there yet. Without a found path the fixed path
    // is used, which is null when the image has no parent.
    return when {
        oldFile == null -> legacyPrivateFile
        oldFile.isFile -> oldFile
        legacyPrivateFile?.isFile == true -> legacyPrivateFile
        else -> oldFile
    }
}

/**
 * Returns null for ClassNotFoundException only; other loading errors propagate.
 */
fun loadClassByName(str: String): Class<*>? {
    return try {
        // The anonymous object's class loader is the one that loaded this code; Class.forName runs
        // only when that loader is null.
        val contextClassLoader = object {}.javaClass.classLoader
        if (contextClassLoader != null) {
            return contextClassLoader.loadClass(str)
        }
        AccessController.doPrivileged(PrivilegedAction { Class.forName(str) })
    } catch (e: ClassNotFoundException) {
        null
    }
}

/**
 * The row is inserted pending, filled, published, then re-read. Any throw before completed is set
 * deletes the row in finally and still reaches the caller, so no half-written entry remains.
 */
private fun backupOriginalFileByMediaStore(sourceFile: File) {
    val resolver = appContext.applicationContext.contentResolver
    val relativePath = Environment.DIRECTORY_PICTURES + "/Da Echo Original Cache/"
    // Skips the insert when a row with the same name, size and relative path already exists.
    if (backupExists(resolver, sourceFile, relativePath)) {
        AppLog.logDebug(
            "DebugOriginalImageBackup",
            "backup already exists: ${sourceFile.name}"
        )
        return
    }

    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
        put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(sourceFile))
        put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        // Keeps the row hidden from other apps while its bytes are written.
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: throw IOException("MediaStore insert returned null")

    var completed = false
    try {
        sourceFile.inputStream().use { input ->
            resolver.openOutputStream(uri)?.use { output ->
                input.copyTo(output)
                output.flush()
            } ?: throw IOException("MediaStore output stream is null")
        }
        val publishValues = ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
        }
        // Clearing IS_PENDING publishes the entry; zero updated rows is treated as failure.
        val updated = resolver.update(uri, publishValues, null, null)
        if (updated <= 0) {
            throw IOException("MediaStore publish returned $updated")
        }
        // The entry is queried again after publishing, so a row that cannot be found by its uri
        // with the source size counts as a failure.
        val visible = resolver.query(uri, arrayOf(MediaStore.MediaColumns.SIZE), null, null, null)
            ?.use { cursor -> cursor.moveToFirst() && cursor.getLong(0) == sourceFile.length() } == true
        if (!visible) {
            throw IOException("MediaStore backup is not visible after publish")
        }
        completed = true
        AppLog.logDebug(
            "DebugOriginalImageBackup",
            "backup success: ${sourceFile.name}, album=Da Echo Original Cache"
        )
    } finally {
        // Runs on every exit, including exceptions from the copy, the update or the verification.
        if (!completed) {
            resolver.delete(uri, null, null)
        }
    }
}

/**
 * Matches on display name, byte size passed as a decimal string, and relative path together; a
 * rename or resize makes it report false.
 */
fun backupExists(
    resolver: ContentResolver,
    sourceFile: File,
    relativePath: String,
): Boolean {
    val projection = arrayOf(MediaStore.MediaColumns._ID)
    val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND " +
        "${MediaStore.MediaColumns.SIZE} = ? AND " +
        "${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
    val args = arrayOf(
        sourceFile.name,
        sourceFile.length().toString(),
        relativePath,
    )
    // A failing query is logged and counts as no backup, so the caller goes on to insert.
    return try {
        resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            null,
        )?.use { cursor ->
            cursor.moveToFirst()
        } == true
    } catch (e: Exception) {
        AppLog.logWarn("DebugOriginalImageBackup", "query existing backup failed: ${e.message}")
        false
    }
}

/**
 * Reads the transport-stream packet header at start. Every rejection path returns the same marker
 * value: a short buffer, an error flag, another packet id, no adaptation field, too short a field,
 * or no PCR flag.
 */
fun readTimestamp(r: ParsableByteArray, start: Int, pid: Int): Long {
    r.setPosition(start)

    if (r.bytesLeft() < 5)
        return -9223372036854775807L

    val h = r.readInt()

    // Transport-error bit of the 4-byte big-endian header.
    if ((h and 0x800000) != 0)
        return -9223372036854775807L

    // The 13-bit packet id sits in bits 8 to 20 of the header.
    if (((h and 0x1FFF00) shr 8) != pid)
        return -9223372036854775807L

    // Adaptation-field-present bit; the PCR can only appear inside that field.
    val hasAF = (h and 0x20) != 0
    if (!hasAF) {
        return -9223372036854775807L
    }

    // Adaptation field
    val afLen = r.readUnsignedByte()
    if (afLen < 7 || r.bytesLeft() < 7) {
        return -9223372036854775807L
    }

    // Flag byte of the adaptation field; 0x10 marks a PCR as present.
    val flags = r.readUnsignedByte()
    if ((flags and 0x10) == 0) {
        return -9223372036854775807L
    }

    // Six PCR bytes; only the first 33 bits are used, so b = [0, 0, 0, 1, 0x80, x] gives (1 shl 1)
    // or 1 = 3 and the extension bits are ignored.
    val b = ByteArray(6)
    r.readBytes(b, 0, 6)

    // 33-bit PCR base
    return ((b[0].toLong() and 0xFF) shl 25) or
            ((b[1].toLong() and 0xFF) shl 17) or
            ((b[2].toLong() and 0xFF) shl 9) or
            ((b[3].toLong() and 0xFF) shl 1) or
            ((b[4].toLong() and 0xFF) shr 7)
}

/**
 * Places ".tmp_aw_portrait_selected_<name>" in the directory of the resolved landscape temp file.
 * The !! holds because a landscape path only exists when imageFile is non-null.
 */
fun getPortraitTempFile(imageFile: File?): File? {
    return getLandscapeTempFile(imageFile)?.parentFile?.let { File(it, ".tmp_aw_portrait_selected_${imageFile!!.name}") }
}

/**
 * Empty input gives the shared empty set and one element gives an immutable singleton. More
 * elements give a LinkedHashSet in first-seen order with duplicates dropped, so setOf(b, a, b) is
 * [b, a].
 */
fun <T> setOf(vararg elements: T): Set<T> {
    if (elements.isEmpty()) {
        return emptySet()
    }
    if (elements.size == 1) {
        return Collections.singleton(elements[0])
    }
    val set = Sets.newLinkedHashSetWithExpectedSize<T>(elements.size)
    for (element in elements) {
        set.add(element)
    }
    return set
}

/**
 * Big-endian: b0 is the high byte, so (0x01, 0x02) gives 258; the result is always 0 to 65535.
 */
fun readUnsignedShort(b0: Byte, b1: Byte): Int =
    ((b0.toInt() and 0xFF) shl 8) or (b1.toInt() and 0xFF)

/**
 * Only "%s" is recognised as a placeholder. Extra placeholders stay as literal text, so ("%s-%s",
 * 1) gives "1-%s"; extra arguments are bracketed, so ("x=%s", 1, 2) gives "x=1 [2]".
 */
fun formatLenient(template: String, vararg args: Any?): String {
    // Each argument is replaced in place by its string form; a failing toString() is logged and described instead
    @Suppress("UNCHECKED_CAST")
    val values = args as Array<Any?>
    for (i in values.indices) {
        val arg = values[i]
        values[i] = if (arg == null) {
            "null"
        } else {
            try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                Logger.getLogger("com.google.common.base.Strings").logp(
                    Level.WARNING,
                    "com.google.common.base.Strings",
                    "lenientToString",
                    "Exception during lenientFormat for $objectToString",
                    e
                )
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
    }

    val builder = StringBuilder(template.length + 16 * values.size)
    var argIndex = 0
    var templateStart = 0

    // Each pass copies the text up to the next "%s", then one argument, and resumes two characters
    // after the placeholder.
    while (argIndex < values.size) {
        val placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(values[argIndex++])
        templateStart = placeholderStart + 2
    }
    builder.append(template, templateStart, template.length)

    // Arguments without a placeholder are appended in square brackets
    if (argIndex < values.size) {
        builder.append(" [")
        builder.append(values[argIndex++])
        while (argIndex < values.size) {
            builder.append(", ")
            builder.append(values[argIndex++])
        }
        builder.append(']')
    }
    return builder.toString()
}
