package app.media2

// Library code that R8 merged into app.media2.TaggedDelegate and nothing in the app creates: Guava's Splitter
// iterator, Glide's ByteBufferRewinder, model-loader factories and EngineJob factory, kotlinx-coroutines' Iterable
// flow, media3's Mp4WebvttParser, Retrofit's CompletableFuture call adapter, Firebase Crashlytics' settings
// continuation and transport schema supplier, Gson's EnumMap constructor, ViewPager2's page-left accessibility
// action, play-services' connection-failed hook, OkHttp's Headers.Builder, Lottie's NetworkFetcher and Guava's
// CharMatcher lookup. The served libraries hold them; this file is left out of the build (build/excluded.txt).

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.e0
import androidx.viewpager2.widget.ViewPager2
import app.accessibility.NavigationCommand
import app.actions.ConfirmAction
import app.actions.ImportAction
import app.animation.CompositionFactory
import app.animation.CompositionResult
import app.animationlog.AnimationLog
import app.task.AiRuntime
import app.assistant.ResponseCallback
import app.base.activity.BaseFragment
import app.bluetooth.BluetoothController
import app.bluetoothcheck.BluetoothCheck
import app.bridge3.CallbackHub
import app.firmware.ota.ImageFileChecker
import app.connection.ConnectionResult
import app.connectioncallbacks.ConnectionFailedListener
import app.construct.ObjectConstructor
import app.crash.CrashReportController
import app.cue.CueBuilder
import app.disposables.Disposable
import app.encoding.ByteStrings
import app.encoding.CharClass
import app.encoding.CharClasses
import app.engine.EngineJob
import app.engine.JobListener
import app.eventlisteners.EventChangeListener
import app.events.AiEvents
import app.executors.TaskExecutor
import app.glasses.GlassesManager
import app.gms.BaseBinding2
import app.home.HomeFragment
import app.http.Headers
import app.http.MultipartBody
import app.httpcall.RealCall
import app.httpparts.FormParts
import app.httputil.HttpUtil
import app.jobs.EngineJobFactory
import app.json.JsonIOException
import app.loader.DataFetcher
import app.loader.ModelLoaderFactory
import app.loader.ModelLoaderRegistry
import app.loader.ResourceLoader
import app.log.AppLog
import app.logging.LogUtil
import app.mediautil.BitReader
import app.mediautil.Consumer
import app.model.ActivityRecord
import app.model.HttpException
import app.notification.NotificationAccess
import app.panel.ValueListener
import app.permission.PermissionCallback
import app.permissiondenied.PermissionDeniedCallback
import app.player.BaseVideoPanel
import app.player.VideoPanel
import app.pool.PoolFactory
import app.pools.Pool
import io.reactivex.rxjava3.core.SingleObserver
import okhttp3.Call
import app.rpc.CallFuture
import app.rpc.Callback
import app.rpc.FileRequestBody
import app.rpc.Response
import app.scan.ScanCallback
import app.scanning.ScanRequest
import app.shared.ControllerHolder
import app.shared.CreateBondFallback
import app.shared.RequestBuilder
import app.splitting.SplitStrategy
import app.splitting.SplittingIterator
import app.storage.Storage
import app.storage.StorageAdapter
import app.strings.Splitter
import app.subtitle.OutputOptions
import app.subtitle.SubtitleParser
import app.subtitle.TimedCues
import app.supply.Supplier
import app.task.InstanceFactory
import app.task.ReadyTask
import app.taskutil.Tasks
import app.tasks.SuccessContinuation
import app.tasks.Task
import app.transport.SchemaManager
import app.upload.UploadClient
import app.urlloader.UrlLoader
import app.util4.logAnalyticsEvent
import app.validation.HeaderValidator
import app.webvtt.CueInfo
import app.webvtt.CueTextParser
import com.bumptech.glide.load.data.DataRewinder
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment
import com.dravelio.glasses.device.notification.ui.NotificationActivity
import com.dravelio.glasses.home.media.stabilize.StabilizeFormatter
import com.dravelio.glasses.home.setting.SettingDebugActivity
import com.dravelio.glasses.users.guide.GuideScanningActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import vision.capture.VisionCallback
import vision.capture.VisionManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

