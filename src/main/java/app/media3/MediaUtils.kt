/*
 * Collects static media helpers in the companion of an abstract class whose abstract members are
 * left to subclasses. The main path is scheduleStabilization: it filters media items by file
 * existence, supported type, ignore rules and processed-name prefixes. It then routes each
 * remaining item through StabilizeManager and StabilizeGalleryMappingStore state and retry checks
 * before queuing a task, and returns the paths that were accepted. The name helpers (hasPrefix,
 * isStabilizedName, isLegacyStabilized, isProcessedName, stripProcessedPrefix) rely on the same
 * literal output prefixes, so a new prefix has to be added to each of them. The other helpers
 * cover path normalization, a versioned binary waveform cache, reflective Bluetooth profile calls,
 * Glide image loading, span replacement and overflow-aware long arithmetic.
 */
package app.media3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import app.util3.AppUtils
import app.util4.maskMacAddress
import app.bluetooth.BtConnectionRegistry
import com.bumptech.glide.Glide
import com.google.protobuf.InvalidProtocolBufferException
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import app.binding.DeviceCache
import app.firmware.ota.ImageFileChecker
import filter.FilterOption
import com.dravelio.glasses.R
import app.format.LogFormatter
import app.log.AppLog
import app.avi.util.CommonHelpers
import media.model.MediaClip
import media.model.TrackItem
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

abstract class MediaUtils {
    abstract fun setRenderMode(renderMode: Int)

    abstract fun setTextTypeface(typeface: Typeface, subpixel: Boolean)

    abstract fun encodeUtf8(text: String, bytes: ByteArray, offset: Int, length: Int): Int

    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeUtf8(index: Int, size: Int, bytes: ByteArray): String

    abstract fun partialIsValidUtf8(state: Int, index: Int, limit: Int, bytes: ByteArray): Int

