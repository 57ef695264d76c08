/*
 * Keeps one parameter package file per key and URL in app-private storage, fetches it on a single
 * background thread and lets callers wait briefly until it is usable. refresh hashes the
 * normalized key and URL into a file name, then either reuses a cached file or marks the state as
 * downloading, bumps the generation counter and queues a writer task carrying that token.
 * finishGeneration and finishWithFile settle a generation: they drop stale tokens, set state under
 * the shared lock and wake waiters. getReadyFile blocks on that lock while a download for the same
 * key is pending. validateParameterFile checks size, UTF-8, JSON structure and the native package
 * identity.
 */
package app.enhance

import android.content.Context
import android.text.TextUtils
import app.log.AppLog
import app.media.util.MediaUtils
import auth.NamedThreadFactory
import com.dravelio.glasses.media.internal.MoycvNative
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import lut.AuthExecutor
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import util.UrlUtils
import org.json.JSONObject

/** Downloads and validates the BK photo parameter package and tracks whether it is ready. */
object PhotoParameterCache {
    private const val TAG = "BkPhotoParameter"
    private const val DIR_NAME = "bk_photo_parameters"

    /**
     * Total wait budget for getReadyFile across all its waits.
     */
    private const val KEYFRAME_TIMEOUT_MS = 15_000L
    /**
     * 1 shl 20 is 1,048,576 bytes; it is checked both against the file length and while reading.
     */
    private const val MAX_PARAMETER_BYTES = 1 shl 20

    // Values of [state].
    private const val STATE_DISABLED = 1
    /**
     * The only state in which getReadyFile waits.
     */
    private const val STATE_DOWNLOADING = 2
    private const val STATE_READY = 3
    private const val STATE_INVALID = 4

    /**
     * matches() must cover the whole string, so only exactly 64 lowercase hex characters pass;
     * uppercase digests are rejected.
     */
    @JvmField
    val SHA256_HEX_PATTERN: Pattern = Pattern.compile("[0-9a-f]{64}")

    /**
     * Guards state, key and parameterFile, and is the monitor for wait and notifyAll.
     */
    @JvmField
    val lock = Object()

