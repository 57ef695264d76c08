/*
 * Holds four untyped slots (state, pending, source, generation) that each role fills through its
 * own constructor or setters and casts back to the types it expects. In the voice wake-up role,
 * state holds a device address, generation counts capability resets, and each change is stored in
 * pending and posted through the VersionedLiveData in source. In BK OTA P2P teardown, state is a
 * lock, pending holds the retained connection, and generation tags each teardown request so late
 * results from older requests are ignored. Download, HTTP, span and error callbacks read the same
 * slots under other types, so each method assumes its role's slots were filled and throws
 * ClassCastException otherwise.
 */
package app.callback

import android.bluetooth.BluetoothGattCharacteristic
import android.os.HandlerThread
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import app.translation2.Action
import app.binding.BleSessionHolder
import app.binding.DeviceCache
import app.device.bk.BkDeviceController
import com.dravelio.glasses.conn.protos.VersionInfo
import com.google.android.gms.common.internal.Preconditions as Checks
import app.firmware.ota.TranslationCallbacks
import app.delegate.DelegateHolder
import app.binding2.ProgressCallback
import translation.dialogue.DeviceCallbackTask
import translation.dialogue.DialogueRequester
import app.net.DownloadListener
import app.util4.firmwareVersion
import app.live.VersionedLiveData
import app.log.AppLog
import app.format.LogFormatter
import ftp.download.DownloadSession
import ftp.download.MediaFileDownloader
import device.firmware.DeviceVersionCallback
import device.firmware.PendingRequest
import app.elvevo.OtaStepListener
import app.p2p.NetworkBinder
import app.p2p.RecoveryListener
import app.p2p.SessionHolder
import app.p2p.WifiConnector
import app.p2p.WifiP2pConnector
import app.prefs2.PrefsHolder
import app.livestream.LinkSpan
import app.task.DispatchTask
import translation2.TranslationRequester
import app.avi.util.CommonHelpers
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Enumeration
import java.util.Locale

/**
 * Shared callback object whose four slots are reused by voice wake-up capability tracking,
 * BK firmware queries, BK OTA P2P teardown, media downloads, HMAC tags and span building.
 */