    /**
     * Same checked-exception declaration as decodeUtf8, here for the ByteBuffer-based variant.
     */
    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeUtf8Direct(byteBuffer: ByteBuffer, index: Int, size: Int): String
    companion object {
        /**
         * Returns false for null or empty str, so the !! below never sees null; an empty prefix
         * matches any non-empty string.
         */
        @JvmStatic
        fun hasPrefix(str: String?, prefix: String): Boolean {
            return !TextUtils.isEmpty(str) && str!!.startsWith(prefix)
        }
        /**
         * Names written by the stabilize and enhance pipelines; "ff-unenhanced-" also counts here
         * even though it says unenhanced.
         */
        @JvmStatic
        fun isStabilizedName(str: String?): Boolean {
            return hasPrefix(str, "stabilized-") || hasPrefix(str, "6stabilized-") || hasPrefix(
                str,
                "ff-stabilized-"
            ) || hasPrefix(str, "ff-enhanced-") || hasPrefix(str, "ff-unenhanced-")
        }
        /**
         * Older output prefixes, kept separate from isStabilizedName so callers can tell current
         * outputs from legacy ones.
         */
        @JvmStatic
        fun isLegacyStabilized(str: String?): Boolean {
            return hasPrefix(str, "0stabilized-") || hasPrefix(str, "no-stabilized-")
        }
        @JvmStatic
        fun isStabilizedOrLegacy(str: String?): Boolean {
            return isStabilizedName(str) || isLegacyStabilized(str)
        }
        /**
         * Adds "vlog-" to the stabilized and legacy prefixes; scheduleStabilization uses this to
         * skip files that are already outputs, so they are not processed again.
         */
        @JvmStatic
        fun isProcessedName(str: String?): Boolean {
            return isStabilizedName(str) || isLegacyStabilized(str) || hasPrefix(str, "vlog-")
        }

        /** The last path segment (the file's name) of a path; null for an empty path. */
        @JvmStatic
        fun getFileName(path: String?): String? {
            return if (TextUtils.isEmpty(path)) null else File(path!!).name
        }

        /** 去掉处理后文件名的前缀，得到原始文件名。 */
        @JvmStatic
        fun stripProcessedPrefix(name: String?): String? {
            if (TextUtils.isEmpty(name)) {
                return name
            }
            if (name!!.startsWith("stabilized-")) {
                return name.substring(11)
            }
            if (name.startsWith("6stabilized-")) {
                return name.substring(12)
            }
            if (name.startsWith("ff-stabilized-")) {
                return name.substring(14)
            }
            if (name.startsWith("ff-unenhanced-")) {
                return name.substring(14)
            }
            if (name.startsWith("ff-enhanced-")) {
                return name.substring(12)
            }
            if (name.startsWith("0stabilized-")) {
                return name.substring(12)
            }
            return if (name.startsWith("no-stabilized-")) name.substring(14) else name
        }

        /**
         * Maps 0..5 to 1..6 by checking each candidate minus one against value, so 3 gives 4; any
         * value outside 0..5, such as -1 or 6, falls back to 1.
         */
        @JvmStatic
        fun toOneBasedValue(value: Int): Int {
            for (value2 in intArrayOf(1, 2, 3, 4, 5, 6)) {
                val value3 = value2 - 1
                if (value3 == value) {
                    return value2
                }
            }
            return 1
        }
        /**
         * Backslashes become slashes first, so Windows-style separators still match the media_res
         * marker. When the marker is present the path is cut to start at it, so two copies under
         * different roots compare equal. Otherwise the unmodified input is canonicalized, falling
         * back to the absolute path if canonicalization throws IOException. Empty or null gives
         * "".
         */
        @JvmStatic
        fun normalizeMediaPath(path: String?): String {
            if (TextUtils.isEmpty(path)) {
                return ""
            }
            val replace = path!!.replace('\\', '/')
            val indexOf = replace.indexOf("/files/dravelio/wifi/media_res/")
            if (indexOf >= 0) {
                return replace.substring(indexOf)
            }
            return try {
                File(path).getCanonicalPath()
            } catch (e: IOException) {
                File(path).getAbsolutePath()
            }
        }
        /**
         * Two empty or null paths are never the same, even though both would normalize to "".
         */
        @JvmStatic
        fun isSameMediaPath(path1: String?, path2: String?): Boolean {
            return (!TextUtils.isEmpty(path1)
                    && !TextUtils.isEmpty(path2)
                    && normalizeMediaPath(path1) == normalizeMediaPath(path2))
        }

        /**
         * Wraps the value in an immutable one-element list; a null element is allowed.
         */
        @JvmStatic
        fun singletonListOf(t: Any?): List<Any?> {
            val singletonList = java.util.Collections.singletonList<Any?>(t)
            return singletonList
        }
        /**
         * Parses hex digits case-insensitively and skips every other character. A first pass
         * counts the digits and sizes the array to ceil(count/2). pos starts at count parity, so
         * an odd count gets an implicit leading zero nibble: "ABC" has 3 digits, pos starts at 1,
         * and the result is 0x0A 0xBC. A null str throws at the !!.
         */
        @JvmStatic
        fun hexToBytes(str: String?): ByteArray {
            var pos: Int
            val charArray = str!!.uppercase().toCharArray()
            var hexCount = 0
            pos = 0
            while (pos < charArray.size) {
                val c = charArray[pos]
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
                    hexCount++
                }
                pos++
            }
            val bytes = ByteArray((hexCount + 1) shr 1)
            pos = hexCount and 1
            for (i in charArray.indices) {
                val charCode = charArray.get(i).code
                if (charCode >= 48 && charCode <= 57) {
                    // Each digit shifts the byte's current nibble up four bits, then ORs in its
                    // own value; pos shr 1 picks the byte, so two consecutive digits fill one
                    // byte.
                    val byteIndex = pos shr 1
                    val current = bytes[byteIndex]
                    bytes[byteIndex] = (current.toInt() shl 4).toByte()
                    val shifted = bytes[byteIndex]
                    bytes[byteIndex] = (shifted.toInt() or (charCode - 48)).toByte()
                } else if (charCode >= 65 && charCode <= 70) {
                    val byteIndex = pos shr 1
                    val current = bytes[byteIndex]
                    bytes[byteIndex] = (current.toInt() shl 4).toByte()
                    val shifted = bytes[byteIndex]
                    // Subtracting 55 maps 'A'..'F' (codes 65..70) to 10..15.
                    bytes[byteIndex] = (shifted.toInt() or (charCode - 55)).toByte()
                } else {
                    // Cancels the increment below, so non-hex characters such as spaces or colons
                    // do not advance the output position.
                    pos--
                }
                pos++
            }
            return bytes
        }

