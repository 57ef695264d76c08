package app.bridge3

import app.callback2.BundleCallback
import android.app.ActivityManager
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import androidx.profileinstaller.ProfileInstallReceiver
import apis.ApiOptionDefaults
import apis.ApiSettings
import arch.TaskExecutors
import audio.DecodeCallback
import audio.DecodeRequest
import audio.StreamDecoder
import app.translation.TranslationClient
import app.util4.appContext
import app.util4.bytesToHex
import bluetooth.BleConnectionState
import app.callback3.ResultCallback
import cache.SizedCache
import cancellation.Cancelable
import checks.Preconditions
import com.google.android.gms.internal.measurement.P1_2
import com.google.protobuf.P4_2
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
import compat.ContentInfoApi
import app.model.types.SourceType
import contentinfo.BuilderCompat
import contentinfo.ContentInfoCompat
import app.background.DeferredAction
import app.background.ReportHolder
import database.DatabaseConfiguration
import database.StreamProvider
import device.DeviceCommands
import executors.QueryExecutor
import flags.FlagSet
import app.func.Mapper
import json.JsonValueEncoder
import app.json.writer.JsonValueWriter
import listeners.IndexedCallback
import app.log.AppLog
import logutil.LogLines
import db.migrations.Migration
import db.migrations.Migrations
import navdata.NavLocation
import app.delegate.NavCoordinator
import openhelper.AutoClosingOpenHelper
import openhelper.CopyOpenHelper
import app.db.SerialExecutor
import options.CacheKeyUpdater
import platform.PlatformContentInfo
import playback.PlaybackScreen
import app.translation.SessionSlot
import profileinstall.Observer
import reactive.BackpressuredStream
import io.reactivex.rxjava3.core.Observable
import reactive.EventStream
import reactive.ResultEmitter
import reactive.ResultObserver
import reflection.ObjectConstructor
import reflection.UnsafeAllocator
import services.ServicesClient
import signals.DeviceSignals
import signals.NavSignals
import signals.SessionSignals
import socket.ConnectionListener
import states.ConnectionStates
import streams.CreatedBackpressuredStream
import streams.CreatedEventStream
import strings.Joins
import system.NetworkChecks
import text.StringFormats
import transport.BleTransportClient
import transport.ConnectTypeSwitcher
import transport.WifiTransportClient
import app.translation2.PhoneTranslationManager
import wifi.WifiConnector
import wifi.WifiTimeout
import wifiscan.ScanSource
import wifiscan.WifiScanListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayList
import java.util.BitSet
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared callback implementation; [kind] selects the role an instance plays and what [target] holds.
 */