class DeviceCallbacks : ProgressCallback, RecoveryListener, DownloadListener,
    okhttp3.Callback, Action {
    /**
     * Lock object, device address, GATT characteristic, DownloadSession, downloaded-path list or
     * span text, depending on the role.
     */
    @JvmField
    var state: Any? = null

    /**
     * Latest PendingRequest, retained WifiConnector, DeviceVersionCallback, ClickableSpan,
     * OtaStepListener, a string passed to download callbacks, or the onPass action.
     */
    @JvmField
    var pending: Any? = null

    /**
     * VersionedLiveData, BkDeviceController, WifiP2pConnector, MediaFileDownloader, HandlerThread,
     * SpannableStringBuilder, a parent DeviceCallbacks, or the onFail action.
     */
    @JvmField
    var source: Any? = null

    /**
     * Counter whose use depends on the role: staleness tag, request id, completed-file count,
     * reference count or span colour.
     */
    @JvmField
    var generation: Int = 0

    /**
     * Teardown builds its stop-connection callback with this form: source is the parent, state the
     * P2P connector and pending the OtaStepListener, which is how onRecoveryComplete reads them
     * back.
     */
    constructor(source: Any?, targetGeneration: Int, state: Any?, connection: Any?) {
        this.source = source
        this.generation = targetGeneration
        this.state = state
        this.pending = connection
    }

    /**
     * Same four slots as the constructor above, taking the generation last.
     */
    constructor(source: Any?, state: Any?, connection: Any?, targetGeneration: Int) {
        this.source = source
        this.state = state
        this.pending = connection
        this.generation = targetGeneration
    }

    /**
     * With 5, the voice wake-up role starts with an empty address and a PendingRequest at
     * generation 0 whose value seeds the live data. With 4, only the lock object is set. Any other
     * value also sets a lock and clears the rest.
     */
    constructor(targetGeneration: Int) {
        if (targetGeneration != 4) {
            if (targetGeneration != 5) {
                state = Any()
                pending = null
                this.source = null
                this.generation = 0
            } else {
                val currentValue: String = ""
                state = currentValue
                val request = PendingRequest(currentValue, 1, this.generation, false)
                pending = request
                this.source = VersionedLiveData<Any?>(request)
            }
            return
        }
        state = Any()
    }

    /** A validation job's pass action, read back as ValidationJob.resumeAction. */
    var onPass: Runnable?
        get() = pending as Runnable?
        set(value) {
            // Shares the pending slot, so setting a pass action overwrites anything another role
            // stored there.
            pending = value
        }

    /** A validation job's fail action, read back as ValidationJob.pendingCallback. */
    var onFail: Runnable?
        get() = source as Runnable?
        set(value) {
            // Shares the source slot with the live data, controller and connector roles.
            source = value
        }

    /**
     * Sets only the address and generation. The pending and source slots stay null until filled by
     * the caller.
     */
    constructor(deviceAddress: String?, targetGeneration: Int) {
        state = deviceAddress
        this.generation = targetGeneration
    }

    /**
     * Leaves every slot null or zero so a caller can fill them for its role.
     */
    constructor()

    /**
     * Bumping generation first makes every PendingRequest or callback tagged with the old value
     * fail isCurrent and matchesCurrentDevice. The address is then cleared and capability 1 with
     * enabled false is published. Holds the same monitor as updateVoiceWakeUp.
     */
    @Synchronized
    fun clearCapability(reason: String) {
        this.generation++
        state = ""
        publishState(1, false)
        AppLog.logInfoDefault("VoiceWakeUpCapability, clear reason=$reason, generation=$generation")
    }

    /**
     * Example: generation 3, state "AABBCC", and a request at generation 3 for "AABBCC" is current
     * only if a BLE session is still connected and the stored address agrees.
     */
    @Synchronized
    fun isCurrent(capability: PendingRequest?): Boolean {
        return capability != null && capability.generation == this.generation && TextUtils.equals(
            capability.address,
            state as String?
        ) && matchesCurrentDevice(capability.generation)
    }

    /**
     * Runs inside the synchronized isCurrent and updateVoiceWakeUp here. It fails whenever
     * generation differs or BLE is disconnected.
     */
    fun matchesCurrentDevice(generation: Int): Boolean {
        if (generation == this.generation && BleSessionHolder.manager.isConnected()) {
            val currentDeviceAddress: String? =
                DeviceCache.getPref("device_address")
            // The cached address is normalized by removing colons and uppercasing, so "aa:bb:cc"
            // compares as "AABBCC". A missing preference becomes empty.
            val normalizedAddress: String =
                if (currentDeviceAddress != null) currentDeviceAddress.replace(
                    ":",
                    ""
                )
                    .uppercase(Locale.US) else ""
            // An empty stored address accepts any connected device. Otherwise the address must
            // equal the normalized one.
            if (TextUtils.isEmpty(state as String?) || TextUtils.equals(
                    state as String?,
                    normalizedAddress
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Only logs. The caller decides to drop the result.
     */
    fun ignoreStale(generation: Int, source: String) {
        AppLog.logInfoDefault("VoiceWakeUpCapability, ignore stale callback source=$source, callbackGeneration=$generation, currentGeneration=${this.generation}")
    }

    /**
     * Records the request in pending before posting, so pending always holds the last published
     * value, tagged with the current generation and address.
     */
    fun publishState(capability: Int, enabled: Boolean) {
        val currentGeneration = this.generation
        val deviceAddress = state as String?
        val request = PendingRequest(deviceAddress, capability, currentGeneration, enabled)
        pending = request
        (this.source as VersionedLiveData<Any?>).postValue(request)
    }

    /**
     * BK firmware role: state is the characteristic, source the controller and pending the
     * DeviceVersionCallback. Results from an older generation are dropped before the value is
     * read.
     */
    override fun onDone(timestamp: Long) {
        val bytes = (state as BluetoothGattCharacteristic).value
        val generation = this.generation
        val controller = source as BkDeviceController
        if (!controller.isGenerationCurrent(generation)) {
            CommonHelpers.logVerbose("BK firmware revision ignored stale callback")
            return
        }
        if (bytes != null && bytes.isNotEmpty()) {
            // Trimming drops every character at or below space, so " 1.2.3\n" becomes "1.2.3". A
            // value that is all whitespace is treated like missing bytes.
            val value = String(bytes, StandardCharsets.UTF_8).trim { it <= ' ' }
            if (value.isEmpty()) {
                CommonHelpers.logDebug("BK firmware revision empty")
                return
            }
            // The global firmware version is updated before the callback task runs, so the
            // callback sees the new value.
            firmwareVersion = value
            val callback = pending as DeviceVersionCallback
            val info = VersionInfo.newBuilder()
                .setType(VersionInfo.VersionType.VerFirmware).setVer(value).build()
            val task = DispatchTask(7, callback, info, false)
            app.binding2.CallbackRunner.runSafely(task, "bk firmware revision")
            return
        }
        CommonHelpers.logDebug("BK firmware revision empty")
    }

    /**
     * Failure counterpart of onDone, gated by the same generation check.
     */
    override fun onChunk(cause: Int, timestamp: Long) {
        if (!(source as BkDeviceController).isGenerationCurrent(generation)) {
            CommonHelpers.logVerbose("BK query firmware version ignored stale failure")
            return
        }
        LogFormatter.logFailure(cause, "BK query firmware version failed: ")
    }

    override fun onProgress(percent: Int, eta: Int) {
        CommonHelpers.logVerbose("下载进度: $percent")
    }

    override fun execute() {
    }

    /**
     * The link callback is detached under the connector's own monitor, and source is cleared first
     * so a second call finds nothing. Unless staying connected, the connection is taken out of
     * pending and generation bumped under the state lock, which makes any in-flight
     * onTeardownResult stale. The retain call runs outside the lock.
     */
    fun closeConnection(stayConnected: Boolean) {
        val listener: WifiP2pConnector? = source as WifiP2pConnector?
        source = null
        if (listener != null) {
            synchronized(listener) {
                listener.linkCallback = null
            }
        }
        var clearPersistentGroup: WifiConnector? = null
        synchronized(state!!) {
            if (!stayConnected) {
                clearPersistentGroup = pending as WifiConnector?
                pending = null
                generation++
            }
        }
        val currentTag = clearPersistentGroup
        if (currentTag != null) {
            NetworkBinder.retainConnection(currentTag)
        }
        val keepAliveWakeLock = SessionHolder.SESSION
        keepAliveWakeLock.invalidateSession()
        keepAliveWakeLock.refreshWifiInfo()
        if (stayConnected) {
            NetworkBinder.setWifiConnectType(0)
        }
    }

    /**
     * In the download role, generation counts completed files and state accumulates their paths
     * for dispatchAllFilesDownloaded.
     */
    override fun onComplete(file: File) {
        val path = file.path
        CommonHelpers.logVerbose("文件下载成功: $path")
        (state as ArrayList<String?>).add(path)
        generation++
    }

    /**
     * Callbacks for a session the downloader no longer accepts are dropped. Otherwise the request
     * is retried or failed with stage code 2, passing pending and generation through unchanged.
     */
    override fun onFailure(call: okhttp3.Call, error: IOException) {
        val session = state as DownloadSession
        val downloader = source as MediaFileDownloader
        if (!downloader.isSessionValid(session)) {
            return
        }
        CommonHelpers.logError("MediaFileDownloader request config failed, session=" + MediaFileDownloader.sessionId(session) + ", error=" + error.message)
        MediaFileDownloader.retryOrFail(
            downloader,
            pending as String?,
            generation,
            session,
            2
        )
    }

    /**
     * Forwards the code to the delegate held by source.
     */
    override fun onFail(code: Int) {
        CommonHelpers.logVerbose("文件下载失败!")
        ((source as DelegateHolder).delegate as TranslationCallbacks).onFail(code)
    }

    /**
     * response.use closes the response on every path, including the early returns inside the
     * block.
     */
    override fun onResponse(
        call: okhttp3.Call,
        response: okhttp3.Response
    ) {
        val session = state as DownloadSession
        val downloader = source as MediaFileDownloader
        response.use {
            if (!downloader.isSessionValid(session)) {
                return
            }
            val successful = response.isSuccessful
            val downloadId = generation
            val deviceAddress = pending as String?
            if (!successful) {
                CommonHelpers.logVerbose("MediaFileDownloader request config response failed, session=" + MediaFileDownloader.sessionId(
                    session
                ) + ", code=" + response.code)
                MediaFileDownloader.retryOrFail(
                    downloader,
                    deviceAddress,
                    downloadId,
                    session,
                    3
                )
                return
            }
            // Each line of the body becomes one entry in the file list, in order.
            val files = ArrayList<String>()
            try {
                val reader = response.body!!.source()
                reader.use {
                    while (true) {
                        val line = reader.readUtf8Line() ?: break
                        files.add(line)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A read failure retries with stage code 4, but only if the session is still
                // active rather than merely valid.
                if (downloader.isSessionActive(session)) {
                    MediaFileDownloader.retryOrFail(
                        downloader,
                        deviceAddress,
                        downloadId,
                        session,
                        4
                    )
                }
                return
            }
            CommonHelpers.logVerbose("MediaFileDownloader config loaded, session=" + MediaFileDownloader.sessionId(
                session
            ) + ", fileCount=" + files.size)
            // An empty list finishes the session at once instead of starting zero downloads.
            if (files.isEmpty()) {
                CommonHelpers.logVerbose("MediaFileDownloader no files to download, dispatch success, session=" + MediaFileDownloader.sessionId(
                    session
                ))
                MediaFileDownloader.finishSuccess(downloader, session)
            } else {
                MediaFileDownloader.startDownloads(downloader, files, session)
            }
        }
    }

    /**
     * Generation serves as a reference count guarded by the state lock. checkState throws if it is
     * already zero. Example: at 2, one release leaves 1. The next release reaches 0, quits the
     * HandlerThread and clears source and pending.
     */
    fun release() {
        synchronized(state!!) {
            Checks.checkState(generation > 0)
            if (--generation == 0) {
                val currentClientHandler = source as HandlerThread?
                if (currentClientHandler != null) {
                    currentClientHandler.quit()
                    source = null
                    pending = null
                }
            }
        }
    }

    /**
     * Text is always appended. A pending span is applied once over exactly the new range, with
     * generation as the colour, and then cleared so later appends stay plain.
     */
    fun appendSpan() {
        val builder = source as SpannableStringBuilder
        val start = builder.length
        builder.append(state as String?)
        val end = builder.length
        val span = pending as ClickableSpan?
        if (span != null) {
            builder.setSpan(LinkSpan(span), start, end, 33)
            builder.setSpan(ForegroundColorSpan(generation), start, end, 33)
            pending = null
        }
    }

    /**
     * onSuccess is called before onAllFilesDownloaded, which receives pending and the accumulated
     * path list.
     */
    fun dispatchAllFilesDownloaded() {
        CommonHelpers.logVerbose("所有文件下载成功")
        val currentClient = source as DelegateHolder
        (currentClient.delegate as TranslationCallbacks).onSuccess()
        val callbacks = currentClient.delegate as TranslationCallbacks
        val files = state as ArrayList<String?>
        callbacks.onAllFilesDownloaded(
            pending as String?,
            files
        )
    }

    /**
     * Generation holds the request id here, and the same id is handed to the listener.
     */
    fun onError(message: String) {
        // Only errors for the request id still current reach the session's listener.
        if (generation == (source as TranslationRequester).currentRequestId) {
            AppLog.logTrace("onError: $message")
            // A null listener means the error is only logged.
            val listener = (source as TranslationRequester).audioConfig
            listener?.accept(generation)
        }
    }

    /**
     * Wraps this instance and the message id in a task that runDevice runs for the generation
     * stored here.
     */
    fun onDialogueError(messageId: Int, reason: String) {
        AppLog.logError("DialogueRequester", "onError: $reason")
        val restoreGuestReceipt = DeviceCallbackTask(this, messageId, 2)
        DialogueRequester.runForDevice(source as DialogueRequester, generation, restoreGuestReceipt)
    }

    /**
     * Steps run in order: detach the link callback, fetch the retained connection, then claim a
     * new generation. If fetching fails, the listener gets false and nothing changes. Example:
     * generation 4 gives request 5; if closeConnection(false) runs first, generation becomes 6 and
     * the result for 5 is treated as stale.
     */
    fun teardown(reason: OtaStepListener) {
        val currentListener = source as WifiP2pConnector?
        source = null
        if (currentListener != null) {
            synchronized(currentListener) {
                currentListener.linkCallback = null
            }
        }
        val requester: WifiConnector?
        try {
            requester = NetworkBinder.getRetainedConnection()
        } catch (e: RuntimeException) {
            CommonHelpers.logDebug("BK OTA get P2P connection for teardown failed: " + e.message)
            reason.onResult(false)
            return
        }
        val requestGeneration = synchronized(state!!) {
            val nextGeneration = generation + 1
            generation = nextGeneration
            pending = requester
            nextGeneration
        }

        // A P2P connector stops asynchronously. The child callback carries the request generation
        // back through onRecoveryComplete.
        if (requester is WifiP2pConnector) {
            requester.stopConnection(DeviceCallbacks(this, requestGeneration, requester, reason))
            return
        }
        try {
            // Other connections disconnect synchronously. A thrown RuntimeException is reported as
            // failure.
            requester!!.disconnect()
            onTeardownResult(requestGeneration, requester, reason, true)
        } catch (e: RuntimeException) {
            CommonHelpers.logDebug("BK OTA fallback connection teardown failed: " + e.message)
            onTeardownResult(requestGeneration, requester, reason, false)
        }
    }

    /**
     * Runs on the child built by teardown and forwards to the parent in source with the child's
     * generation, connector and listener.
     */
    override fun onRecoveryComplete(synchronization: Boolean) {
        val listener = pending as OtaStepListener
        (source as DeviceCallbacks).onTeardownResult(
            generation,
            state as WifiP2pConnector?,
            listener,
            synchronization
        )
    }

    /**
     * A result counts only if both the generation and the identical connection object still match.
     * Only then is pending cleared and the retained connection cleared on success or kept on
     * failure. The listener is called either way.
     */
    fun onTeardownResult(
        generation: Int,
        currentInterface: WifiConnector?,
        applicationCallback: OtaStepListener,
        currentConnection: Boolean
    ) {
        val matchesCurrentRequest = synchronized(state!!) {
            val matches = generation == this.generation && currentInterface === pending
            if (matches) {
                pending = null
            }
            matches
        }
        if (matchesCurrentRequest) {
            if (currentConnection) {
                NetworkBinder.clearRetainedConnection(currentInterface)
            } else {
                NetworkBinder.retainConnection(currentInterface)
            }
        } else {
            CommonHelpers.logVerbose("BK OTA ignore stale P2P teardown result: generation=$generation")
        }
        applicationCallback.onResult(currentConnection)
    }

    companion object {
        @JvmStatic
        fun updateVoiceWakeUp(
            callbacks: DeviceCallbacks,
            generation: Int,
            voiceWakeUpEnabled: Boolean,
            source: String
        ) {
            synchronized(callbacks) {
                if (callbacks.matchesCurrentDevice(generation)) {
                    AppLog.logInfoDefault("VoiceWakeUpCapability, supported=true, enabled=" + voiceWakeUpEnabled + ", source=" + source + ", generation=" + generation)
                    DeviceCache.cacheDeviceAddress(DeviceCache.getPref("device_address"))
                    val prefs = PrefsHolder.prefs
                    prefs.putInt(1, "device_ai_voice_wakeup_capability")
                    prefs.putBoolean("device_ai_voice_wakeup_state", voiceWakeUpEnabled)
                    callbacks.publishState(2, voiceWakeUpEnabled)
                } else {
                    callbacks.ignoreStale(generation, source + "_supported")
                }
            }
        }

        /**
         * Compares the string with each interface's hostAddress textually, so the exact format
         * must match. Null or empty input, no interfaces, or any exception all yield false.
         */
        @JvmStatic
        fun isLocalAddress(deviceAddress: String?): Boolean {
            if (!TextUtils.isEmpty(deviceAddress)) {
                try {
                    val interfaces: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
                    while (interfaces != null && interfaces.hasMoreElements()) {
                        val addresses: Enumeration<InetAddress> =
                            interfaces.nextElement().getInetAddresses()
                        while (addresses.hasMoreElements()) {
                            if (deviceAddress == addresses.nextElement().hostAddress) {
                                return true
                            }
                        }
                    }
                } catch (e: Exception) {
                    CommonHelpers.logDebug("BK OTA local address check failed: " + e.message)
                }
            }
            return false
        }
    }
}