class TaggedDelegate : ScanCallback, Flow<Any?>, SuccessContinuation, PoolFactory, PermissionCallback,
    ModelLoaderFactory, DataRewinder<Any>, BluetoothCheck, ValueListener, SplitStrategy, ObjectConstructor,
    SingleObserver<Any?>, Callback, ImportAction, InstanceFactory, Supplier, ConfirmAction, ConnectionFailedListener,
    NavigationCommand, SubtitleParser, PermissionDeniedCallback {
    override fun onConnectionFailed(result: ConnectionResult) {
        (target as BaseBinding2).client.zzc()
    }

    override fun iterator(splitter: Splitter, sequence: CharSequence): Iterator<*> = SplittingIterator(this, splitter, sequence, 1)

    /**
     * Rewinds to the start so the next reader sees the whole buffer again. The cast to Buffer
     * selects Buffer.position(int), which exists on every Java runtime, unlike the ByteBuffer
     * override added in later ones.
     */
    override fun rewindAndGet(): Any {
        val byteBuffer2 = target as ByteBuffer
        (byteBuffer2 as Buffer).position(0)
        return byteBuffer2
    }

    // A ByteBuffer holds nothing that needs releasing.
    override fun cleanup() {}

    override suspend fun collect(collector: FlowCollector<Any?>) {
        for (item in target as Iterable<*>) {
            collector.emit(item)
        }
    }

    /**
     * Parses one sample of MP4-embedded WebVTT. It holds a run of boxes, each with a 4-byte
     * big-endian size (header included) followed by a 4-byte type.
     */
    override fun parse(
        inputBuffer: ByteArray,
        startOffset: Int,
        sampleSize: Int,
        options: OutputOptions,
        output: Consumer,
    ) {
        val targetArr = target as BitReader
        // Reading is limited to startOffset + sampleSize, so a box never reads into the next
        // sample.
        targetArr.reset(startOffset + sampleSize, inputBuffer)
        targetArr.setPosition(startOffset)
        val arrayList = ArrayList<Any?>()
        while (targetArr.bytesLeft() > 0) {
            // Every box needs its full 8-byte header. A shorter remainder fails the check rather
            // than reading past the sample.
            ImageFileChecker.check("Incomplete Mp4Webvtt Top Level box header found.", targetArr.bytesLeft() >= 8)
            val i = targetArr.readInt()
            // Only this box type holds a cue. Boxes of any other type are skipped whole.
            if (targetArr.readInt() == 1987343459) {
                // Bytes left for child boxes after the parent header. For example, a 40-byte cue
                // box leaves 32, and a 20-byte child inside it consumes 8 + 12, leaving 12.
                var i2 = i - 8
                var str: CharSequence? = null
                var builder: CueBuilder? = null
                while (i2 > 0) {
                    ImageFileChecker.check("Incomplete vtt cue box header found.", i2 >= 8)
                    val i3 = targetArr.readInt()
                    val m = targetArr.readInt()
                    i2 -= 8
                    val payloadSize = i3 - 8
                    // The payload is decoded in place before skipping, so the reader's position
                    // must still point at the payload start.
                    val w = String(targetArr.data, targetArr.position, payloadSize, StandardCharsets.UTF_8)
                    targetArr.skipBytes(payloadSize)
                    i2 -= payloadSize
                    // The settings child yields a builder. The text child yields the cue text.
                    // Other child types are read and discarded.
                    if (m == 1937011815) {
                        val cueInfo = CueInfo()
                        CueTextParser.parseSettings(w, cueInfo)
                        builder = cueInfo.toBuilder()
                    } else if (m == 1885436268) {
                        str = CueTextParser.parseText(null, w.trim { it <= ' ' }, Collections.EMPTY_LIST)
                    }
                }
                // A cue box with no text child still produces a cue, with empty text.
                if (str == null) {
                    str = ""
                }
                val cue = if (builder != null) {
                    builder.text = str
                    // Alignment is cleared even when the settings child supplied other properties.
                    builder.alignment = null
                    builder.build()
                } else {
                    val cueInfo = CueInfo()
                    cueInfo.text = str
                    cueInfo.toBuilder().build()
                }
                arrayList.add(cue)
            } else {
                targetArr.skipBytes(i - 8)
            }
        }
        // Exactly one TimedCues is emitted per call. It holds all cues in box order, and is empty
        // if the sample held no cue boxes.
        output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, arrayList))
    }

    override fun onFailure(call: Call, it: Throwable) {
        (target as CallFuture).completeExceptionally(it)
    }

    override fun onResponse(call: Call, response: Response) {
        // A non-successful response still reaches onResponse. It completes the future
        // exceptionally with the response attached, and its body is never delivered.
        if (response.raw.isSuccessful()) {
            (target as CallFuture).complete(response.body)
        } else {
            (target as CallFuture).completeExceptionally(HttpException(response))
        }
    }

    /**
     * Kind 7 wraps a Uri-to-InputStream loader from the registry for resource loading. Every other
     * kind builds a URL loader over a CallbackHub target.
     */
    override fun createLoader(multiModelLoaderFactory: ModelLoaderRegistry): DataFetcher<*> = when (this.kind) {
        7 -> {
            val uriLoader = multiModelLoaderFactory.build(Uri::class.java, InputStream::class.java)
            ResourceLoader((target as Resources), uriLoader)
        }
        else -> UrlLoader(target as CallbackHub)
    }
    override fun get(): Any = when (kind) {
        6 -> {
            val context = (target as ActivityRecord).context as Context
            SchemaManager(context, SchemaManager.SCHEMA_VERSION, "com.google.android.datatransport.events")
        }
        else -> {
            val storage = (target as ReadyTask).get() as Storage
            StorageAdapter(storage)
        }
    }

    override fun then(task: Any?): Task {
        // Null settings end the chain with a completed null task, so startup proceeds but cached
        // reports are not sent.
        if (task == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        } else {
            val holder = target as ControllerHolder
            // Reports are prepared before sending. Only then is unsentReportsHandled resolved,
            // which signals to waiters that unsent reports were dealt with.
            CrashReportController.prepareReports(holder.controller as CrashReportController)
            val controller = holder.controller as CrashReportController
            controller.reportCoordinator.sendReports(null, controller.worker.executor)
            controller.unsentReportsHandled.trySetResult(null)
            return Tasks.forResult(null)
        }
    }

    override fun construct(): Any = Companion.createEnumMap(this)

    /**
     * Each call builds a new EngineJob over the factory's shared executors, listeners and pool.
     * Note the constructor order: the source executor comes second, before the listeners.
     */
    override fun newInstance(): Any {
        val factory = target as EngineJobFactory
        val diskCacheExecutor = factory.diskCacheExecutor as TaskExecutor
        val jobListener = factory.jobListener as JobListener
        val resourceListener = factory.resourceListener as JobListener
        val sourceExecutor = factory.sourceExecutor as TaskExecutor
        val sourceUnlimitedExecutor = factory.sourceUnlimitedExecutor as TaskExecutor
        val animationExecutor = factory.animationExecutor as TaskExecutor
        val pool = factory.pool as Pool
        return EngineJob(diskCacheExecutor, sourceExecutor, sourceUnlimitedExecutor, animationExecutor, jobListener, resourceListener, pool)
    }

    override fun onNavigate(element: View): Boolean {
        // The target page is one before the element's current page. The event is reported as
        // handled even when no move happens.
        val i = (element as ViewPager2).currentItem - 1
        val viewPager2 = (target as CreateBondFallback).attached as ViewPager2
        if (viewPager2.r) {
            viewPager2.c(i, true)
        }
        return true
    }

    // Entries are stored as consecutive name/value pairs.
    fun removeNameEntries(name: String) {
        var i = 0
        while (true) {
            val targetArr = target as ArrayList<String>
            if (i >= targetArr.size) return else if (name.equals(targetArr[i], ignoreCase = true)) {
                targetArr.removeAt(i)
                targetArr.removeAt(i)
                // Net step zero after the += 2 below, so the pair that slid into index i is
                // checked next. For example, removing "a" from [A,1,a,2,B,3] leaves [B,3].
                i -= 2
            }
            i += 2
        }
    }

    fun addValidatedPair(name: String, value: String) {
        HeaderValidator.checkName(name)
        HeaderValidator.checkValue(value, name)
        addPair(name, value)
    }

    fun addPair(name: String, value: String) {
        val list = target as ArrayList<String>
        list.add(name)
        // Only the value is trimmed. The name is stored as given.
        list.add(value.trim())
    }

    fun buildHeaders(): Headers {
        return Headers((target as ArrayList<String>).toTypedArray())
    }

    /**
     * The format comes from the content type or the URL path: zip for zip types or ".lottie", gzip
     * for gzip types or ".tgs", JSON otherwise. A null content type counts as JSON.
     */
    @Throws(IOException::class)
    fun loadLottieComposition(ctx: Context, url: String, inputStream: InputStream, contentType: String?, cacheKey: String?): CompositionResult {
        val decodeStream: CompositionResult
        val extension: FileExtension
        val mimeType = contentType ?: "application/json"
        val cache = target as NetworkCache
        // The query string is cut off before the extension check, so "a.lottie?v=2" is still read
        // as a zip.
        if (!mimeType.contains("application/zip") && !mimeType.contains("application/x-zip") && !mimeType.contains("application/x-zip-compressed") && !url.split("\\?".toRegex())[0].endsWith(".lottie")) {
            if (!mimeType.contains("application/gzip") && !mimeType.contains("application/x-gzip") && !url.split("\\?".toRegex())[0].endsWith(".tgs")) {
                AnimationLog.trace()
                extension = FileExtension.JSON
                // With a cache key, the stream is first written to a temp cache file and parsed
                // from there. Without one, it is parsed directly and no cache key is passed on.
                decodeStream = if (cacheKey != null) {
                    val file = cache.writeTempCacheFile(url, inputStream, extension)
                    CompositionFactory.fromJsonStream(FileInputStream(file.absolutePath), url)
                } else {
                    CompositionFactory.fromJsonStream(inputStream, null)
                }
            } else {
                AnimationLog.trace()
                extension = FileExtension.GZIP
                decodeStream = if (cacheKey != null) {
                    val file = cache.writeTempCacheFile(url, inputStream, extension)
                    CompositionFactory.fromJsonStream(GZIPInputStream(FileInputStream(file)), url)
                } else {
                    CompositionFactory.fromJsonStream(GZIPInputStream(inputStream), null)
                }
            }
        } else {
            AnimationLog.trace()
            extension = FileExtension.ZIP
            decodeStream = if (cacheKey != null) {
                val file = cache.writeTempCacheFile(url, inputStream, extension)
                CompositionFactory.fromZipStream(ctx, ZipInputStream(FileInputStream(file)), url)
            } else {
                CompositionFactory.fromZipStream(ctx, ZipInputStream(inputStream), null)
            }
        }
        // The temp file is promoted only after a successful parse. A failed parse leaves it as
        // ".temp".
        if (cacheKey != null && decodeStream.value != null) {
            val file = File(cache.parentDir(), NetworkCache.filenameForUrl(url, extension, true))
            // This removes every ".temp" in the absolute path, not just the suffix.
            val file2 = File(file.absolutePath.replace(".temp", ""))
            val renamed = file.renameTo(file2)
            file2.toString()
            AnimationLog.trace()
            // A failed rename only logs a warning. The parsed result is still returned.
            if (!renamed) {
                AnimationLog.warning("Unable to rename cache file " + file.absolutePath + " to " + file2.absolutePath + ".")
            }
        }
        return decodeStream
    }

    companion object {
        @JvmStatic
        fun fromString(id: String?): TaggedDelegate {
            // Only a one-character id maps to a character class. Null, empty or longer ids give
            // UNINITIALIZED.
            val charClass = if (!TextUtils.isEmpty(id) && id!!.length <= 1) CharClasses.of(id[0]) else CharClass.UNINITIALIZED
            return TaggedDelegate(charClass, 26)
        }

        /**
         * Needs a parameterized type whose first argument is a plain class, such as EnumMap<Color,
         * String> giving Color. A wildcard or type variable there throws.
         */
        fun createEnumMap(delegate: TaggedDelegate): Any {
            val delegate2 = delegate.target as Type
            if (delegate2 !is ParameterizedType) {
                throw JsonIOException("Invalid EnumMap type: $delegate2", 12)
            }
            val delegate3 = delegate2.actualTypeArguments[0]
            if (delegate3 !is Class<*>) {
                throw JsonIOException("Invalid EnumMap type: $delegate2", 12)
            }
            @Suppress("UNCHECKED_CAST")
            return EnumMap<Nothing, Any?>(delegate3 as Class<Nothing>)
        }
    }

    @JvmField val kind: Int
    @JvmField val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * The fetcher argument is ignored. Only the cache is kept, with kind 0.
     */
    constructor(cache: NetworkCache, fetcher: e0) {
        this.kind = 0
        this.target = cache
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 19 makes the flat name/value list used by the header methods, and kind 27 makes the
        // reader for parse. Any other kind gets a CallbackHub.
        target = when (kind) {
            19 -> ArrayList<Any?>(20)
            27 -> BitReader()
            else -> CallbackHub(8)
        }
    }
}
