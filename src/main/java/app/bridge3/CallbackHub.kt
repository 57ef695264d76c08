/*
 * Implements several unrelated callback interfaces in one class, and each instance serves one
 * role. The constructor sets `kind` and puts the object that role needs in `target`. Most
 * callbacks cast `target` straight to the type their role expects without checking `kind`, so
 * calling a method on an instance of another role throws `ClassCastException`. The roles include a
 * priority queue of BLE commands, Wi-Fi connection callbacks that reach a `WifiConnector` through
 * a weak reference, forwarding of decoded audio to ASR, and bridging an Rx `Single` to a
 * completable emitter or to a debug settings screen. Others handle phone translation connection
 * states, a MediaStore image lookup, a location source, and the navigation observer singleton that
 * `initialize` creates once.
 */
package app.bridge3

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import app.task.TaggedHolder
import app.util4.appContext
import app.util4.bytesToHex
import android.util.Pair
import com.google.protobuf.MiscHelpers
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback
import com.dravelio.base.db.AppDatabase
import com.dravelio.glasses.BaseApplication
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener
import com.dravelio.glasses.device.live.ui.LiveWifiActivity
import com.dravelio.glasses.home.setting.SettingDebugActivity
import app.ble.queue.BleCommand
import app.ble.queue.CommandPriority
import log.Logger
import app.model.types.SourceType
import app.log.AppLog
import db.migrations.Migrations
import app.navigation2.GeoPoint
import app.location.GmsLocationSource
import app.location.LocationSource
import io.reactivex.rxjava3.core.Single
import app.delegate.NavCoordinator
import app.translation.SessionSlot
import io.reactivex.rxjava3.core.Observable
import app.translation2.PhoneTranslationManager
import wifi.WifiConnector
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.functions.Function
import android.net.wifi.WifiManager
import androidx.room.Room
import app.ai.history.ObserverDispatcher
import app.binding.BleSessionHolder
import app.bluetooth.BtConnectionRegistry
import app.format.LogFormatter
import app.keepalive.ListResultListener
import app.nav.callbacks.RouteOptionHolder
import app.nav.callbacks.SearchResultHolder
import app.nav.callbacks.SessionCtrlHolder
import app.p2p.NetworkBinder
import app.simultaneous.SimultaneousFragment
import app.task.AiAudioPipeline
import app.task.AudioTaskDispatcher
import app.task.PacketTracker
import com.bumptech.glide.load.model.ModelCache
import com.google.android.gms.location.LocationServices
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import ui.dialog.ClickHandler
import wifi.WifiConnectorCallback

/**
 * Shared callback implementation; [kind] selects the role an instance plays and what [target] holds.
 */