    /**
     * One worker thread, so queued download tasks run one at a time in submission order.
     */
    val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(4))

    /**
     * Every refresh path increments this; a finish call whose token is no longer current is
     * ignored.
     */
    @JvmField
    val generation = AtomicInteger()

    /**
     * Read and written under lock in this object.
     */
    @JvmField
    var state = STATE_DISABLED

    /**
     * Normalized key from the latest refresh; getReadyFile only answers for a matching key.
     */
    @JvmField
    var key: String = ""

    /**
     * The file getReadyFile returns when READY; set to null on DISABLED and INVALID.
     */
    @JvmField
    var parameterFile: File? = null

    @JvmStatic
    fun deleteAll(context: Context?) {
        if (context == null) {
            return
        }

        val directory = File(context.applicationContext.filesDir, DIR_NAME)
        // listFiles returns null when the directory is missing, which means there is nothing to
        // delete.
        val files = directory.listFiles() ?: return

        for (file in files) {
            deleteFile(file)
        }
    }

    @JvmStatic
    fun deleteFile(file: File?) {
        if (file != null && file.exists()) {
            // The delete result is ignored, so a non-empty subdirectory would stay in place
            // without any error.
            file.delete()
        }
    }

    @JvmStatic
    fun isNonEmptyFile(file: File?): Boolean {
        // Only a regular file with at least one byte counts.
        return file != null && file.isFile && file.length() > 0
    }

    @JvmStatic
    fun normalizeKey(value: String?): String {
        if (TextUtils.isEmpty(value)) {
            return ""
        }

        val separator = value!!.lastIndexOf('\u001f')
        if (separator > 0) {
            val secondSeparator = value.lastIndexOf('\u001f', separator - 1)
            if (secondSeparator > 0) {
                return value.substring(0, separator)
            }
        }

        return value
    }

    /**
     * Throws on a null file. Bytes are counted before they are buffered, so a file that grows past
     * the limit after the length check fails with IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readFileBytes(file: File?): ByteArray{
        file!!
        FileInputStream(file).use { inputStream ->
            ByteArrayOutputStream().use { outputStream ->
                val buffer = ByteArray(8 * 1024)
                var totalBytes = 0L
                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) {
                        break
                    }
                    totalBytes += bytesRead
                    if (totalBytes > MAX_PARAMETER_BYTES) {
                        throw IOException("parameter file exceeds size limit")
                    }
                    outputStream.write(buffer, 0, bytesRead)
                }
                return outputStream.toByteArray()
            }
        }
    }

    /**
     * Returns null when valid, otherwise a short reason. The size check runs first so oversized
     * files are never read. JSON parse errors (Exception) and native loading errors (LinkageError)
     * become reason strings instead of propagating.
     */
    @JvmStatic
    fun validateParameterFile(file: File?): String? {
        file!!
        if (file.length() <= 0 || file.length() > MAX_PARAMETER_BYTES) {
            return "invalid parameter size"
        }

        val bytes: ByteArray
        try {
            bytes = readFileBytes(file)
        } catch (e: IOException) {
            return "read parameter failed: " + e.message
        }

        try {
            return checkParameterBytes(bytes)
        } catch (e: Exception) {
            return "${e.javaClass.simpleName}: ${e.message}"
        } catch (e: LinkageError) {
            return "${e.javaClass.simpleName}: ${e.message}"
        }
    }

    private fun checkParameterBytes(bytes: ByteArray): String? {
        // REPORT makes malformed bytes fail decoding instead of being replaced silently.
        val decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT)
        val text = try {
            decoder.decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) {
            return "invalid UTF-8"
        }

        // Non-object text throws JSONException here, and validateParameterFile turns it into a
        // reason.
        val root = JSONObject(text)
        if ("moycv_parameter_package" != root.optString("kind")) {
            return "invalid parameter kind"
        }

        // A missing field yields -1, so only versions 6 and 7 pass.
        val schemaVersion = root.optInt("schema_version", -1)
        if (schemaVersion < 6 || schemaVersion > 7) {
            return "unsupported schema version"
        }

        val payload = root.optJSONObject("payload") ?: return "payload missing"
        if (payload.optJSONObject("video") == null) {
            return "payload.video missing"
        }

        val photo = payload.optJSONObject("photo")
        // A missing photo object and missing settings give the same reason.
        val settings = photo?.optJSONObject("settings") ?: return "payload.photo.settings missing"

        val beautyLevelValue = settings.opt("beauty_level")
        // opt returns the raw value, so a string such as "2" counts as missing.
        if (beautyLevelValue !is Number) {
            return "beauty_level missing"
        }
        val beautyLevel = beautyLevelValue.toDouble()
        // Only whole numbers 0 to 3 pass: 3.0 is accepted, 2.5 and -1 are rejected.
        if (beautyLevel < 0.0 || beautyLevel > 3.0 || beautyLevel != kotlin.math.floor(beautyLevel)) {
            return "beauty_level out of range"
        }

        val integrity = root.optJSONObject("integrity") ?: return "integrity missing"
        val payloadSha256 = integrity.optString("payload_sha256", "")

        if (!SHA256_HEX_PATTERN.matcher(payloadSha256).matches()) {
            return "payload_sha256 invalid"
        }

        // The native comparison runs only after all the cheap JSON checks have passed.
        MoycvNative.load()
        val identity = MoycvNative.packageIdentity(bytes)

        // identity[0] is compared to package_id and identity[1] to payload_sha256, so at least two
        // entries are required.
        if (identity == null || identity.size < 2) {
            return "package identity unavailable"
        }

        // optString gives "" for a missing package_id, so any non-empty identity fails.
        if (!TextUtils.equals(identity[0], root.optString("package_id"))) {
            return "package_id mismatch"
        }
        if (!TextUtils.equals(identity[1], payloadSha256)) {
            return "payload_sha256 mismatch"
        }

        return null
    }

    fun getReadyFile(currentLutKey: String?): File? {
        val expectedKey = normalizeKey(currentLutKey)
        
        // The deadline is fixed once, so repeated or spurious wakeups share a single 15-second
        // budget.
        val deadline = System.currentTimeMillis() + Math.max(0, KEYFRAME_TIMEOUT_MS)

        synchronized(lock as Any) {
            // The wait also ends when a refresh for another key replaces key.
            while (state == STATE_DOWNLOADING && TextUtils.equals(expectedKey, key)) {
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) {
                    break
                }

                try {
                    lock.wait(remaining)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag before giving up on the wait.
                    Thread.currentThread().interrupt()
                    break
                }
            }

            // A timeout, a changed key or an empty file all give null.
            if (state == STATE_READY && TextUtils.equals(expectedKey, key) && isNonEmptyFile(parameterFile)) {
                return parameterFile
            }
            return null
        }
    }

    fun finishGeneration(generationToken: Int, reason: String?, preserveCacheOnFailure: Boolean) {
        var currentState: Int
        synchronized(lock as Any) {
            if (!isCurrentGeneration(generationToken)) {
                return
            }
            // With the preserve flag set, an existing non-empty file stays READY; otherwise the
            // cache is marked INVALID.
            if (preserveCacheOnFailure && isNonEmptyFile(parameterFile)) {
                state = STATE_READY
            } else {
                state = STATE_INVALID
                parameterFile = null
            }
            currentState = state
            lock.notifyAll()
        }

        // Logged outside the lock so logging never holds up waiters.
        AppLog.logError(TAG, "state=" + ParameterStates.nameOf(currentState) + " reason=" + reason)
    }

    fun finishWithFile(generationToken: Int, downloadedFile: File?, reason: String, preserveCacheOnFailure: Boolean) {
        synchronized(lock as Any) {
            if (!isCurrentGeneration(generationToken)) {
                return
            }
            // The current file is preferred; the downloaded file is used only when the current one
            // is empty, and it is deleted when neither is kept.
            if (preserveCacheOnFailure && isNonEmptyFile(parameterFile)) {
                state = STATE_READY
            } else if (preserveCacheOnFailure && isNonEmptyFile(downloadedFile)) {
                state = STATE_READY
                parameterFile = downloadedFile
            } else {
                deleteFile(downloadedFile)
                state = STATE_INVALID
                parameterFile = null
            }
            lock.notifyAll()
        }

        AppLog.logError(TAG, "state=INVALID reason=" + reason)
    }

    fun isCurrentGeneration(generationToken: Int): Boolean {
        val currentGeneration = generation.get()
        return generationToken == currentGeneration
    }

    /**
     * With no URL, the cache is disabled. Otherwise the file name is derived from the key and URL,
     * a cached file is reused when allowed, and a download task is queued.
     */
    fun refresh(context: Context?, currentLutKey: String?, url: String?, force: Boolean) {
        if (context == null) {
            return
        }
        val applicationContext = context.applicationContext
        val trimmedUrl = url?.trim() ?: ""
        val expectedKey = normalizeKey(currentLutKey)

        if (TextUtils.isEmpty(trimmedUrl)) {
            synchronized(lock as Any) {
                // Bumping the generation makes any running task's finish call stale.
                generation.incrementAndGet()
                state = STATE_DISABLED
                key = expectedKey
                parameterFile = null
                // Deletes every cached package, not only the one for this key.
                deleteAll(applicationContext)
                AuthExecutor.getInstance().update(applicationContext, "")
                lock.notifyAll()
            }
            AppLog.logDebug(TAG, "state=DISABLED reason=photo_lut_empty")
            return
        }

        val directory = File(applicationContext.filesDir, DIR_NAME)
        // A failure is only logged; a later write into the directory would then fail.
        if (!directory.isDirectory && !directory.mkdirs()) {
            AppLog.logError(TAG, "create parameter directory failed: " + directory.absolutePath)
        }

        // The file name is the SHA-256 of the key and the URL.
        val id = try {
            // Including the key means one URL under two keys maps to two files, each named with 64
            // hex characters.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest((expectedKey + "\u001f" + trimmedUrl).toByteArray(StandardCharsets.UTF_8))
            val hex = StringBuilder(digest.size * 2)
            for (b in digest) {
                // Masking with 0xff turns a negative byte such as -1 into "ff" rather than a
                // sign-extended value.
                hex.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
            }
            hex.toString()
        } catch (e: Exception) {
            throw IllegalStateException("SHA-256 unavailable", e)
        }
        val file = File(directory, "$id.json")
        val reusable: Boolean
        val token: Int

        synchronized(lock) {
            // Without force, an existing file goes READY immediately and no task is queued.
            if (!force && isNonEmptyFile(file)) {
                generation.incrementAndGet()
                state = STATE_READY
                key = expectedKey
                parameterFile = file
                lock.notifyAll()
                return
            }
            val sameKey = TextUtils.equals(expectedKey, key)
            key = expectedKey
            val fileReady = isNonEmptyFile(file)
            // For the same key the previous file stays ready while the new one is fetched.
            reusable = fileReady || sameKey && isNonEmptyFile(parameterFile)

            // When only the previous file is reusable, parameterFile keeps pointing at it.
            if (reusable) {
                state = STATE_READY
                if (fileReady) {
                    parameterFile = file
                }
            } else {
                // From here getReadyFile callers for this key block until a finish call or their
                // timeout.
                state = STATE_DOWNLOADING
                parameterFile = null
            }

            // The token is taken inside the lock after state is set, so a finish call can never
            // see an older state for this generation.
            token = generation.incrementAndGet()

            lock.notifyAll()
        }
        try {
            executor.execute(BkPhotoParameterWriter(this, applicationContext, trimmedUrl, file, token, reusable))
        } catch (e: RuntimeException) {
            // A rejected task is settled right away, with reusable deciding whether the cache
            // stays READY.
            finishGeneration(token, "enqueue failed: " + e.message, reusable)
        }
    }

    /**
     * Runs the blocking HTTP call on the calling thread and streams the body into target,
     * overwriting it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadTo(target: File, rawUrl: String) {
        val resolvedUrl = UrlUtils.resolve(rawUrl)
        val url: HttpUrl = try {
            resolvedUrl.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid parameter URL", e)
        }

        // Non-HTTPS schemes are refused before any request is made.
        if (!"https".equals(url.scheme, ignoreCase = true)) {
            throw IOException("HTTPS required for parameter download")
        }

        val client = MediaUtils.createHttpClientBuilder()
        // Plain GET request without headers or tags.
        val tags = LinkedHashMap<Class<*>, Any>()
        val headers = Headers.headersOf(*ArrayList<String>(20).toTypedArray())
        val immutableTags: Map<Class<*>, Any> =
            if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags))
        val request = Request.Builder().url(url).headers(headers).method("GET", null).build()
        // execute blocks until response headers arrive or throws IOException.
        val response = client.newCall(request).execute()

        // use closes the response on every path, including the thrown errors below.
        response.use {
            if (response.isSuccessful) {
                val body = response.body ?: throw IOException("empty response body")
                body.byteStream().use { inputStream ->
                    FileOutputStream(target, false).use { outputStream ->
                        val bufferSize = 8 * 1024
                        val buffer = ByteArray(bufferSize)
                        var totalBytes = 0L
                        while (true) {
                            val bytesRead = inputStream.read(buffer)
                            if (bytesRead == -1) {
                                break
                            }
                            totalBytes += bytesRead

                            // The 32 MiB (33,554,432-byte) download cap is far above the 1 MiB
                            // validation cap, so a larger body passes here but fails
                            // validateParameterFile.
                            val maxPayloadBytes = 32 * 1024 * 1024
                            if (totalBytes > maxPayloadBytes) {
                                throw IOException("payload exceeds size limit")
                            }

                            outputStream.write(buffer, 0, bytesRead)
                        }
                        outputStream.flush()
                    }
                }
            } else {
                // Any non-2xx status fails, with the code in the message.
                throw IOException("HTTP " + response.code)
            }
        }
        // A successful but zero-length body still counts as a failure.
        if (target.length() <= 0) {
            throw IOException("empty download")
        }
    }
}