class CallbackHub(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : OnDecodeStreamCallback, BundleCallback, ResultCallback, Observer, Mapper<Any?, Any?>, SessionSlot,
    ResultObserver<Any?>, BuilderCompat, CacheKeyUpdater<Any?>, StreamProvider, CRPWifiChangeListener,
    WifiScanListener, ObjectConstructor<Any?>, ConnectionListener {

    constructor(kind: Int, unused: Boolean) : this(null, kind)

    /**
     * Kind 17 holds the resolver used by `queryImage`.
     */
    constructor(context: Context) : this(context.applicationContext.contentResolver, 17)

    /**
     * Kind 9 forwards `onSuccess`, `onError` and `onSubscribe` to the emitter. The other kinds
     * routed there expect a `SettingDebugActivity`.
     */
    constructor(emitter: ResultEmitter) : this(emitter, 9)

    constructor(application: BaseApplication) : this(null, 23) {
        val applicationContext = application.applicationContext
        val options = ApiOptionDefaults.NO_OPTIONS
        val settings = ApiSettings.DEFAULT
        val api = ServicesClient.API
        target = ServicesClient(applicationContext, api, options, settings)
    }

    /**
     * The target is the application context. This registers itself with `IndexedCallback` index 6,
     * and registers one `CoordinatorAction` per channel with indices 0 to 4.
     */
    constructor(application: BaseApplication, coordinator: NavCoordinator) : this(application.applicationContext, 0) {
        val listener = IndexedCallback(this, 6)
        coordinator.events.subscribe(listener)
        val group = NavSignals.group
        group.primary.subscribe(CoordinatorAction(coordinator, 0))
        val actions = CoordinatorAction(coordinator, 1)
        group.tertiary.subscribe(actions)
        val urlFactory = CoordinatorAction(coordinator, 2)
        group.secondary.subscribe(urlFactory)
        DeviceSignals.INSTANCE.channel.subscribe(CoordinatorAction(coordinator, 3))
        SessionSignals.INSTANCE.channel.subscribe(CoordinatorAction(coordinator, 4))
    }

    /**
     * Held through a `WeakReference` so this listener does not keep the connector reachable. Every
     * WiFi callback returns early once it has been collected.
     */
    constructor(connector: WifiConnector) : this(WeakReference(connector), 20)

    /**
     * Kind 10 wraps the platform `ContentInfo` builder used by the setters and `build`.
     */
    constructor(clipData: ClipData, flags: Int) : this(ContentInfoApi.newBuilder(clipData, flags), 10)

    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            8 -> target = SizedCache(500L)
            // Eight bytes, exactly one long, as required by `update`.
            11 -> target = ByteBuffer.allocate(8)
            // Kind 12 is the BLE command queue. Inserts and removals are synchronized on this hub.
            12 -> target = LinkedList<Any>()
            22 -> target = buildDatabase()
            28 -> target = FlagSet(9)
            // Default holder: migrations keyed by start version, then end version.
            else -> target = LinkedHashMap<Any, Any>()
        }
    }

    private fun buildDatabase(): AppDatabase {
        val applicationContext = appContext.applicationContext
        if ("SampleStore.db".isBlank()) {
            throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
        }
        val callbacks = ArrayList<Any?>()
        val typeConverters = ArrayList<Any?>()
        val autoMigrationSpecs = ArrayList<Any?>()
        val migrationContainer = CallbackHub(5)
        val migrationsNotRequiredFrom = LinkedHashSet<Int>()
        val allMigrations = arrayOf(
            Migrations.MIGRATION_1, Migrations.MIGRATION_2, Migrations.MIGRATION_3, Migrations.MIGRATION_4,
            Migrations.MIGRATION_5, Migrations.MIGRATION_6, Migrations.MIGRATION_7, Migrations.MIGRATION_8,
            Migrations.MIGRATION_9, Migrations.MIGRATION_10, Migrations.MIGRATION_11, Migrations.MIGRATION_12,
            Migrations.MIGRATION_13, Migrations.MIGRATION_14, Migrations.MIGRATION_15, Migrations.MIGRATION_16,
            Migrations.MIGRATION_17, Migrations.MIGRATION_18, Migrations.MIGRATION_19, Migrations.MIGRATION_20,
            Migrations.MIGRATION_21, Migrations.MIGRATION_22, Migrations.MIGRATION_23, Migrations.MIGRATION_24,
            Migrations.MIGRATION_25
        )
        val migrationVersions = HashSet<Int>()
        for (migration in allMigrations) {
            migrationVersions.add(migration.startVersion)
            migrationVersions.add(migration.endVersion)
        }
        migrationContainer.addMigrations(*allMigrations)
        for (version in migrationVersions) {
            if (migrationsNotRequiredFrom.contains(version)) {
                throw IllegalArgumentException(
                    P4_2.k(
                        version,
                        "Inconsistency detected. A Migration was supplied to addMigration(Migration... migrations) that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(int... startVersions). Start version: "
                    ).toString()
                )
            }
        }
        QueryExecutor(19)
        val manager = applicationContext.getSystemService("activity") as? ActivityManager
        // 3 = write-ahead logging, 2 = truncate
        val journalMode = if (manager != null && !manager.isLowRamDevice) 3 else 2
        val config = DatabaseConfiguration()
        config.context = applicationContext
        config.migrationContainer = migrationContainer
        config.callbacks = callbacks
        config.journalMode = journalMode
        config.migrationNotRequiredFrom = migrationsNotRequiredFrom
        config.typeConverters = typeConverters
        config.autoMigrationSpecs = autoMigrationSpecs

        // Locate the generated "<Name>_Impl" class next to AppDatabase.
        val fullPackage = AppDatabase::class.java.getPackage()!!.name
        var canonicalName = AppDatabase::class.java.canonicalName!!
        if (fullPackage.isNotEmpty()) {
            canonicalName = canonicalName.substring(fullPackage.length + 1)
        }
        val implName = canonicalName.replace('.', '_') + "_Impl"
        // Reflection failures are rethrown as `RuntimeException` without the original exception
        // attached.
        val instance: Any = try {
            val implClass = Class.forName(
                if (fullPackage.isEmpty()) implName else "$fullPackage.$implName",
                true,
                AppDatabase::class.java.classLoader
            )
            implClass.getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("Cannot find implementation for ${AppDatabase::class.java.canonicalName}. $implName does not exist")
        } catch (e: IllegalAccessException) {
            throw RuntimeException(P4_2.l(AppDatabase::class.java, StringBuilder("Cannot access the constructor ")))
        } catch (e: InstantiationException) {
            throw RuntimeException(P4_2.l(AppDatabase::class.java, StringBuilder("Failed to create an instance of ")))
        }
        val database = instance as AppDatabase
        // The open helper is created before the automatic migrations are merged.
        // `config.migrationContainer` is the same object as `migrationContainer`, so those
        // additions are still visible through the configuration.
        database.internalOpenHelper = database.createOpenHelper(config)

        val usedSpecs = BitSet()
        val providedSpecs = config.autoMigrationSpecs as ArrayList<*>
        // Provided specs are searched from the last one backwards, so the latest matching instance
        // wins. Every required spec must match one of them, and every provided spec must be used
        // at least once.
        for (specClass in database.requiredAutoMigrationSpecs()) {
            var foundIndex = -1
            for (index in providedSpecs.indices.reversed()) {
                if (specClass.isAssignableFrom(providedSpecs[index]!!.javaClass)) {
                    usedSpecs.set(index)
                    foundIndex = index
                    break
                }
            }
            require(foundIndex >= 0) {
                "A required auto migration spec (${specClass.canonicalName}) is missing in the database configuration."
            }
            database.autoMigrationSpecs.put(specClass, providedSpecs[foundIndex])
        }
        for (index in providedSpecs.indices.reversed()) {
            require(usedSpecs.get(index)) {
                "Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder."
            }
        }

        // An automatic migration is added only when no migration is already registered for the
        // same start and end pair, so the ones supplied above take precedence.
        for (migration in database.autoMigrations(database.autoMigrationSpecs)) {
            val startVersion = migration.startVersion
            val container = config.migrationContainer as CallbackHub
            val migrationsByStart = container.target as LinkedHashMap<Int, Map<Int, Migration>?>
            val containsKey = if (migrationsByStart.containsKey(startVersion)) {
                (migrationsByStart[startVersion] ?: emptyMap()).containsKey(migration.endVersion)
            } else {
                false
            }
            if (!containsKey) {
                container.addMigrations(migration)
            }
        }

        val copyOpenHelper = AppDatabase.unwrapOpenHelper(CopyOpenHelper::class.java, database.openHelper()) as CopyOpenHelper?
        val autoClosingOpenHelper =
            AppDatabase.unwrapOpenHelper(AutoClosingOpenHelper::class.java, database.openHelper()) as AutoClosingOpenHelper?
        val writeAheadLogging = config.journalMode == 3
        database.openHelper().setWriteAheadLoggingEnabled(writeAheadLogging)
        database.callbacks = config.callbacks
        database.internalQueryExecutor = TaskExecutors.IO_EXECUTOR
        SerialExecutor()

        val usedConverters = BitSet()
        val providedConverters = config.typeConverters as ArrayList<*>
        // Type converters follow the same rule as the specs above: the last matching instance
        // wins, a missing one fails, and an unused one fails.
        for ((daoClass, converterClasses) in database.requiredTypeConverters()) {
            for (converterClass in converterClasses) {
                var foundIndex = -1
                for (index in providedConverters.indices.reversed()) {
                    if (converterClass.isAssignableFrom(providedConverters[index]!!.javaClass)) {
                        usedConverters.set(index)
                        foundIndex = index
                        break
                    }
                }
                require(foundIndex >= 0) {
                    "A required type converter ($converterClass) for ${daoClass.canonicalName} is missing in the database configuration."
                }
                database.typeConverters.put(converterClass, providedConverters[foundIndex])
            }
        }
        for (index in providedConverters.indices.reversed()) {
            require(usedConverters.get(index)) {
                "Unexpected type converter ${providedConverters[index]}. Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder."
            }
        }
        return database
    }

    @Synchronized
    fun insertMessage(bleCommand: BleCommand) {
        // HIGH commands go to the head, so a later HIGH command runs before an earlier one. All
        // other commands queue in order at the tail.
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
        if ((target as LinkedList<Any>).remove(bleCommand)) {
            Logger.info("remove message queue: ${bytesToHex(bleCommand.bytes)}")
        }
    }

    override fun onLiveUrlChanged(url: String) {
        AppLog.logDebug("WifiConnector", "onLiveUrlChanged: url=$url")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logDebug("WifiConnector", "onLiveUrlChanged: wifiConnector is null")
            return
        }
        wifiConnector.liveUrl = url
        WifiConnector.notifyUpdate(wifiConnector)
    }

    override fun onWifiConnectionStateChanged(isConnected: Boolean) {
        AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: $isConnected")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: wifiConnector is null")
            return
        }
        // A repeated "connected" while already connected returns before `disposables` is cleared,
        // so any pending timer is kept.
        if (wifiConnector.connected && isConnected) {
            AppLog.logDebug("WifiConnector", "onWifiConnectionStateChanged: 已连接，无需处理")
            return
        }
        wifiConnector.disposables.clear()
        wifiConnector.connected = isConnected
        if (isConnected) {
            WifiConnector.notifyUpdate(wifiConnector)
            return
        }
        // After a close request, a disconnect is final and no retry or state change follows.
        if (wifiConnector.closeRequested) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: closeWifi")
            return
        }
        if (wifiConnector.isSdkManaged()) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: BK SDK-managed setup failed, type=${wifiConnector.wifiType}")
            wifiConnector.updateState(5, -1, null)
            return
        }
        if (!NetworkChecks.isWifiEnabled(appContext.applicationContext)) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: wifi未开启")
            wifiConnector.updateState(5, -1, null)
            return
        }
        // At exactly three retries the connect type is applied again from the current client: 0
        // for none, 2 for WiFi, 1 for BLE, otherwise the stored type. The reconnect below still
        // runs; only a count above 3 gives up with state 5.
        if (wifiConnector.retryCount == 3) {
            val current = synchronized(ConnectTypeSwitcher::class.java) {
                Logger.info("switchConnectType current = ${ConnectTypeSwitcher.currentType}")
                val currentClient = ConnectTypeSwitcher.currentClient
                val connectType = if (currentClient == null) {
                    0
                } else if (currentClient is WifiTransportClient) {
                    2
                } else if (currentClient is BleTransportClient) {
                    1
                } else {
                    ConnectTypeSwitcher.currentType
                }
                Logger.info("switchConnectType to = $connectType")
                connectType
            }
            ConnectTypeSwitcher.switchConnectType(current)
        }
        val builder = StringBuilder("connectWifiFailed: 连接失败，重新连接 ")
        LogLines.appendAndLog(wifiConnector.retryCount, "WifiConnector", builder)
        if (wifiConnector.retryCount > 3) {
            AppLog.logDebug("WifiConnector", "connectWifiFailed: 最大重试次数已达")
            wifiConnector.updateState(5, -1, null)
            return
        }
        // A LIVE source stops the live stream on the device before reconnecting.
        if (wifiConnector.wifiType == SourceType.LIVE) {
            DeviceCommands.manager.stopLive()
        }
        wifiConnector.connect()
    }

    override fun onPermissionDenied() {
        AppLog.logInfoDefault("wifi permission denied, cannot scan")
    }

    override fun onScanResult(scanResult: ArrayList<*>, connectedId: ArrayList<*>) {
        (target as LiveWifiActivity).wifiModel.refresh()
    }

    override fun onScanFinished() {
        (target as LiveWifiActivity).wifiModel.refresh()
    }

    override fun onStart() {
        Logger.info("decode start")
    }

    override fun onDecodeStream(data: ByteArray) {
        val listener = target as DecodeRequest
        val settings = listener.decoder as StreamDecoder
        val voiceType = listener.voiceType
        val callback = listener.callback
        settings.onDecoded(data, voiceType, callback as DecodeCallback)
    }

    override fun onComplete(decodeFileName: String) {
        Logger.info("decode complete: $decodeFileName")
    }

    override fun onError(errorCode: Int, msg: String) {
        Logger.error("decode error: $msg, code: $errorCode")
    }

    override fun onWifiStateChange(type: SourceType, state: Int) {
        AppLog.logDebug("WifiConnector", "onWifiStateChange: wifiType=$type, state=$state")
        val wifiConnector = (target as WeakReference<WifiConnector>).get()
        if (wifiConnector == null) {
            AppLog.logWarn("WifiConnector", "onWifiStateChange: wifiConnector is null")
            return
        }
        // Callbacks for a different `wifiType` are ignored, so one connector never reacts to
        // another source's setup.
        if (type != wifiConnector.wifiType) {
            return
        }
        // The terminal check runs under the connector lock. Once a close is requested, the
        // connection is cancelled or state 5 is reached, later callbacks for this attempt are
        // dropped.
        val terminalState = synchronized(wifiConnector) {
            val active = wifiConnector.closeRequested
            val closeWifi = wifiConnector.cancelled
            val currentState = wifiConnector.state
            active || closeWifi || currentState == 5
        }
        if (terminalState) {
            AppLog.logDebug("WifiConnector", "onWifiStateChange: ignore terminal callback, state=$state")
            return
        }
        // Any non-zero state is a failure and ends in state 5. The one exception is state 3 on a
        // FILE source that is not closing or aborted: it is reconnected while `busyRetries` is 0
        // or 1, giving two extra attempts before failing.
        if (state != 0) {
            wifiConnector.mark("wifi_state_changed")
            if (state == 3 && wifiConnector.wifiType == SourceType.FILE && !wifiConnector.closeRequested && !wifiConnector.aborted) {
                if (wifiConnector.busyRetries < 2) {
                    wifiConnector.busyRetries++
                    AppLog.logDebug("WifiConnector", "retryFileWifiBusyIfNeeded: retry ${wifiConnector.busyRetries}")
                    wifiConnector.connect()
                    return
                }
                AppLog.logDebug("WifiConnector", "retryFileWifiBusyIfNeeded: max busy retry reached")
            }
            wifiConnector.updateState(5, state, null)
            return
        }
        // Success is accepted only while the state is 2. It moves to 3 inside the same lock, so a
        // duplicate success callback sees 3 and is ignored as stale.
        synchronized(wifiConnector) {
            val currentState = wifiConnector.state
            if (currentState != 2) {
                AppLog.logDebug("WifiConnector", "onWifiStateChange: ignore stale success, currentState=${P4_2.r(currentState)}")
                return
            }
            wifiConnector.mark("wifi_state_success")
            wifiConnector.state = 3
        }
        AppLog.logDebug("WifiConnector", "connectWifi: wifiType=${wifiConnector.wifiType}")
        wifiConnector.mark("connect_wifi")
        if (!wifiConnector.isSdkManaged()) {
            val api = DeviceCommands.manager
            if (BleConnectionState.INSTANCE.isConnected()) {
                AppLog.logInfoDefault("DeviceCmdManager : connectWifi")
                api.connection.commandSender().connectWifi()
            }
            wifiConnector.connected = false
            wifiConnector.updateState(3, 0, null)
            // The non-SDK path arms a 120-second timeout. Its disposable lives in `disposables`,
            // which `onWifiConnectionStateChanged` clears on every transition it handles.
            val disposable = Observable.timer(120L, TimeUnit.SECONDS).subscribe(WifiTimeout(wifiConnector, 1))
            wifiConnector.disposables.add(disposable)
            return
        }
        wifiConnector.connected = false
        wifiConnector.updateState(3, 0, null)
        val api = DeviceCommands.manager
        val sent = BleConnectionState.INSTANCE.isConnected()
        if (sent) {
            AppLog.logInfoDefault("DeviceCmdManager : connectWifi")
            api.connection.commandSender().connectWifi()
        }
        // When the command cannot be sent because BLE is not connected, the attempt fails at once.
        // This branch arms no timeout, unlike the one above.
        if (!sent) {
            wifiConnector.fail("connect_command_not_dispatched")
        }
    }

    override fun onSuccess(file: Any?) {
        when (kind) {
            9 -> (target as ResultEmitter).onComplete()
            else -> {
                val fragment = target as SettingDebugActivity
                fragment.connectionReady = false
                // `connectionReady` is cleared before sharing and `wifiTransferActive` after.
                fragment.shareFile(file as File, "分享日志")
                fragment.wifiTransferActive = false
            }
        }
    }

    override fun onError(e: Throwable) {
        when (kind) {
            9 -> (target as ResultEmitter).onError(e)
            else -> {
                (target as SettingDebugActivity).connectionReady = false
                AppLog.logTrace(e.message)
            }
        }
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with `detail` treated as a `Throwable`. Code 9 and
     * unknown codes get an empty name. The raw code is always passed to the receiver.
     */
    override fun onResultReceived(result: Int, detail: Serializable?) {
        val resultName = when (result) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (result == 6 || result == 7 || result == 8) {
            Log.e("ProfileInstaller", resultName, detail as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultName)
        }
        (target as ProfileInstallReceiver).setResultCode(result)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The digest covers the bytes followed by the id as 8 bytes in the buffer's default big-endian
     * order; for example, id 1 adds 00 00 00 00 00 00 00 01. The shared buffer is rewound and
     * filled under its own lock so concurrent calls cannot interleave.
     */
    override fun update(obj: ByteArray, state: Any?, digest: MessageDigest) {
        val deviceId = state as Long
        digest.update(obj)
        synchronized(target as ByteBuffer) {
            (target as Buffer).position(0)
            digest.update((target as ByteBuffer).putLong(deviceId).array())
        }
    }

    /**
     * A later registration replaces the previous holder.
     */
    override fun registerBreadcrumbHandler(reportHolder: ReportHolder) {
        target = reportHolder
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null as Throwable?)
        }
    }

    /**
     * With no registered holder, the event is dropped. The message is `$A$:` followed by the JSON,
     * and its timestamp is milliseconds since the session started. If serialization fails, a
     * warning is logged and nothing is queued.
     */
    override fun onEvent(name: Bundle, params: String?) {
        val holder = target as ReportHolder?
        if (holder != null) {
            try {
                val json = serializeEvent(name, params)
                val message = "\$A\$:$json"
                val sessionController = holder.session
                val timestamp = System.currentTimeMillis() - sessionController.startTime
                sessionController.backgroundWorker.queue.submit(DeferredAction(sessionController, timestamp, message, 0))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null as Throwable?)
            }
        }
    }

    override fun setFlags(resId: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, resId)
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun build(): ContentInfoCompat {
        return ContentInfoCompat(PlatformContentInfo((target as ContentInfo.Builder).build()))
    }

    /**
     * Kind 26 completes a `PlaybackScreen`; every other kind expects a `TranslationFragment`.
     */
    override fun onCompleted() {
        when (kind) {
            26 -> (target as PlaybackScreen).onPlaybackCompleted()
            else -> (target as TranslationFragment).onPlaybackCompleted()
        }
    }

    /**
     * Kind 9 hands the cancelable to the emitter; otherwise it joins the activity's scheduler when
     * one exists.
     */
    override fun onSubscribe(disposable: Cancelable) {
        when (kind) {
            9 -> (target as ResultEmitter).setCancelable(disposable)
            else -> {
                val fragment = target as SettingDebugActivity
                fragment.scheduler?.add(disposable)
            }
        }
    }

    override fun createEventStream(): EventStream {
        val source = ScanSource(this)
        return CreatedEventStream(source, 2)
    }

    override fun createBackpressuredStream(): BackpressuredStream {
        val source = ScanSource(this)
        Preconditions.requireNonNull(5, "mode is null")
        return CreatedBackpressuredStream(source)
    }

    override fun onReconnectAttempt(i: Int) {
        val builder = StringFormats.surround(i, "PHONE reconnect attempt: attempt=", "/5, socketGeneration=")
            .append((target as PhoneTranslationManager).generation).append(", sessionId=")
        val manager = target as PhoneTranslationManager
        // The session id is read under the manager lock. The client hears about the reconnect only
        // while translating.
        val sessionId = synchronized(manager) {
            manager.resultState.sessionId as String?
        }
        Logger.log("PhoneTranslationManager", builder.append(sessionId).toString())
        val phoneManager = target as PhoneTranslationManager
        if (phoneManager.client != null && phoneManager.translating) {
            (target as PhoneTranslationManager).client!!.onReconnecting(i)
        }
    }

    /**
     * State bookkeeping happens under the manager lock, and the client is called only after that
     * lock is released. Anything decided inside the lock is carried out through the local flags
     * and `pendingClient`, then checked again under a second lock before it is acted on.
     */
    override fun onConnectionStateChanged(i: Int) {
        var operationGeneration = -1
        var releaseAudioOperation = false
        var completeTtsOperation = false
        var pendingClient: TranslationClient? = null
        val phoneManager = target as PhoneTranslationManager
        synchronized(phoneManager) {
            if (i == 2) {
                // Only state 2 starts a new socket generation. The comparison below then discards
                // any session id and sequence that were recorded under the previous generation.
                phoneManager.generation++
            }
            val socketGeneration = phoneManager.generation
            val resultState2 = phoneManager.resultState
            val sessionId = resultState2.sessionId as String?
            val sessionSeq = resultState2.sessionSeq
            val playbackActive = sessionSeq != -1 && sessionId != null
            resultState2.connectionState = i
            if (resultState2.socketGeneration != socketGeneration) {
                resultState2.socketGeneration = socketGeneration
                resultState2.sessionSeq = -1
                resultState2.sessionId = null
            }
            // Only state 3 keeps a session id and sequence; every other state clears them.
            // Playback counts as active only when both a sequence other than -1 and a session id
            // were present before this callback.
            if (i != 3) {
                resultState2.sessionSeq = -1
                resultState2.sessionId = null
            }
            var recordingFallback = false
            // States 4, 1 and 5 are treated as connection loss. State 3 only marks playback
            // inactive and waits for `translation_start`. Any other state changes nothing beyond
            // the shared reset above.
            if (i != 4 && i != 1 && i != 5) {
                if (i == 3) {
                    phoneManager.playbackActive = false
                    Logger.log("PhoneTranslationManager", "PHONE WebSocket connected; wait translation_start: socketGeneration=$socketGeneration")
                }
            } else {
                val microphone = phoneManager.microphone
                val microphoneActive = microphone != null && microphone.recording
                if (phoneManager.translating && (microphoneActive || playbackActive)) {
                    val resultState = phoneManager.resultState
                    val sentenceGeneration = phoneManager.sentenceGeneration
                    resultState.socketGeneration = socketGeneration
                    resultState.sessionSeq = -1
                    resultState.sessionId = null
                    // Teardown runs at most once per sentence generation. `operationGeneration`
                    // records which sentence has already been torn down, so a repeated loss
                    // callback for the same sentence skips the clearing and the stop calls.
                    if (resultState.operationGeneration != sentenceGeneration) {
                        resultState.operationGeneration = sentenceGeneration
                        phoneManager.playbackActive = false
                        phoneManager.ttsQueue.clear()
                        val session = phoneManager.translationSession
                        val pendingGeneration = session.pendingGeneration
                        if (pendingGeneration != -1) {
                            // `completedGeneration` only moves forward. `pendingGeneration` is
                            // reset only if it still holds the value read above. For example,
                            // completed 4 and pending 6 become completed 6 and pending -1.
                            session.completedGeneration = Math.max(session.completedGeneration, pendingGeneration)
                            if (session.pendingGeneration == pendingGeneration) {
                                session.pendingGeneration = -1
                            }
                        }
                        // `lastStopGeneration` ensures that `releaseAudio` and `completeSentence`
                        // are scheduled at most once per sentence generation, even if several loss
                        // states arrive.
                        if (phoneManager.lastStopGeneration != phoneManager.sentenceGeneration) {
                            phoneManager.lastStopGeneration = phoneManager.sentenceGeneration
                            operationGeneration = phoneManager.sentenceGeneration
                            releaseAudioOperation = true
                            completeTtsOperation = true
                        }
                        Logger.log(
                            "PhoneTranslationManager",
                            "PHONE capture ended: finalState=connection_lost, state=${ConnectionStates.nameOf(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId, operationGeneration=${phoneManager.sentenceGeneration}, recording=$microphoneActive, audioPolicy=drop_and_clear"
                        )
                        phoneManager.stopCapture()
                        phoneManager.microphone?.stop()
                        phoneManager.ttsQueue.clear()
                        if (playbackActive) {
                            val controller = phoneManager.playbackController
                            synchronized(controller) {
                                Logger.log("SentencePlayer", "重置文本输入会话，保留 TTS 和音频播放队列")
                                controller.currentSentence = null
                                controller.sentences.clear()
                                recordingFallback = false
                                controller.playedCount = 0
                            }
                        }
                    }
                }
                if (phoneManager.translationSession.draining) {
                    phoneManager.recordDrainEvent(
                        "connection_lost state=${ConnectionStates.nameOf(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId"
                    )
                    if (!phoneManager.translating) {
                        phoneManager.finishDrain("PHONE result drain connection lost: ${ConnectionStates.nameOf(i)}")
                    }
                }
                if (!phoneManager.translating) {
                    phoneManager.stopCapture()
                }
            }
            // The client is captured only while translating, so callbacks after translation stops
            // reach no client.
            pendingClient = if (phoneManager.translating) phoneManager.client else null
            val recorder = phoneManager.microphone
            val recording = if (recorder != null && recorder.recording) true else recordingFallback
            Logger.log(
                "PhoneTranslationManager",
                "PHONE connection state: state=${ConnectionStates.nameOf(i)}, socketGeneration=$socketGeneration, sessionId=$sessionId, active=${phoneManager.translating}, recording=$recording, draining=${phoneManager.translationSession.draining}"
            )
        }
        // Between the two lock sections another callback may have started a new sentence or
        // replaced the client. The client, the translating flag and the operation generation are
        // checked again, so a late connection-loss callback cannot release audio or end a sentence
        // that belongs to a newer operation.
        val finishedStatus = pendingClient
        if (finishedStatus != null) {
            finishedStatus.onConnectionState(i)
            val phoneManager2 = target as PhoneTranslationManager
            synchronized(phoneManager2) {
                if (releaseAudioOperation || completeTtsOperation) {
                    if (phoneManager2.client === finishedStatus && phoneManager2.translating &&
                        phoneManager2.sentenceGeneration == operationGeneration &&
                        phoneManager2.resultState.isOperationCurrent(operationGeneration)
                    ) {
                        if (releaseAudioOperation) {
                            finishedStatus.releaseAudio()
                        }
                        if (completeTtsOperation && phoneManager2.client === finishedStatus && phoneManager2.translating &&
                            phoneManager2.sentenceGeneration == operationGeneration &&
                            phoneManager2.resultState.isOperationCurrent(operationGeneration)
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
     * The list is sorted in place with the target comparator and the same list is returned, so it
     * must be mutable.
     */
    override fun apply(items: Any?): Any? {
        val sortedItems = items as MutableList<Any?>
        Collections.sort(sortedItems, target as Comparator<Any?>)
        return sortedItems
    }

    fun markFlag(type: Int, clear: Boolean) {
        val holder = target as FlagSet
        if (clear) {
            holder.add(type)
            return
        }
    }

    fun toJson(relatedState: Any?): String {
        val writer = StringWriter()
        try {
            val codec = target as JsonValueWriter
            val writer1 = writer
            val encoder = JsonValueEncoder(
                writer1,
                codec.objectEncoders,
                codec.valueEncoders,
                codec.fallbackEncoder,
                codec.ignoreNullValues
            )
            encoder.add(relatedState)
            encoder.close()
            encoder.jsonWriter.flush()
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    /**
     * Any allocation failure is rethrown with the type named in the message and the cause kept.
     */
    override fun construct(): Any? {
        val binding = target as Class<*>
        return try {
            UnsafeAllocator.INSTANCE.newInstance(binding)
        } catch (e: Exception) {
            val label = binding
            throw RuntimeException(
                "Unable to create instance of $label. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                e
            )
        }
    }

    /**
     * Migrations are keyed by start version, then by end version in a `TreeMap` that keeps end
     * versions sorted. A second migration for the same pair replaces the first and logs a warning.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (argMigration in migrations) {
            val requestedVersion = argMigration.startVersion
            val tracker: MutableMap<Int, Migration> =
                (target as LinkedHashMap<Int, MutableMap<Int, Migration>>).getOrPut(requestedVersion) { TreeMap() }
            val tupleSize = argMigration.endVersion
            if (tracker.containsKey(tupleSize)) {
                Log.w("ROOM", "Overriding migration ${tracker[tupleSize]} with $argMigration")
            }
            tracker[tupleSize] = argMigration
        }
    }

    /**
     * The first value is false when the query could not run, because the name was empty or an
     * exception occurred. It is true with a null URI when the query ran but matched nothing. Only
     * the first matching row is used.
     */
    fun queryImage(displayName: String?, requirePending: Boolean): P1_2 {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty("Sample Gallery")) {
            return P1_2(false, null)
        }
        val projection = arrayOf("_id")
        var selection: String
        var args: Array<String>
        // From API 29, rows are matched by display name and by `relative_path` under Pictures. The
        // trailing `%` in LIKE also matches nested folders. Older versions match on the absolute
        // file path instead.
        if (Build.VERSION.SDK_INT >= 29) {
            val relPath = Joins.appendAll(StringBuilder(), Environment.DIRECTORY_PICTURES, "/Sample Gallery")
            // `is_pending = 0` restricts matches to items whose write has finished.
            selection = if (requirePending) {
                "_display_name = ? AND relative_path LIKE ? AND is_pending = 0"
            } else {
                "_display_name = ? AND relative_path LIKE ?"
            }
            args = arrayOf(displayName!!, Joins.concat(relPath, "%"))
        } else {
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sample Gallery")
            selection = "_data = ?"
            args = arrayOf(File(folder, displayName).getAbsolutePath())
        }
        return try {
            (target as ContentResolver).query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val colId = cursor.getColumnIndexOrThrow("_id")
                    val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(colId))
                    return@use P1_2(true, uri)
                }
                P1_2(true, null)
            } ?: P1_2(true, null)
        } catch (e: Exception) {
            AppLog.logWarn(
                "ImageEnhanceGalleryMediaStore",
                StringBuilder("query image failed: name=").append(displayName).append(", error=").append(e.message).toString()
            )
            P1_2(false, null)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: CallbackHub? = null

        /**
         * A missing bearing, speed or accuracy becomes 0, which cannot be told apart from a
         * measured zero.
         */
        @JvmStatic
        fun toNavLocation(entity: Location): NavLocation {
            return NavLocation(
                entity.latitude,
                entity.longitude,
                if (entity.hasBearing()) entity.bearing else 0.0f,
                if (entity.hasSpeed()) entity.speed else 0.0f,
                if (entity.hasAccuracy()) entity.accuracy else 0.0f,
                entity.time
            )
        }

        /**
         * Double-checked initialization on a volatile field means only the first call builds the
         * hub. Later calls with another coordinator are ignored.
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

        /**
         * This produces an object with `name` set to `name` and `parameters` holding every bundle
         * key. For example, a bundle {a=1} with name "x" gives name "x" and parameters {"a":1}.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(bundle: Bundle, name: String?): String {
            val jsonObject = JSONObject()
            val param = JSONObject()
            for (key in bundle.keySet()) {
                param.put(key, bundle.get(key))
            }
            jsonObject.put("name", name)
            jsonObject.put("parameters", param)
            return jsonObject.toString()
        }
    }
}