class CallbackHub(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : OnDecodeStreamCallback, Function<Any, Any>, SessionSlot,
    SingleObserver<Any>, CRPWifiChangeListener,
    ListResultListener, ClickHandler, LocationSource {

    /**
     * Only the kind-22 constructor sets this, to the same Room database it stores in `target`. For
     * every other kind it stays null.
     */
    @JvmField var database: Any? = null

    /**
     * The boolean is ignored and `target` starts as null. Callers must set `target` themselves
     * before any callback that casts it.
     */
    constructor(kind: Int, unused: Boolean) : this(null, kind)

    /**
     * Kind 17 holds the resolver used by `queryImageUri`.
     */
    constructor(context: Context) : this(context.applicationContext.contentResolver, 17)

    /**
     * Kind 9 routes `onSubscribe`, `onSuccess` and `onError` to this emitter, so a `Single`
     * observed by this instance completes or fails the `Completable` behind it.
     */
    constructor(emitter: CompletableEmitter) : this(emitter, 9)

    constructor(application: BaseApplication) : this(null, 23) {
        val applicationContext = application.applicationContext
        // The primary constructor has already run with a null target. Until this line assigns the
        // fused location client, `getLocationStream` and `getLocationFlow` would have no client to
        // work with.
        target = LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    /**
     * The target is the application context. This registers itself with `ObserverDispatcher` index 6,
     * and registers one `NavObserver` per channel with indices 0 to 4.
     */
    constructor(application: BaseApplication, coordinator: NavCoordinator) : this(application.applicationContext, 0) {
        // The `ObserverDispatcher` wraps this hub and observes `navStarted`. `observeForever`
        // keeps every observer registered until something removes it, and this class removes none
        // of them, so `initialize` makes sure these registrations happen only once.
        val listener = ObserverDispatcher(this, 6)
        coordinator.navStarted.observeForever(listener)
        val group = SessionCtrlHolder.sessionCtrlReceiver
        // Index 0 goes to destination confirmation, 1 to stop requests, 2 to start requests, 3 to
        // search results and 4 to route options.
        group.destinationConfirmed.observeForever(NavObserver(coordinator, 0))
        val actions = NavObserver(coordinator, 1)
        group.stopRequested.observeForever(actions)
        val urlFactory = NavObserver(coordinator, 2)
        group.startRequested.observeForever(urlFactory)
        SearchResultHolder.searchResultReceiver.searchResultSubject.observeForever(NavObserver(coordinator, 3))
        RouteOptionHolder.routeOptionReceiver.routeOptionSubject.observeForever(NavObserver(coordinator, 4))
    }

    /**
     * The connector is held weakly, so this listener does not keep it alive. Every Wi-Fi callback
     * returns early with a log line once `get()` yields null.
     */
    constructor(connector: WifiConnector) : this(WeakReference(connector), 20)

    /**
     * Any kind not listed below gets a `LinkedHashMap`, including kinds that other constructors
     * use for something else.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            // A `ModelCache` created with a size of 500.
            8 -> target = ModelCache<Any, Any>(500L)
            11 -> target = ByteBuffer.allocate(8)
            // Kind 12 is the BLE command queue that `insertMessage` and `removeMessage` change.
            12 -> target = LinkedList<Any>()
            // The database is read as `database` too (MigrationConstants.DEFAULT_SPEC); its callers write on the main thread (the device config).
            22 -> target = Room.databaseBuilder(appContext.applicationContext, AppDatabase::class.java, "SampleStore.db")
                .addMigrations(
                    Migrations.MIGRATION_1_2, Migrations.MIGRATION_2_3, Migrations.MIGRATION_3_4, Migrations.MIGRATION_4_5,
                    Migrations.MIGRATION_5_6, Migrations.MIGRATION_6_7, Migrations.MIGRATION_7_8, Migrations.MIGRATION_8_9,
                    Migrations.MIGRATION_9_10, Migrations.MIGRATION_10_11, Migrations.MIGRATION_11_12, Migrations.MIGRATION_12_13,
                    Migrations.MIGRATION_13_14, Migrations.MIGRATION_14_15, Migrations.MIGRATION_15_16, Migrations.MIGRATION_16_17,
                    Migrations.MIGRATION_17_18, Migrations.MIGRATION_18_19, Migrations.MIGRATION_19_20, Migrations.MIGRATION_20_21,
                    Migrations.MIGRATION_21_22, Migrations.MIGRATION_22_23, Migrations.MIGRATION_23_24, Migrations.MIGRATION_24_25,
                    Migrations.MIGRATION_25_26
                ).allowMainThreadQueries().build().also { database = it }
            // Default holder: migrations keyed by start version, then end version.
            else -> target = LinkedHashMap<Any, Any>()
        }
    }

    /**
     * Kind 23 is navigation's Google location engine over the fused location client: one fix
     * (the last known location) or a stream of fixes.
     */
    override fun getLocationStream(): Single<Any> = Single.create { GmsLocationSource(this).pushLastLocation(it) }

    /**
     * Each subscription creates a new `GmsLocationSource` over this hub, so concurrent subscribers
     * each get their own update registration. This needs a kind-23 instance.
     */
    override fun getLocationFlow(): Observable<Any> = Observable.create { GmsLocationSource(this).pushLocationUpdates(it) }

    /**
     * Synchronized on this instance, as `removeMessage` is, so changes to the queue never
     * interleave. A HIGH command goes to the head: the queue [A, B] plus HIGH C becomes [C, A, B],
     * and a normal D then gives [C, A, B, D]. HIGH commands are therefore last-in-first-out among
     * themselves: inserting H1 and then H2 puts H2 first.
     */
    @Synchronized
    fun insertMessage(bleCommand: BleCommand) {
        if (bleCommand.priority == CommandPriority.HIGH) {
            (target as LinkedList<Any>).addFirst(bleCommand)
        } else {
            (target as LinkedList<Any>).add(bleCommand)
        }
        Logger.info("insert message queue: ${bytesToHex(bleCommand.bytes)}")
        Logger.info("insert message queue size: ${(target as LinkedList<*>).size}")
    }

    @Synchronized
    fun removeMessage(bleCommand: BleCommand) {
        // `LinkedList.remove` drops only the first element equal to the command. If no element
        // matches, the queue is unchanged and nothing is logged.
        if ((target as LinkedList<Any>).remove(bleCommand)) {
            Logger.info("remove message queue: ${bytesToHex(bleCommand.bytes)}")
        }
    }

    /**
     * Kind 20. The URL is stored on the connector before success is reported, so the success
     * handling can read it.
     */
    override fun onLiveUrlChanged(url: String) {
        AppLog.logDebug("WifiConnector", "onLiveUrlChanged: url=$url")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logDebug("WifiConnector", "onLiveUrlChanged: wifiConnector is null")
            return
        }
        wifiConnector.liveUrl = url
        WifiConnector.connectWifiSuccess(wifiConnector)
    }

    /**
     * Kind 20. Checks run in a fixed order: a collected connector, then a repeated connected
     * report, then success, then each failure case. Only the last failure case, with attempts
     * still left, reaches `enableWifi`.
     */
    override fun onWifiConnectionStateChanged(isConnected: Boolean) {
        AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: $isConnected")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: wifiConnector is null")
            return
        }
        if (wifiConnector.connected && isConnected) {
            AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: 已连接，无需处理")
            return
        }
        // Clearing disposes pending subscriptions such as the 120-second timer armed in
        // `onWifiStateChange`, so an old timeout cannot fire after the state has changed.
        wifiConnector.disposables.clear()
        wifiConnector.connected = isConnected
        if (isConnected) {
            WifiConnector.connectWifiSuccess(wifiConnector)
            return
        }
        // Once cleanup has started, a disconnect is not retried.
        if (wifiConnector.cleanupStarted) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: closeWifi")
            return
        }
        // An SDK-managed connection that drops fails at once with state 5 and code -1, without
        // retrying.
        if (wifiConnector.isSdkManaged()) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: BK SDK-managed setup failed, type=${wifiConnector.wifiType}")
            wifiConnector.updateState(5, -1, null)
            return
        }
        // When Wi-Fi is off on the phone, a retry cannot succeed, so the connection fails with
        // state 5.
        if (!(appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: wifi未开启")
            wifiConnector.updateState(5, -1, null)
            return
        }
        // Only when the attempt counter is exactly 3 is the connect type set again, under the
        // `NetworkBinder` class lock. With no current connection it becomes 0; otherwise the
        // current type is applied again unchanged.
        if (wifiConnector.enableAttempts == 3) {
            val current = synchronized(NetworkBinder::class.java) {
                Logger.info("switchConnectType current = ${NetworkBinder.wifiConnectType}")
                val currentClient = NetworkBinder.connection
                val connectType = if (currentClient == null) {
                    0
                } else {
                    NetworkBinder.wifiConnectType
                }
                Logger.info("switchConnectType to = $connectType")
                connectType
            }
            NetworkBinder.setWifiConnectType(current)
        }
        val builder = StringBuilder("connectWifiFailed: 连接失败，重新连接 ")
        LogFormatter.appendAndLog("WifiConnector", builder, wifiConnector.enableAttempts)
        // This method does not change the counter. Counts of 0 to 3 go on to `enableWifi`, and 4
        // or more end in state 5.
        if (wifiConnector.enableAttempts > 3) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: 最大重试次数已达")
            wifiConnector.updateState(5, -1, null)
            return
        }
        // A LIVE source stops its live stream on the device before Wi-Fi is enabled again.
        if (wifiConnector.wifiType == SourceType.LIVE) {
            BtConnectionRegistry.manager.stopLive()
        }
        wifiConnector.enableWifi()
    }

    /**
     * `onEmpty` only logs. `onPartial` and `onComplete2` ignore their arguments and refresh the
     * `wifiModel` of a `LiveWifiActivity` target.
     */
    override fun onEmpty() {
        AppLog.logInfoDefault("wifi permission denied, cannot scan")
    }

    override fun onPartial(scanResult: ArrayList<*>, connectedId: ArrayList<*>) {
        (target as LiveWifiActivity).wifiModel.refresh()
    }

    override fun onComplete2() {
        (target as LiveWifiActivity).wifiModel.refresh()
    }

    override fun onStart() {
        Logger.info("decode start")
    }

    /**
     * The target is an `AudioTaskDispatcher` whose own target is an `AiAudioPipeline`. Each
     * decoded chunk is sent to ASR with the dispatcher's `sessionId`, and its `payload` is cast to
     * a nullable `PacketTracker`.
     */
    override fun onDecodeStream(data: ByteArray) {
        val listener = target as AudioTaskDispatcher
        val settings = listener.target as AiAudioPipeline
        val voiceType = listener.sessionId
        val callback = listener.payload
        settings.sendAudioToAsr(data, voiceType, callback as PacketTracker?)
    }

    override fun onComplete(decodeFileName: String) {
        Logger.info("decode complete: $decodeFileName")
    }

    override fun onError(errorCode: Int, msg: String) {
        Logger.error("decode error: $msg, code: $errorCode")
    }

    /**
     * Kind 20. Callbacks for a source type other than the connector's own are dropped. The
     * terminal check below reads three fields under the connector's lock so that they are
     * consistent with one another.
     */
    override fun onWifiStateChange(type: SourceType, state: Int) {
        AppLog.logDebug("WifiConnector", "onWifiStateChange: wifiType=$type, state=$state")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logWarn("WifiConnector", "onWifiStateChange: wifiConnector is null")
            return
        }
        if (type != wifiConnector.wifiType) {
            return
        }
        val terminalState = synchronized(wifiConnector) {
            val active = wifiConnector.cleanupStarted
            val closeWifi = wifiConnector.cancelled
            val currentState = wifiConnector.state
            // The connection is treated as terminal when cleanup has started, the connection was
            // cancelled, or the state is already 5.
            active || closeWifi || currentState == 5
        }
        if (terminalState) {
            AppLog.logDebug("WifiConnector", "onWifiStateChange: ignore terminal callback, state=$state")
            return
        }
        // Any non-zero state is a failure and ends in state 5. The one exception is state 3 on a
        // FILE source that is not closing or aborted: it is reconnected while `connectAttempts` is 0
        // or 1, giving two extra attempts before failing.
        if (state != 0) {
            AppLog.logDebug("WifiConnector", "wifi_state_changed")
            if (state == 3 && wifiConnector.wifiType == SourceType.FILE && !wifiConnector.cleanupStarted && !wifiConnector.cancelled) {
                // A `connectAttempts` of 0 retries and becomes 1, and 1 retries and becomes 2. At
                // 2, the connection falls through to state 5 with code 3.
                if (wifiConnector.connectAttempts < 2) {
                    wifiConnector.connectAttempts++
                    AppLog.logDebug("WifiConnector", "retryFileWifiBusyIfNeeded: retry ${wifiConnector.connectAttempts}")
                    wifiConnector.enableWifi()
                    return
                }
                AppLog.logDebug("WifiConnector", "retryFileWifiBusyIfNeeded: max busy retry reached")
            }
            // The received state is passed on as the error code.
            wifiConnector.updateState(5, state, null)
            return
        }
        // Success is accepted only while the state is 2, and it moves the state to 3 under the
        // lock. A repeated success therefore advances the state only once, and later ones are
        // logged as stale.
        synchronized(wifiConnector) {
            val currentState = wifiConnector.state
            if (currentState != 2) {
                AppLog.logDebug("WifiConnector", "onWifiStateChange: ignore stale success, currentState=${MiscHelpers.wifiStateName(currentState)}")
                return
            }
            AppLog.logDebug("WifiConnector", "wifi_state_success")
            wifiConnector.state = 3
        }
        AppLog.logDebug("WifiConnector", "connectWifi: wifiType=${wifiConnector.wifiType}")
        AppLog.logDebug("WifiConnector", "connect_wifi")
        // When the connector is not SDK-managed, a scan starts if BLE is connected, the state
        // moves to 3, and a 120-second timer runs `WifiConnectorCallback` kind 1. The timer's
        // disposable is kept so that `disposables.clear()` can cancel it.
        if (!wifiConnector.isSdkManaged()) {
            val api = BtConnectionRegistry.manager
            if (BleSessionHolder.instance.isConnected()) {
                AppLog.logInfoDefault("DeviceCmdManager : connectWifi")
                api.controller.startScan()
            }
            wifiConnector.connected = false
            wifiConnector.updateState(3, 0, null)
            val disposable = Observable.timer(120L, TimeUnit.SECONDS).subscribe(WifiConnectorCallback(wifiConnector, 1))
            wifiConnector.disposables.add(disposable)
            return
        }
        // When the connector is SDK-managed, there is no timer. If BLE is not connected, the SDK
        // connection is aborted instead of waiting.
        wifiConnector.connected = false
        wifiConnector.updateState(3, 0, null)
        val api = BtConnectionRegistry.manager
        val sent = BleSessionHolder.instance.isConnected()
        if (sent) {
            AppLog.logInfoDefault("DeviceCmdManager : connectWifi")
            api.controller.startScan()
        }
        if (!sent) {
            wifiConnector.abortSdkConnection("connect_command_not_dispatched")
        }
    }

    /**
     * Kind 9 completes the emitter and ignores the value. Any other kind expects a
     * `SettingDebugActivity` target and a `File` value.
     */
    override fun onSuccess(file: Any) {
        when (kind) {
            9 -> (target as CompletableEmitter).onComplete()
            else -> {
                val fragment = target as SettingDebugActivity
                fragment.pendingAction = false
                // `pendingAction` is cleared before sharing and `wifiTransferActive` after.
                fragment.shareFile(file as File, "分享日志")
                fragment.wifiTransferActive = false
            }
        }
    }

    /**
     * For kinds other than 9, the error only clears the pending flag and is logged. It is not
     * shown to the user.
     */
    override fun onError(e: Throwable) {
        when (kind) {
            9 -> (target as CompletableEmitter).onError(e)
            else -> {
                (target as SettingDebugActivity).pendingAction = false
                AppLog.logTrace(e.message)
            }
        }
    }

    /**
     * The OK of a connection-failed dialog closes the screen. Kind 26 holds a `SimultaneousFragment`;
     * every other kind expects a `TranslationFragment`.
     */
    override fun onClick() {
        when (kind) {
            26 -> (target as SimultaneousFragment).requireActivity().finish()
            else -> (target as TranslationFragment).requireActivity().finish()
        }
    }

    /**
     * With kind 9, disposing the downstream `Completable` also disposes this upstream
     * subscription. For other kinds the disposable is added to the screen's `scheduler` only when
     * that is non-null; otherwise it is not tracked.
     */
    override fun onSubscribe(disposable: Disposable) {
        when (kind) {
            9 -> (target as CompletableEmitter).setDisposable(disposable)
            else -> {
                val fragment = target as SettingDebugActivity
                fragment.scheduler?.add(disposable)
            }
        }
    }

    /**
     * The target is a `PhoneTranslationManager`. The session id is read under the manager's lock.
     * The attempt is forwarded to the client only while a client exists and translation is active.
     */
    fun onReconnectAttempt(i: Int) {
        val builder = StringBuilder("PHONE reconnect attempt: attempt=").append(i).append("/5, socketGeneration=")
            .append((target as PhoneTranslationManager).generation).append(", sessionId=")
        val manager = target as PhoneTranslationManager
        val sessionId = synchronized(manager) {
            manager.currentResult.data as String?
        }
        Logger.log("PhoneTranslationManager", builder.append(sessionId).toString())
        val phoneManager = target as PhoneTranslationManager
        if (phoneManager.client != null && phoneManager.translating) {
            (target as PhoneTranslationManager).client!!.onReconnecting(i)
        }
    }

    /**
     * Handles a new connection state `i` under the manager's lock, and then calls the client
     * outside it. State 2 starts a new socket generation. State 3 keeps the current session id and
     * sequence. States 1, 4 and 5 take the connection-loss path. All other states just clear the
     * session and log.
     */
    override fun dispatch(i: Int) {
        var operationGeneration = -1
        var releaseAudioOperation = false
        var completeTtsOperation = false
        var pendingClient: TaggedHolder? = null
        val phoneManager = target as PhoneTranslationManager
        synchronized(phoneManager) {
            if (i == 2) {
                // Raising the generation makes the stored session stale: the `format` check below
                // clears it.
                phoneManager.generation++
            }
            val socketGeneration = phoneManager.generation
            val resultState2 = phoneManager.currentResult
            val sessionId = resultState2.data as String?
            val sessionSeq = resultState2.channels
            // Worked out before the session fields are cleared, so it reflects whether a playback
            // session existed before this state arrived.
            val playbackActive = sessionSeq != -1 && sessionId != null
            resultState2.step = i
            // `format` records the socket generation the stored session belongs to. After a
            // state-2 increment, a session from the old generation is dropped here.
            if (resultState2.format != socketGeneration) {
                resultState2.format = socketGeneration
                resultState2.channels = -1
                resultState2.data = null
            }
            if (i != 3) {
                resultState2.channels = -1
                resultState2.data = null
            }
            var recordingFallback = false
            // This branch is reached only for states 1, 4 and 5.
            if (i != 4 && i != 1 && i != 5) {
                if (i == 3) {
                    phoneManager.playbackActive = false
                    Logger.log("PhoneTranslationManager", "PHONE WebSocket connected; wait translation_start: socketGeneration=$socketGeneration")
                }
            } else {
                val microphone = phoneManager.recognizer
                val microphoneActive = microphone != null && microphone.recording
                // Capture is ended only when translation is active and either the microphone is
                // recording or a playback session existed.
                if (phoneManager.translating && (microphoneActive || playbackActive)) {
                    val resultState = phoneManager.currentResult
                    val sentenceGeneration = phoneManager.sentenceGeneration
                    resultState.format = socketGeneration
                    resultState.channels = -1
                    resultState.data = null
                    // `count` records the sentence generation already handled here. A second loss
                    // within the same sentence generation skips the teardown.
                    if (resultState.count != sentenceGeneration) {
                        resultState.count = sentenceGeneration
                        phoneManager.playbackActive = false
                        phoneManager.frames.clear()
                        val session = phoneManager.resultState
                        val pendingGeneration = session.pendingChunk
                        // A pending chunk is folded into `maxChunk` and cleared. For example, with
                        // `maxChunk` at 4 and `pendingChunk` at 6, `maxChunk` becomes 6 and
                        // `pendingChunk` becomes -1.
                        if (pendingGeneration != -1) {
                            session.maxChunk = Math.max(session.maxChunk, pendingGeneration)
                            if (session.pendingChunk == pendingGeneration) {
                                session.pendingChunk = -1
                            }
                        }
                        // Tracking `lastStopGeneration` means `releaseAudio` and
                        // `completeSentence` are scheduled at most once for each sentence
                        // generation.
                        if (phoneManager.lastStopGeneration != phoneManager.sentenceGeneration) {
                            phoneManager.lastStopGeneration = phoneManager.sentenceGeneration
                            operationGeneration = phoneManager.sentenceGeneration
                            releaseAudioOperation = true
                            completeTtsOperation = true
                        }
                        Logger.log(
                            "PhoneTranslationManager",
                            "PHONE capture ended: finalState=connection_lost, state=${LogFormatter.stateName(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId, operationGeneration=${phoneManager.sentenceGeneration}, recording=$microphoneActive, audioPolicy=drop_and_clear"
                        )
                        phoneManager.stop()
                        phoneManager.recognizer?.stopRecording()
                        phoneManager.frames.clear()
                        if (playbackActive) {
                            val controller = phoneManager.playbackPipeline
                            // The pipeline's lock is taken while the manager's lock is already
                            // held, so any other code that locks both must take them in this
                            // order.
                            synchronized(controller) {
                                Logger.log("SentencePlayer", "重置文本输入会话，保留 TTS 和音频播放队列")
                                controller.current = null
                                controller.queue.clear()
                                recordingFallback = false
                                controller.position = 0
                            }
                        }
                    }
                }
                // A result drain ends on connection loss once translation has stopped.
                if (phoneManager.resultState.active && !phoneManager.translating) {
                    phoneManager.endDrain(
                        "connection_lost state=${LogFormatter.stateName(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId"
                    )
                }
                if (!phoneManager.translating) {
                    phoneManager.stop()
                }
            }
            // The client is captured only while translating, and it is called after the lock is
            // released.
            pendingClient = if (phoneManager.translating) phoneManager.client else null
            val recorder = phoneManager.recognizer
            val recording = if (recorder != null && recorder.recording) true else recordingFallback
            Logger.log(
                "PhoneTranslationManager",
                "PHONE connection state: state=${LogFormatter.stateName(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId, active=${phoneManager.translating}, recording=$recording, draining=${phoneManager.resultState.active}"
            )
        }
        // After `onConnectionState`, the lock is taken again and the operation goes ahead only if
        // the same client is still active at the same sentence generation and with the same
        // `format`. Either state may have changed while the lock was released.
        val finishedStatus = pendingClient
        if (finishedStatus != null) {
            finishedStatus.onConnectionState(i)
            val phoneManager2 = target as PhoneTranslationManager
            synchronized(phoneManager2) {
                if (releaseAudioOperation || completeTtsOperation) {
                    if (phoneManager2.client === finishedStatus && phoneManager2.translating &&
                        phoneManager2.sentenceGeneration == operationGeneration &&
                        phoneManager2.currentResult.isFormat(operationGeneration)
                    ) {
                        if (releaseAudioOperation) {
                            finishedStatus.releaseAudio()
                        }
                        // Checked again because `releaseAudio` runs on this thread while the lock
                        // is held, and it can change these fields before the sentence is
                        // completed.
                        if (completeTtsOperation && phoneManager2.client === finishedStatus && phoneManager2.translating &&
                            phoneManager2.sentenceGeneration == operationGeneration &&
                            phoneManager2.currentResult.isFormat(operationGeneration)
                        ) {
                            finishedStatus.completeSentence("翻译连接中断，当前语句已结束")
                        }
                        return
                    }
                    Logger.log(
                        "PhoneTranslationManager",
                        "ignore stale PHONE connection-loss terminal callback: expectedOperationGeneration=$operationGeneration, currentOperationGeneration=${phoneManager2.sentenceGeneration}, active=${phoneManager2.translating}"
                    )
                    return
                }
            }
        }
    }

    /**
     * The target must be a `Comparator`. The list is sorted in place and the same instance is
     * returned, and `Collections.sort` keeps equal items in their original order.
     */
    override fun apply(items: Any): Any {
        val sortedItems = items as MutableList<Any?>
        Collections.sort(sortedItems, target as Comparator<Any?>)
        return sortedItems
    }

    /**
     * Kind 17. The first value of the pair says whether the query ran; the second is the first
     * matching image's content URI, or null. An empty name or an exception gives (false, null). A
     * null cursor or no matching row gives (true, null).
     */
    fun queryImageUri(displayName: String?, requirePending: Boolean): Pair<Boolean, Uri?> {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty("Sample Gallery")) {
            return Pair<Boolean, Uri?>(false, null)
        }
        val projection = arrayOf("_id")
        var selection: String
        var args: Array<String>
        // On Android Q and later, an image matches by display name and by a `relative_path` that
        // starts with `Pictures/Sample Gallery`. The LIKE pattern also matches folders that merely
        // begin with that name, such as `Sample Gallery2`. When `requirePending` is true, only
        // rows whose `is_pending` is 0 match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val relPath = StringBuilder().append(Environment.DIRECTORY_PICTURES).append("/Sample Gallery")
            selection = if (requirePending) {
                "_display_name = ? AND relative_path LIKE ? AND is_pending = 0"
            } else {
                "_display_name = ? AND relative_path LIKE ?"
            }
            args = arrayOf(displayName!!, relPath.append("%").toString())
        } else {
            // Before Android Q, an image matches only by the exact absolute file path stored in
            // `_data`.
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sample Gallery")
            selection = "_data = ?"
            args = arrayOf(File(folder, displayName).getAbsolutePath())
        }
        return try {
            (target as ContentResolver).query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Only the first row is used when several match.
                    val colId = cursor.getColumnIndexOrThrow("_id")
                    val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(colId))
                    return@use Pair<Boolean, Uri?>(true, uri)
                }
                Pair<Boolean, Uri?>(true, null)
            } ?: Pair<Boolean, Uri?>(true, null)
        } catch (e: Exception) {
            AppLog.logWarn(
                "ImageEnhanceGalleryMediaStore",
                StringBuilder("query image failed: name=").append(displayName).append(", error=").append(e.message).toString()
            )
            Pair<Boolean, Uri?>(false, null)
        }
    }

    companion object {
        /**
         * Volatile, so the first unlocked null check in `initialize` sees an instance that another
         * thread has fully published.
         */
        @Volatile
        @JvmField
        var instance: CallbackHub? = null

        /**
         * Values the fix does not carry become 0. A fix without a bearing therefore looks the same
         * as one heading due north.
         */
        @JvmStatic
        fun fromLocation(entity: Location): GeoPoint {
            return GeoPoint(
                entity.latitude,
                entity.longitude,
                if (entity.hasBearing()) entity.bearing else 0.0f,
                if (entity.hasSpeed()) entity.speed else 0.0f,
                if (entity.hasAccuracy()) entity.accuracy else 0.0f,
                entity.time
            )
        }

        /**
         * Double-checked locking creates the instance once. Later calls, even with another
         * coordinator, change nothing and do not log.
         */
        @JvmStatic
        fun initialize(application: BaseApplication, dependencies: NavCoordinator) {
            if (instance == null) {
                synchronized(CallbackHub::class.java) {
                    if (instance == null) {
                        instance = CallbackHub(application, dependencies)
                        AppLog.logTrace("navBleBridge, initialized, coordinator=${dependencies}")
                    }
                }
            }
        }

    }
}
