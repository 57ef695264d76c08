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
import com.google.protobuf.P4_2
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

// 合并的回调实现：kind 决定当前实例承担的角色，delegate 为对应的目标对象
class DelegateHolder : QueueDrainListener,
        CRPAIEventChangeListener, com.google.android.gms.tasks.OnCompleteListener<Any?>, q_2<Int, AssetFileDescriptor>,
        TranscriptionCallback, IUpgradeCallback, CRPNewFirmwareVersionCallback, HostCallback,
        app.func.Callback, CRPOWTranslateStateCallback, j6.b_2<Any?>,
        com.google.android.gms.tasks.Continuation<Any?, Any?>, ResultCallback, k.i_2,
        m_2<Any?>, RefreshListener, I1_2,
        t5.h<Any?>, StartListener {
    companion object {
        @JvmField
        @Volatile
        var instance: DelegateHolder? = null

        @JvmStatic
        fun getInstance(): DelegateHolder {
            // This is double-checked locking. @Volatile makes the instance written inside the lock
            // visible to the unlocked first check.
            if (instance == null) {
                synchronized(DelegateHolder::class.java) {
                    if (instance == null) {
                        instance = DelegateHolder(0)
                    }
                }
            }
            return instance!!
        }
    }

    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null

    /**
     * flag only selects this overload, and delegate stays null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(delegate: E1_2) {
        this.kind = 27
        // Kind 27 requires a non-null delegate; null throws NullPointerException here.
        Objects.requireNonNull(delegate)
        this.delegate = delegate
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kinds 8, 18 and 26 get their own delegate. Every other kind, including the singleton's
        // 0, gets a DelegateState.
        delegate = when (kind) {
            8 -> w0.q_2(10)
            18 -> TranslateStateHolder()
            26 -> LinkedHashMap<Any?, Any?>()
            else -> DelegateState()
        }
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

    override fun accept(t: Any?) {
        val whitelistBean = t as WhitelistBean?
        Logger.debug("whitelistBean: $whitelistBean")
        // A null or failed whitelist result changes nothing. Bonded devices are added only after
        // the whitelist is filled.
        if (whitelistBean != null && whitelistBean.isSuccess()) {
            val activity = delegate as GuideScannedActivity
            activity.whitelist.addAll(whitelistBean.getList())
            val bondedDevices = (((ConnectionManager.instance.client as BluetoothClient)
                .adapterHolder as BluetoothAdapterHolder).adapter as BluetoothAdapter).bondedDevices
            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                for (bluetoothDevice in bondedDevices) {
                    GuideScannedActivity.addScannedDevice(
                        activity,
                        CRPScanDevice(bluetoothDevice, 70, null)
                    )
                }
            } else {
                Logger.debug("bondedDevices is empty")
            }
        }
    }

    override fun syncDialogueHistory() {
        val fragment = delegate as DialogueHistoryFragment
        val loader = fragment.historyLoader
        val list = fragment.historyAdapter.getItems()
        // A null or empty item list leaves the stored records untouched.
        if (list != null && !list.isEmpty()) {
            val records = loader.records
            // Records are cleared before refilling, so the saved set mirrors the current list.
            records.clear()
            list.forEach(RecordCollector(loader, 0))
            val dao = (MigrationConstants.DEFAULT_SPEC.target as AppDatabase).dialogueDao()
            val task = DaoTask(4, dao, records)
            val single = io.reactivex.rxjava3.core.Single.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            val resultConsumer = ResultConsumer(10, loader, list)
            val errorConsumer = ErrorConsumer(16)
            val observer = ConsumerSingleObserver<Any?>(resultConsumer, errorConsumer)
            single.subscribe(observer)
            // The observer is added to the loader's disposables, alongside its other
            // subscriptions.
            loader.disposables.add(observer)
        }
    }

    override fun onTranscriptionResult(taskInfo: TranscriptionTaskInfo) {
        val emitter = delegate as ObservableEmitter<Any?>
        // The result is emitted and completed only while g() is false. Later callbacks are
        // ignored.
        if (!emitter.isDisposed()) {
            emitter.onNext(taskInfo)
            emitter.onComplete()
        }
    }

    override fun onTranscriptionTimeout() {
        val emitter = delegate as ObservableEmitter<Any?>
        if (!emitter.isDisposed()) {
            emitter.onError(Throwable("waitForTask timeout"))
        }
    }

    override fun onStartConfirmed() {
        (delegate as TranslationStartFragment).startTranslation()
    }

    override fun onPartial(list: ArrayList<*>?, list2: ArrayList<*>?) {
    }

    override fun onQueueDrained() {
        val controller = delegate as PlaybackController
        val deviceSession = DeviceController.session
        // A stop deferred while the device session was running is carried out now that the queue
        // is empty.
        synchronized(deviceSession) {
            if (deviceSession.started && deviceSession.pendingStop) {
                deviceSession.stop()
            }
        }
        var terminal: PlaybackTerminal? = null
        synchronized(controller.stateLock) {
            val config = controller.stateSource.repository.currentConfig()
            val tracker = controller.stateHandler
            val playbackDrainDelayMs = config.playbackDrainDelayMs
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // terminalIssued makes this run once per tracker. Repeat drains find it set and issue
            // nothing.
            if (tracker.terminalIssued) {
                terminal = null
            } else {
                tracker.terminalIssued = true
                terminal = PlaybackTerminal(
                    tracker.generation,
                    tracker.responseEpoch,
                    ++tracker.sequence,
                    config,
                    playbackDrainDelayMs,
                    elapsedRealtime
                )
                tracker.pendingTerminal = terminal
            }
            if (terminal != null) {
                controller.mTTSActive = false
            }
        }
        val current = terminal ?: return
        // A delay of zero or less queues the terminal at once, with no recheck.
        if (current.delayMs <= 0L) {
            controller.queuePlaybackTerminal(current)
            return
        }
        // The task is built outside the lock. State is rechecked under a second lock with a fresh
        // config, since a newer generation or epoch may have replaced this terminal in between. A
        // stale terminal is only logged, not posted.
        val task = PlaybackTask(1, controller, current)
        synchronized(controller.stateLock) {
            val config = controller.stateSource.repository.currentConfig()
            if (controller.stateHandler.isCurrent(current, config)) {
                controller.mPlaybackTerminalTask = task
                TraceLog.info(
                    "TTS playback terminal scheduled: generation=" + current.generation + ", responseEpoch=" + current.responseEpoch
                            + ", delayMs=" + current.delayMs
                )
                controller.handler.postDelayed(task, current.delayMs)
                return
            }
            TraceLog.info("TTS playback terminal stale before schedule: generation=" + current.generation + ", responseEpoch=" + current.responseEpoch)
        }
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

    override fun onDebugToggle(enabled: Boolean, first: ArrayList<*>?, second: ArrayList<*>?) {
        if (enabled) {
            (delegate as SettingDebugActivity).refreshDebugState()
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

    override fun onCancelOTA() {
        TraceLog.write("OTAHelper onCancelOTA")
        val otaHelper = delegate as OtaHelper
        val session = otaHelper.session
        // The listener is read before release() and notified after it, so onAborted fires once the
        // helper is released.
        val listener: CRPOtaListener? = if (session == null) null else session.listener
        if (session != null) {
            session.state = 10
        }
        otaHelper.release()
        if (listener != null) {
            listener.onAborted()
        }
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

    override fun onError(error: BaseError) {
        val otaHelper = delegate as OtaHelper
        TraceLog.write("OTAHelper onError: " + OtaHelper.formatError(otaHelper, error))
        otaHelper.fail(OtaHelper.formatError(otaHelper, error))
    }

    override fun onEventChange(aiEvent: AIEvent) {
        Logger.debug("setNewEventListener, onEventChange = " + aiEvent.toString())
        val messageAssistant = aiEvent.getAssistantMessage()
        val messageUser = aiEvent.getUserMessage()
        val answer = aiEvent.getAnswer()
        val empty = TextUtils.isEmpty(messageAssistant)
        val dispatcher = delegate as AiEventDispatcher
        // && binds before ||. The assistant stage is chosen when both messages are empty, or
        // whenever an answer is present. Example: user text set and answer empty goes to the user
        // stage.
        if (empty && TextUtils.isEmpty(messageUser) || !TextUtils.isEmpty(answer)) {
            dispatcher.dispatch(aiEvent, AiNewEventStage.STAGE_UPDATE_ASSISTANT)
            return
        }
        dispatcher.dispatch(aiEvent, AiNewEventStage.STAGE_UPDATE_USER)
    }

    override fun onEventEnd(aiEvent: AIEvent) {
        Logger.debug("setNewEventListener, onEventEnd = " + aiEvent.toString())
        (delegate as AiEventDispatcher).dispatch(aiEvent, AiNewEventStage.STAGE_END)
    }

    override fun onEventStart() {
        Logger.debug("setNewEventListener, onEventStart")
        (delegate as AiEventDispatcher).dispatch(AIEvent(), AiNewEventStage.STAGE_START)
    }

    override fun onFailure(status: Int) {
        val emitter = delegate as ObservableEmitter<Any?>
        if (!emitter.isDisposed()) {
            emitter.onError(Throwable(P4_2.k(status, "waitForTask failed, status code is ")))
        }
    }

    override fun onLatestVersion() {
        Logger.debug("NewFirmwareVersionCallback onLatestVersion !")
        // The event is posted without versionInfo before the stored info is cleared.
        EventBus.getDefault().post(FirmwareVersionHolder())
        clearFirmwareInfo()
    }

    override fun onNeedReconnect(address: String?, isNewReconnectWay: Boolean) {
        TraceLog.write("OTAHelper onNeedReconnect addr: $address, isNewReconnectWay: $isNewReconnectWay")
        TraceLog.write("OTAHelper use SDK-managed loader reconnect")
    }

    override fun onNewVersion(newFirmwareVersionInfo: CRPNewFirmwareVersionInfo?) {
        Logger.debug("NewFirmwareVersionCallback onNewVersion: $newFirmwareVersionInfo")
        // The latest version info is kept in delegate until clearFirmwareInfo runs. The event
        // carries the same object.
        delegate = newFirmwareVersionInfo
        val eventBus = EventBus.getDefault()
        val event = FirmwareVersionHolder()
        event.versionInfo = newFirmwareVersionInfo
        eventBus.post(event)
    }

    override fun onProgress(type: Int, progress: Float) {
        TraceLog.write("OTAHelper onProgress type: $type, progress: $progress")
        val otaHelper = delegate as OtaHelper
        if (otaHelper.isActive()) {
            val session = otaHelper.session
            // For type 0, the first call marks the session started and turns on progress
            // reporting. onDownloadStarting fires once per session.
            if (type == 0) {
                if (!session.upgradeStarted) {
                    session.progressReporting = true
                    session.upgradeStarted = true
                }
                session.state = 4
                if (!session.downloadStartNotified) {
                    session.downloadStartNotified = true
                    val listener = session.listener
                    if (listener != null) {
                        listener.onDownloadStarting()
                    }
                }
                if (OtaHelper.isSessionCurrent(otaHelper, session)) {
                    if (session.progressReporting) {
                        OtaHelper.dispatchProgress(otaHelper, type, progress)
                        // dispatchProgress calls out, so the session is checked again before
                        // acting on this progress.
                        if (!OtaHelper.isSessionCurrent(otaHelper, session)) {
                            return
                        }
                    }
                    // The transfer is finished at 99.0 or more, without waiting for 100.
                    if (progress >= 99.0f) {
                        OtaHelper.finishTransfer(otaHelper)
                        return
                    }
                }
            } else if (type == 1) {
                // Type 1 finishes the transfer even when the session is no longer current. State
                // and progress update only for the current one.
                OtaHelper.finishTransfer(otaHelper)
                if (OtaHelper.isSessionCurrent(otaHelper, session)) {
                    session.state = 7
                    OtaHelper.dispatchProgress(otaHelper, type, progress)
                }
            }
        }
    }

    override fun onStartOTA() {
        TraceLog.write("OTAHelper onStartOTA")
        val session = (delegate as OtaHelper).session
        // progressStartNotified keeps onProgressStarting to one call per session. A null session
        // is ignored.
        if (session != null && !session.progressStartNotified) {
            session.progressStartNotified = true
            val listener = session.listener
            if (listener != null) {
                listener.onProgressStarting()
            }
        }
    }

    override fun onStopOTA() {
        TraceLog.write("OTAHelper onStopOTA")
        val otaHelper = delegate as OtaHelper
        val session = otaHelper.session
        // The listener is captured before release(), so onCompleted is called after release() has
        // run.
        val listener: CRPOtaListener? = if (session == null) null else session.listener
        if (session != null) {
            session.state = 8
        }
        otaHelper.release()
        if (listener != null) {
            listener.onCompleted()
        }
    }

    override fun onTranslateStateChange(translateStatus: TranslateStatus?) {
        Logger.info("TranslateStatusCallback, onTranslateStateChange = $translateStatus")
        (delegate as TranslateStateHolder).onStatusChanged(translateStatus)
    }

    fun clearFirmwareInfo() {
        Logger.debug("NewFirmwareVersionCallback clear newFirmwareVersionInfo !")
        delegate = null
    }

    override fun onEmpty() {
    }

    fun readLastKnownGood(): LastKnownGood? {
        val file = delegate as File
        if (file.exists()) {
            // The size cap is checked before opening, so an oversized file throws without being
            // read. A missing file returns null, while a present but malformed one throws
            // IOException.
            if (file.length() > 1200000L) throw IOException("LKG too large")

            // use closes the stream on both return and throw. Reads must follow the stored order:
            // magic, productId, platform, rollbackVersionCode, versionName, timestamp, 10 longs, a
            // length-prefixed digest, then a length-prefixed body.
            DataInputStream(FileInputStream(file)).use { input ->
                if (input.readInt() != 1296258609) throw IOException("Unknown LKG format")
                val productId = input.readUTF()
                val platform = input.readUTF()
                val rollbackVersionCode = input.readLong()
                val local_versionName = input.readUTF()
                val timestamp = input.readUTF()

                val digests = LongArray(10) { input.readLong() }
                val digestLength = input.readInt()
                // Lengths are bounded before allocation, so a corrupt length cannot request a huge
                // array. Negative values fail too.
                if (digestLength !in 0..65536) throw IOException("Invalid LKG length")
                val digest = ByteArray(digestLength)
                input.readFully(digest)

                val length = input.readInt()
                if (length !in 0..1_048_576) throw IOException("Invalid LKG length")
                val body = ByteArray(length)
                input.readFully(body)
                // Any byte after the body means the file is not exactly this layout, so it is
                // rejected.
                if (input.read() != -1) throw IOException("Trailing LKG bytes")

                return LastKnownGood(
                    productId,
                    platform,
                    rollbackVersionCode,
                    local_versionName,
                    timestamp,
                    v2.j_2.y(digests),
                    body,
                    digest
                )
            }
        }
        return null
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