        /**
         * Writes the waveform as version int 1, a point count, then each float, into
         * cacheDir/waveform_cache/<path>.bin. The path argument becomes part of the file name, and
         * any existing file is overwritten. readWaveformCache expects exactly this layout with the
         * same version number. IOException is printed and swallowed, so callers get no signal that
         * the write failed.
         */
        @JvmStatic
        fun writeWaveformCache(dataPoints: ArrayList<Float>, path: String, context: Context) {
            val file = File(context.cacheDir, "waveform_cache")
            if (!file.exists()) {
                file.mkdirs()
            }
            val cacheFile = File(file, path + ".bin")
            try {
                DataOutputStream(BufferedOutputStream(FileOutputStream(cacheFile))).use { dataOutputStream ->
                    dataOutputStream.writeInt(1) // version
                    dataOutputStream.writeInt(dataPoints.size)
                    val it: Iterator<Float> = dataPoints.iterator()
                    while (it.hasNext()) {
                        dataOutputStream.writeFloat(it.next() as Float)
                    }
                    dataOutputStream.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns null when the file is missing, when its version is not 1 (the file is then
         * deleted), or when any IOException occurs, including EOF on a file shorter than its
         * stored count. The return inside use leaves the function and still closes the stream.
         */
        @JvmStatic
        fun readWaveformCache(context: Context, uniqueKey: String): ArrayList<Float>? {
            val file = File(File(context.cacheDir, "waveform_cache"), uniqueKey + ".bin")
            return if (!file.exists()) {
                null
            } else try {
                DataInputStream(BufferedInputStream(FileInputStream(file))).use { dataInputStream ->
                    val readInt = dataInputStream.readInt()
                    // Check the cache version
                    if (readInt != 1) {
                        file.delete() // Unsupported version, delete the cache
                        return null
                    }
                    val readInt2 = dataInputStream.readInt()
                    val arrayList = ArrayList<Float>(readInt2)
                    for (i in 0 until readInt2) {
                        arrayList.add(dataInputStream.readFloat())
                    }
                    arrayList
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }


        /** 以路径、大小和修改时间拼接后的哈希值作为文件缓存键。 */
        @JvmStatic
        fun fileCacheKey(file: File): String {
            // Hashes "absolutePath_length_lastModified", so the key changes whenever the file's
            // size or timestamp changes. A missing file still yields a key, because File reports 0
            // for both length and lastModified in that case.
            return (file.absolutePath + "_" + file.length() + "_" + file.lastModified()).hashCode().toString()
        }
        /**
         * Checks every ancestor directory, not just the direct parent, so any file nested at any
         * depth under a directory named media_cache is ignored. Null returns false rather than
         * true.
         */
        @JvmStatic
        fun isIgnoredFile(file: File?): Boolean {
            if (file == null) return false

            // 1. 前置拦截：判断文件是否存在于 media_cache 缓存目录下
            var parent = file.parentFile
            while (parent != null) {
                if ("media_cache".equals(parent.name)) {
                    return true
                }
                parent = parent.parentFile
            }

            val name = file.name

            // 2. 前置拦截：忽略隐藏文件、防抖中间文件和临时文件
            return if (name.startsWith(".") || name.contains(".stabilizing.") || name.endsWith(".tmp.mp4")) {
                true
            } else {
                false
            }
        }

        /**
         * 若候选文件与参考文件的父目录同名，返回参考文件所在目录下的同名文件路径；否则返回候选路径。
         */
        @JvmStatic
        fun resolveSiblingPath(siblingPath: String?, candidatePath: String?): String? {
            // An empty candidate gives back siblingPath as is; an empty siblingPath leaves
            // siblingDir null, so the candidate is returned unchanged.
            if (TextUtils.isEmpty(candidatePath)) {
                return siblingPath
            }

            val candidateName: String? = File(candidatePath).getName()
            val siblingDir: File? = if (TextUtils.isEmpty(siblingPath)) null else File(siblingPath).getParentFile()
            val candidateDir: File? = File(candidatePath).getParentFile()
            // Only directory names are compared, not full paths. For example, sibling
            // "/a/x/foo.mp4" and candidate "/b/x/bar.mp4" both have parent "x", so the result is
            // "/a/x/bar.mp4".
            return if (siblingDir != null && candidateDir != null && !TextUtils.isEmpty(candidateName) && candidateDir.getName() == siblingDir.getName()) {
                File(siblingDir, candidateName).getAbsolutePath()
            } else candidatePath
        }

        /**
         * Calls setPriority(device, 100) on the proxy through reflection. Any exception, including
         * a missing method, gives false, and the exception's text is discarded. True means only
         * that the call did not throw.
         */
        @JvmStatic
        fun setProfilePriority(proxy: BluetoothProfile?, device: BluetoothDevice?): Boolean {
            if (proxy == null) {
                return false
            }
            try {
                val method = proxy.javaClass.getMethod(
                    "setPriority",
                    BluetoothDevice::class.java,
                    Integer.TYPE
                )
                method.invoke(proxy, device, 100)
                return true
            } catch (e: Exception) {
                e.toString()
                return false
            }
        }

        /**
         * Returns the absolute paths whose tasks were accepted by StabilizeManager, or an empty
         * set for null or empty input. Every element must be non-null because of the !! below,
         * while items with an empty path are skipped. siblingFilesCache lists each parent
         * directory at most once per call, so many items in one folder share a single listFiles
         * result.
         */
        @JvmStatic
        fun scheduleStabilization(mediaItems: List<MediaItem?>?): Set<String?> {
            if (mediaItems == null || mediaItems.isEmpty()) {
                return Collections.emptySet<String?>()
            }

            val queuedPaths: MutableSet<String?> = HashSet<String?>()
            val siblingFilesCache: MutableMap<String?, Array<File?>?> = HashMap<String?, Array<File?>?>()
            for (mediaItem in mediaItems) {
                val originalPath = mediaItem!!.path
                if (TextUtils.isEmpty(originalPath)) {
                    continue
                }

                val originalFile = File(originalPath)

                // 1. 只处理存在且类型受支持、未被忽略且未处理过的文件
                val isExistsAndImage = originalFile.exists() && ImageFileChecker.isSupportedFile(originalFile)
                // Only an existing file of a supported type that is not ignored and does not
                // already carry a processed prefix continues; everything else is skipped without
                // being logged.
                val isFileValid = if (isExistsAndImage) {
                    FilterOption.instance.check(originalFile)
                    DeviceCache.isBkVideoEnhancementEnabled()
                    !isIgnoredFile(originalFile) && !isProcessedName(originalFile.getName())
                } else false

                val needStabilization = isFileValid

                if (!needStabilization) {
                    continue
                }

                val mediaPath = originalFile.getAbsolutePath()
                val stabilizeManager = StabilizeManager.getInstance()

                // AVI 文件单独处理
                val mediaFileName = originalFile.getName()
                // AVI files skip all mapping, retry and gyro logic and go straight to the BK AVI
                // enhance queue; the path is recorded only when the enqueue reports success.
                if (!TextUtils.isEmpty(mediaFileName) && (mediaFileName!!.lowercase(Locale.US).endsWith(".avi") && !isProcessedName(mediaFileName))) {
                    if (stabilizeManager.enqueueBkAviEnhance(mediaPath)) {
                        queuedPaths.add(mediaPath)
                    }
                    continue
                }

                // 使用映射存储的状态来判断任务是否可以重新提交
                if (stabilizeManager.mappingStore.isEnhancedBackend(mediaPath)) {
                    if (StabilizeGalleryMappingStore.getInstance()!!.isEnhancedFileReady(mediaPath)) {
                        LogFormatter.formatLog("skip published BK SDK visual source, path = ", mediaPath)
                        continue
                    }
                    // The mode passed to the retry gate is "bk_avi_enhance" only when both video
                    // enhancement and stabilization are enabled in DeviceCache; otherwise it is
                    // "bk_avi_transcode".
                    val enhanceMode = if (DeviceCache.isBkVideoEnhancementEnabled() and DeviceCache.isVideoStabilizationEnabled()
                    ) "bk_avi_enhance" else "bk_avi_transcode"
                    // A true result from checkAndResetAutoRetry means this path is held back by
                    // the retry gate for the chosen mode, so it is skipped.
                    if (StabilizeGalleryMappingStore.getInstance()!!.checkAndResetAutoRetry(
                            originalFile,
                            mediaPath,
                            enhanceMode
                        )
                    ) {
                        LogFormatter.formatLog("skip BK AVI enhance retry gate, path = ", mediaPath)
                        continue
                    }
                    if (stabilizeManager.enqueueBkAviEnhance(mediaPath)) {
                        queuedPaths.add(mediaPath)
                    }
                    continue
                } else {
                    // 检查永久失败状态
                    val mapping = stabilizeManager.mappingStore.findMapping(mediaPath)
                    // Only a lastError starting with this exact resolution-interpolation prefix
                    // counts as permanent; any other error lets the item be scheduled again.
                    val isPermanentFailure = mapping != null &&
                        mapping.lastError?.startsWith("permanent_stabilize_failure:resolution_interpolation_failed:") == true
                    if (isPermanentFailure) {
                        LogFormatter.formatLog("skip permanently failed video processing, path = ", mediaPath)
                        continue
                    }

                    // A task already running for this path is not submitted again, even if
                    // settings have changed since it started.
                    if (stabilizeManager.isInProgress(mediaPath)) {
                        LogFormatter.formatLog(
                            "skip stabilization setting re-evaluation for active task, path = ",
                            mediaPath
                        )
                        continue
                    }
                }

                val mediaParentFile = originalFile.getParentFile()
                if (mediaParentFile == null) {
                    AppLog.logTrace("Error:媒体文件父文件夹为空!")
                    continue
                }

                var gyroPath: String? = ""
                var framePath: String? = ""
                run {
                    val parentPath = mediaParentFile.getAbsolutePath()
                    var childFiles: Array<File?>? = siblingFilesCache.get(parentPath)
                    // A null listFiles result is cached as an empty array, so an unreadable folder
                    // is listed only once per call.
                    if (childFiles == null) {
                        childFiles = mediaParentFile.listFiles()
                        siblingFilesCache.put(parentPath, if (childFiles != null) childFiles else arrayOfNulls<File>(0))
                    }
                    // The loop runs only when the folder has more than one entry. The last
                    // matching entry wins for each role. "gyro" is tested first, so a path
                    // containing both words counts as gyro. The match is against the full absolute
                    // path, not just the file name.
                    if (childFiles != null && childFiles.size > 1) {
                        for (childFile in childFiles) {
                            val midPath = childFile!!.getAbsolutePath()
                            if (midPath.contains("gyro")) {
                                gyroPath = midPath
                            } else if (midPath.contains("frame")) {
                                framePath = midPath
                            }
                        }
                        AppLog.logMessage("gyroPath : " + gyroPath + ", \nframePath : " + framePath)
                    }
                }
                // Both a gyro path and a frame path are needed; with only one of them, the task is
                // added without either.
                val hasGyroFrame = !TextUtils.isEmpty(gyroPath) && !TextUtils.isEmpty(framePath)

                // The engine name depends on BLE readiness, whether the connected device is a BK
                // device, whether stabilization is disabled, and whether gyro and frame files were
                // found. That name is then the mode key for the retry gate.
                val targetEngine = AppUtils.resolveEngineName(
                    StabilizeManager.isBleReady(),
                    BtConnectionRegistry.manager.isBkDevice(),
                    !DeviceCache.isVideoStabilizationEnabled(),
                    hasGyroFrame
                )
                val store = StabilizeGalleryMappingStore.getInstance()
                val blockedAutoRetry =
                    store!!.checkAndResetAutoRetry(originalFile, mediaPath, targetEngine)
                if (blockedAutoRetry) {
                    AppLog.logMessage("skip stabilize auto retry, mode = " + targetEngine + ", path = " + mediaPath)
                    continue
                }
                LogFormatter.formatLog("start addAntiShakeTask, mediaItem path = ", mediaPath)
                // Both calls pass false for the last two flags; the gyro and frame paths are
                // passed only when both were found.
                val accepted = if (hasGyroFrame)
                    stabilizeManager.addTask(mediaPath, gyroPath, framePath, false, false)
                else
                    stabilizeManager.addTask(mediaPath, null, null, false, false)

                if (accepted) {
                    queuedPaths.add(mediaPath)
                }
            }

            return queuedPaths
        }
        /**
         * 向 SpannableStringBuilder 的指定位置设置一个 Span 对象。
         * 在设置前，会先清理掉与该 Span 类型相同、起始和结束位置也完全相同的旧 Span，以避免样式叠加。
         *
         * @param builder SpannableStringBuilder 实例。
         * @param span 要设置的 Span 对象实例。
         * @param start 起始位置。
         * @param end 结束位置。
         */
        @JvmStatic
        fun replaceSpan(builder: SpannableStringBuilder, span: Any, start: Int, end: Int) {
            // 获取与给定span类型相同的所有span对象
            val spans: Array<Any?> = builder.getSpans<Any?>(start, end, span.javaClass)
            // getSpans returns every span of this class that overlaps the range, so the checks
            // below narrow removal to exact start, end and flag matches; overlapping spans with
            // other bounds stay in place.
            for (oldSpan in spans) {
                // 检查span对象的起始位置、结束位置是否与新span相同
                if (builder.getSpanStart(oldSpan) == start && builder.getSpanEnd(oldSpan) == end &&
                    builder.getSpanFlags(oldSpan) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) {
                    // 移除旧的span对象
                    builder.removeSpan(oldSpan)
                }
            }
            // 设置新的span对象
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Any URL that starts with "http", which includes "https", loads as a network image;
         * everything else is treated as a local file path. Both branches show the same placeholder
         * while loading and on error, and an empty URL only logs and leaves the view unchanged.
         */
        @JvmStatic
        fun loadImage(imageView: AppCompatImageView, imageUrl: String?) {
            if (TextUtils.isEmpty(imageUrl)) {
                AppLog.logInfoDefault("imageUrl is empty")
                return
            }

            if (!imageUrl!!.startsWith("http")) {
                AppLog.logInfoDefault("imageUrl(localPath) = $imageUrl")
                // 本地文件
                val localFile = File(imageUrl)
                Glide.with(imageView.getContext())
                    .`as`(Drawable::class.java)
                    .load(localFile)
                    .fitCenter()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView)
            } else {
                AppLog.logInfoDefault("imageUrl(network) = $imageUrl")
                // 网络图片
                Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .fitCenter()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView)
            }
        }

        /**
         * 从BluetoothProfile代理连接蓝牙设备，通过反射实现。
         * 注意：此方法使用了反射，可能在Android版本更新后失效。
         *
         * @param proxy BluetoothProfile代理对象。
         * @param device 要连接的蓝牙设备。
         * @return 反射调用的返回值；失败时返回false。
         */
        @JvmStatic
        fun connectProfile(proxy: BluetoothProfile?, device: BluetoothDevice?): Boolean {
            // Only NoSuchMethodException, InvocationTargetException and IllegalAccessException are
            // caught and turned into false. Other throwables, such as a ClassCastException if
            // connect does not return Boolean, propagate to the caller.
            if (proxy == null || device == null) {
                return false
            }

            try {
                maskMacAddress(device.getAddress())
                val method = proxy.javaClass.getMethod(
                    "connect",
                    BluetoothDevice::class.java
                )
                method.isAccessible = true
                return method.invoke(proxy, device) as Boolean
            } catch (_: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                e.toString()
            } catch (e: IllegalAccessException) {
                e.toString()
            }

            return false
        }

        /**
         * 获取蓝牙代理服务的连接状态。
         *
         * @param proxy 蓝牙代理对象。
         * @param proxyClass 实现了代理接口的类的名称。
         * @param device 要检查的蓝牙设备。
         * @return 返回蓝牙设备的连接状态。
         */
        @JvmStatic
        fun getProfileConnectionState(
            proxy: BluetoothProfile?,
            proxyClass: String,
            device: BluetoothDevice?
        ): Int {
            if (proxy == null || device == null) {
                return BluetoothProfile.STATE_DISCONNECTED
            }

            try {
                // asSubclass throws ClassCastException when the proxy's class is not a subclass of
                // proxyClass, and that exception is not caught here; a proxyClass that cannot be
                // loaded gives STATE_DISCONNECTED.
                val method = proxy.javaClass
                    .asSubclass(Class.forName(proxyClass))
                    .getMethod("getConnectionState", BluetoothDevice::class.java)
                method.isAccessible = true
                return method.invoke(proxy, device) as Int
            } catch (_: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                e.toString()
            } catch (e: IllegalAccessException) {
                e.toString()
            } catch (e: ClassNotFoundException) {
                e.toString()
            }

            return BluetoothProfile.STATE_DISCONNECTED
        }

        /**
         * 从蓝牙BLE代理断开连接。
         * 此方法使用反射调用内部的`disconnect`方法。
         *
         * @param proxy BluetoothProfile代理对象，可以为null。
         * @param device 要断开连接的蓝牙设备，不能为null。
         * @return 反射调用的返回值；失败时返回false。
         */

        @JvmStatic
        fun disconnectProfile(proxy: BluetoothProfile?, device: BluetoothDevice?): Boolean {
            // Unlike connectProfile, only a null proxy returns false early. A null device throws
            // NullPointerException at the !! below, and that exception is not among the caught
            // types.
            if (proxy == null) {
                return false
            }
            try {
                maskMacAddress(device!!.getAddress())
                val method = proxy.javaClass.getMethod(
                    "disconnect",
                    BluetoothDevice::class.java
                )
                method.isAccessible = true
                return method.invoke(proxy, device) as Boolean
            } catch (_: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                e.toString()
            } catch (e: IllegalAccessException) {
                e.toString()
            }

            return false
        }

        /**
         * 求两个非负数的最大公约数（二进制 GCD 算法）。
         */
        @JvmStatic
        fun gcd(a: Long, b: Long): Long {
            CommonHelpers.checkNonNegative(a, "a")
            CommonHelpers.checkNonNegative(b, "b")
            if (a == 0L) {
                return b
            }
            if (b == 0L) {
                return a
            }
            // Consider the end zeros
            val aTwos: Int = java.lang.Long.numberOfTrailingZeros(a)
            var longA = a shr aTwos
            val bTwos: Int = java.lang.Long.numberOfTrailingZeros(b)
            var longB = b shr bTwos
            while (longA != longB) {
                val delta: Long = longA - longB // can't overflow, since both values are >= 1
                // delta shr 63 is all ones when delta is negative and zero otherwise, so the AND
                // keeps delta only when longA < longB; this avoids a branch.
                val minDeltaOrZero: Long = delta and (delta shr 63)
                // if a < b, delta = a - b < 0 and minDeltaOrZero = a - b = delta
                // if a >= b, delta = a - b >= 0 and minDeltaOrZero = 0
                longA = delta - minDeltaOrZero - minDeltaOrZero // == |a - b|
                longB += minDeltaOrZero // == min(a, b)

                // After the first shift both values are odd, so their difference is even; shifting
                // out its trailing zeros keeps longA odd for the next round.
                longA = longA shr java.lang.Long.numberOfTrailingZeros(longA)
            }
            return longA shl Math.min(aTwos, bTwos)
        }

        /**
         * Bounds used by the saturating helpers below: the result when a sum or product exceeds
         * the long range in either direction.
         */
        private const val MAX_LONG: Long = 0x7fffffffffffffffL
        private const val MIN_LONG = Long.MIN_VALUE
        @JvmStatic
        fun checkedAdd2(a: Long, b: Long): Long {
            val result = a + b
            if (!(((a xor b) < 0L) || ((a xor result) >= 0L))) {
                throw ArithmeticException("overflow: checkedAdd($a, $b)")
            }
            return result
        }

        @JvmStatic
        fun divideRounded(p: Long, q: Long, mode: RoundingMode): Long {
            val div = p / q // throws if q == 0
            val rem = p - q * div // equals p % q

            if (rem == 0L) {
                return div
            }

            /*
             * Normal Java division rounds towards 0, consistently with RoundingMode.DOWN. We just have
             * to deal with the cases where rounding towards 0 is wrong, which typically depends on the
             * sign of p / q.
             *
             * signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
             */
            val signum = 1 or ((p xor q) shr (java.lang.Long.SIZE - 1)).toInt()
            val increment: Boolean
            when (mode) {
                RoundingMode.UNNECESSARY -> {
                    CommonHelpers.checkRoundingUnnecessary(rem == 0L)
                    return div
                }

                RoundingMode.DOWN -> {
                    increment = false
                }

                RoundingMode.UP -> {
                    increment = true
                }

                RoundingMode.CEILING -> {
                    increment = signum > 0
                }

                RoundingMode.FLOOR -> {
                    increment = signum < 0
                }

                RoundingMode.HALF_EVEN, RoundingMode.HALF_DOWN, RoundingMode.HALF_UP -> {
                    val absRem = Math.abs(rem)
                    // This computes absRem minus the rest of the divisor, which avoids computing
                    // q/2. For q=2 and rem=1 it gives 1-(2-1)=0, the exact half mark.
                    val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                    // subtracting two nonnegative longs can't overflow
                    // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(q / 2)).
                    if (cmpRemToHalfDivisor == 0L) { // exactly on the half mark
                        increment = (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div and 1L) != 0L))
                    } else {
                        increment = cmpRemToHalfDivisor > 0 // closer to the higher value
                    }
                }

                else -> throw AssertionError()
            }
            if (increment) {
                // Adding signum moves the result one step away from zero in the quotient's
                // direction, so it works for both positive and negative quotients.
                return div + signum
            } else {
                return div
            }
        }

        @JvmStatic
        fun saturatedAdd(a: Long, b: Long): Long {
            val naiveSum = a + b
            if (((a xor b) < 0) || ((a xor naiveSum) >= 0)) {
                // If a and b have different signs or a has the same sign as the result then there was no
                // overflow, return.
                return naiveSum
            }
            // we did over/under flow, if the sign is negative we should return MAX otherwise MIN
            return MAX_LONG + (1 xor (naiveSum ushr (Long.SIZE_BITS - 1)).toInt()).toLong()
        }
        @JvmStatic
        fun saturatedMultiply(a: Long, b: Long): Long {
            var leadingZeros = java.lang.Long.numberOfLeadingZeros(a) +
                java.lang.Long.numberOfLeadingZeros(a.inv()) +
                java.lang.Long.numberOfLeadingZeros(b) +
                java.lang.Long.numberOfLeadingZeros(b.inv())
            if (leadingZeros > Long.SIZE_BITS + 1) {
                return a * b
            }
            // limit is MAX_LONG when the signs match. When they differ, the top bit of a xor b
            // adds 1 and wraps it to MIN_LONG.
            val limit = MAX_LONG + ((a xor b) ushr (Long.SIZE_BITS - 1))
            if (leadingZeros < Long.SIZE_BITS || (a < 0 && b == MIN_LONG)) {
                // overflow if there's any single zero
                // the single case that we can't handle is if b is MIN_VALUE and a is negative
                // because -1 * MIN_VALUE will overflow, but 1 * MIN_VALUE won't so we can't overflow
                // if a is positive.
                return limit
            }
            val result = a * b
            // In the borderline range, the product is checked by dividing it back by a; a zero a
            // cannot overflow.
            if (a == 0L || result / a == b) {
                return result
            }
            return limit
        }

        /**
         * True only when currentTime is positive, strictly after taskStartTime, and at least 5000
         * later in the same units. For example, a start of 1000 and a current time of 6000 gives
         * true, while 5999 gives false.
         */
        @JvmStatic
        fun isTimeoutElapsed(currentTime: Long, taskStartTime: Long): Boolean {
            return currentTime > 0 && currentTime > taskStartTime &&
                currentTime - taskStartTime >= 5000L
        }

        /**
         * Scans the list in a circle starting at mediaIdx and returns the first index whose clip
         * type fits template.fit.mode. For size 4 and mediaIdx 2 the order is 2, 3, 0, 1. mediaIdx
         * is expected to be non-negative, since a negative start gives a negative index.
         */
        @JvmStatic
        fun findMatchingMediaIndex(
            mediaList: List<MediaClip>,
            template: TrackItem,
            mediaIdx: Int
        ): Int {
            if (mediaList.isEmpty()) return -1

            for (offset in 0 until mediaList.size) {
                val index = (mediaIdx + offset) % mediaList.size
                val media = mediaList[index]
                val expectedType = template.fit.mode

                // 判断当前 media 是否匹配 expectedType
                val matchesType = when {
                    "any" == expectedType -> true
                    "image" == expectedType -> "image" == media.type
                    "video" == expectedType -> "video" == media.type
                    else -> true
                }

                if (matchesType) {
                    return index
                }
            }

            // Reached only when no clip in the whole list has the requested type; an empty list
            // returns -1 earlier.
            return -1
        }

    }
}
