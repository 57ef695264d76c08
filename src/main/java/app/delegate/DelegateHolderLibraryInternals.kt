package app.delegate

import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import A0.A0_2
import C0.O_2
import N2.q_2
import N2.v_2
import aievent.AiEventDispatcher
import android.bluetooth.BluetoothAdapter
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import bluetooth.BluetoothClient
import callback.ErrorConsumer
import com.google.protobuf.MiscHelpers
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError
import com.dravelio.base.db.AppDatabase
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo
import com.dravelio.glasses.conn.callback.CRPNewFirmwareVersionCallback
import com.dravelio.glasses.conn.callback.CRPOWTranslateStateCallback
import com.dravelio.glasses.conn.listener.CRPAIEventChangeListener
import com.dravelio.glasses.conn.listener.CRPOtaListener
import com.dravelio.glasses.conn.protos.TranslateStatus
import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage
import com.dravelio.glasses.home.media.ResultConsumer
import com.dravelio.glasses.home.setting.SettingDebugActivity
import com.dravelio.glasses.model.db.bean.AIEvent
import com.dravelio.glasses.scan.bean.CRPScanDevice
import com.dravelio.glasses.users.guide.GuideScannedActivity
import com.dravelio.glasses.users.guide.data.bean.WhitelistBean
import connection.ConnectionManager
import db.migrations.MigrationConstants
import device.DeviceController
import dialogue.RecordCollector
import f.G_2
import device.firmware.FirmwareVersionHolder
import h6.L_2
import host.HostCallback
import host.HostFragment
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Objects
import java.util.concurrent.TimeoutException
import javax.crypto.NoSuchPaddingException
import kotlin.jvm.internal.ClassReference
import log.Logger
import o6.m_2
import ota.LastKnownGood
import app.ota.OtaHelper
import playback.PlaybackController
import playback.PlaybackTask
import playback.PlaybackTerminal
import audio.QueueDrainListener
import analytics.E1_2
import analytics.I1_2
import analytics.n0_2
import refresh.RefreshListener
import result.ResultCallback
import start.StartListener
import store.BluetoothAdapterHolder
import store.DaoTask
import t0.D_2
import trace.TraceLog
import transcription.TranscriptionCallback
import translate.TranslateStateHolder

/**
 * Library code that R8 merged into [DelegateHolder]: Firebase Analytics' event logger and
 * component provider, Glide's asset-file model loader factory, lifecycle's view-model initializer
 * list, Guava's map joiner, appcompat's action-menu callbacks, Tink's cipher factory,
 * kotlinx-coroutines' play-services task continuation, play-services-location's current-location
 * continuation, a fragment holder's toString, media3's audio-sink error report and ID3 tag peek,
 * Firebase Crashlytics' uncaught-exception handler (served by those libraries); nothing in the app
 * calls them, so this file stays out of the build (build/excluded.txt).
 */
class DelegateHolderLibraryInternals : com.google.android.gms.tasks.OnCompleteListener<Any?>,
        q_2<Int, AssetFileDescriptor>, HostCallback, j6.b_2<Any?>,
        com.google.android.gms.tasks.Continuation<Any?, Any?>, k.i_2, m_2<Any?>, I1_2, t5.h<Any?> {
    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        delegate = when (kind) {
            8 -> w0.q_2(10)
            26 -> LinkedHashMap<Any?, Any?>()
            else -> null
        }
    }

    constructor(delegate: E1_2) {
        this.kind = 27
        // Kind 27 requires a non-null delegate; null throws NullPointerException here.
        Objects.requireNonNull(delegate)
        this.delegate = delegate
    }

    override fun a(appId: String?, eventName: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(appId)
        val service = delegate as E1_2
        // With no appId the event is dropped. A warning is logged only if l is set.
        if (empty) {
            val l1 = service.l
            if (l1 != null) {
                val f1 = l1.f
                n0_2.j(f1)
                f1.g.h(eventName, "AppId not known when logging event")
            }
            return
        }
        service.b().P(Ra.a_2(this, appId, eventName, params))
    }

    override fun get(): Any? {
        val firebaseApp = (delegate as j6.c_2<*>).get() as v5.f_2
        return L_2.a(firebaseApp)
    }

    override fun h(registry: v_2): N2.p_2<Int, AssetFileDescriptor> {
        val uriLoader: N2.p_2<Uri, AssetFileDescriptor> =
            registry.a(Uri::class.java, AssetFileDescriptor::class.java)
        val resources = delegate as Resources
        return N2.b_2(resources, uriLoader)
    }

    fun putInitializer(clazz: ClassReference, initializer: (Any?) -> Any?) {
        val initializers = delegate as LinkedHashMap<Any?, Any?>
        // Each class reference may be registered once. A second call throws instead of replacing.
        if (initializers.containsKey(clazz)) {
            throw IllegalArgumentException(
                "A `initializer` with the same `clazz` has already been added: " + clazz.c() + "."
            )
        }
        initializers[clazz] = r0.f_2(clazz, initializer)
    }

    @Throws(IOException::class)
    fun appendEntries(builder: StringBuilder, iterator: Iterator<*>) {
        // Writes key=value pairs with joiner.a only between them. An empty iterator writes
        // nothing. Example: entries a→1, b→2 with separator "&" give "a=1&b=2".
        if (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<*, *>
            val key = entry.key
            val joiner = delegate as Y4.i_2
            builder.append(Y4.i_2.d(key))
            builder.append("=")
            builder.append(Y4.i_2.d(entry.value))
            while (iterator.hasNext()) {
                builder.append(joiner.a)
                val entry2 = iterator.next() as Map.Entry<*, *>
                builder.append(Y4.i_2.d(entry2.key))
                builder.append("=")
                builder.append(Y4.i_2.d(entry2.value))
            }
        }
    }

    override fun l(menu: k.k_2, item: MenuItem): Boolean {
        val listener = (delegate as ActionMenuView).A
        if (listener != null) {
            val toolbar = (listener as k2.d_2).b as Toolbar
            val handled: Boolean
            // The toolbar's G handles the item first. The callback is tried only if G does not.
            if (toolbar.G.a(item)) {
                handled = true
            } else {
                val callback = toolbar.I
                handled = if (callback != null) {
                    ((callback as A0_2).b as G_2).b.a.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (handled) {
                return true
            }
        }
        // Returns false when no listener is set or nothing handled the item.
        return false
    }

    override fun m(menu: k.k_2) {
        val callback = (delegate as ActionMenuView).v
        if (callback != null) {
            callback.m(menu)
        }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun n(algorithm: String): Any? {
        return (delegate as t5.j_2).a(algorithm, null)
    }

    fun buildInitializers(): r0.d_2 {
        // LinkedHashMap keeps insertion order, so initializers come out in the order
        // putInitializer added them.
        val collection = (delegate as LinkedHashMap<*, *>).values
        val initializers = (collection as Collection<r0.f_2<*>>).toTypedArray()
        return r0.d_2(*initializers)
    }

    override fun onComplete(task: com.google.android.gms.tasks.Task<Any?>) {
        val e = task.getException()
        // This resumes exactly one way: failure when the task holds an exception, n(null) when it
        // was canceled, otherwise success with its result.
        if (e == null) {
            if (task.isCanceled()) {
                (delegate as zc.k_2<Any?>).n(null)
                return
            }
            val continuation = delegate as zc.k_2<Any?>
            continuation.resumeWith(Result.success(task.getResult()))
            return
        }
        val continuation = delegate as zc.k_2<Any?>
        continuation.resumeWith(Result.failure(e))
    }

    fun reportAudioSinkError(e: Exception) {
        w0.a_2.h("MediaCodecAudioRenderer", "Audio sink error", e)
        val dispatcher = (delegate as O_2).H1
        val handler = dispatcher.b as Handler?
        if (handler != null) {
            handler.post(C0.s_2(dispatcher, e, 8))
        }
    }

    override fun then(task: com.google.android.gms.tasks.Task<Any?>): Any? {
        val successful = task.isSuccessful()
        val source = delegate as com.google.android.gms.tasks.TaskCompletionSource<Any?>
        if (successful) {
            source.trySetResult(task.getResult() as Location)
        } else {
            val e = task.getException()
            // requireNonNull throws if the failed task holds no exception.
            source.trySetException(Objects.requireNonNull(e))
        }
        return null
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 13 includes its fragment.
            13 -> super.toString() + "{fragment=" + (delegate as HostFragment) + "}"
            else -> super.toString()
        }
    }

    override fun u(): Any? {
        // u() never returns normally.
        throw m6.p_2(delegate as String, 12)
    }

    fun handleUncaughtException(
        settingsDataSource: E3.s_2,
        thread: Thread,
        e: Throwable
    ) {
        val controller = delegate as G5.m_2
        // Holding the controller lock serializes handling when several threads fail at once.
        synchronized(controller) {
            val logMessage = "Handling uncaught exception \"$e\" from thread ${thread.name}"
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", logMessage, null)
            }
            u0.d_2.x()
            val timestamp = System.currentTimeMillis()
            val worker = controller.e.a
            val callable = G5.k_2(controller, timestamp, e, thread, settingsDataSource)
            // The new work is chained onto worker.c under worker.b, so it runs after any task
            // already queued.
            val task = synchronized(worker.b) {
                worker.c = worker.c.f(worker.a, A0.u_2(callable, 21))
                worker.c
            }
            try {
                G5.A_2.a(task)
            } catch (e1: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e1: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e1)
            }
        }
    }

    fun readId3Tag(
        input: O0.j_2,
        framePredicate: c1.g,
        searchLimit: Int
    ): D_2? {
        var metadata: D_2? = null
        var peekedBytes = 0
        while (true) {
            var searched = 0
            while (true) {
                // The window is the 10 bytes at [offset, offset+10). After the first full 10-byte
                // peek, each step peeks one more byte at index limit-1. Example: searched=3 gives
                // window 3..12 and peeks byte 12.
                val offset = searched % 10
                val limit = offset + 10
                val scratch = delegate as w0.q_2
                // When offset wraps back to 0, bytes 10..18 of the previous window move down to
                // 0..8, so only byte 9 needs peeking. Example: searched=10 keeps the last 9 bytes
                // seen.
                if (offset == 0 && searched != 0) {
                    val data = scratch.a_4
                    System.arraycopy(data, 10, data, 0, 9)
                }
                val length = if (searched == 0) 10 else 1
                try {
                    input.p(limit - length, length, scratch.a_4, false)
                } catch (e: EOFException) {
                    input.f = 0
                    input.b(peekedBytes, false)
                    return metadata
                }
                scratch.M(offset)
                scratch.L(limit)
                if (scratch.a() < 3) {
                    throw IndexOutOfBoundsException("position=" + scratch.b + ", limit=" + scratch.c)
                }
                val header = scratch.C()
                // C() advances 3 bytes. Rewinding keeps start on the first header byte for the
                // copy below.
                scratch.b -= 3
                val start = scratch.b
                // 4801587 即 "ID3" 标签头
                if (header == 4801587) {
                    scratch.N(6)
                    val size = scratch.y()
                    // The tag length counts the 10 header bytes plus the size read from the
                    // header. Example: size 1000 gives tagLength 1010.
                    val tagLength = size + 10
                    // Only the first tag is parsed into metadata. Later tags are skipped over but
                    // still counted in peekedBytes.
                    if (metadata == null) {
                        val tag = ByteArray(tagLength)
                        System.arraycopy(scratch.a_4, start, tag, 0, 10)
                        input.p(10, size, tag, false)
                        metadata = c1.h(framePredicate).I(tagLength, tag)
                    } else {
                        input.b(size, false)
                    }
                    peekedBytes += tagLength
                    // Break restarts the inner search at searched=0 right after this tag, so
                    // back-to-back tags are each handled.
                    break
                }
                if (O0.a_2.i(scratch.i()) == -1) {
                    if (searched == 0) {
                        // Later windows reach up to index 19, so this is called with 20 before the
                        // first one-byte step.
                        scratch.c(20)
                    }
                    // At most searchLimit one-byte steps are tried before giving up.
                    if (++searched <= searchLimit) {
                        continue
                    }
                }
                // This is the same exit as on end of input: the peek is reset and only tag bytes
                // are skipped.
                input.f = 0
                input.b(peekedBytes, false)
                return metadata
            }
        }
    }
}
