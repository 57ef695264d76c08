/*
 * Routes many SDK and app callbacks through one class: each instance pairs an integer kind with a
 * delegate object, and most callbacks cast that delegate to the one type they need, such as
 * OtaHelper, an ObservableEmitter or AiDialogueSession. An instance must therefore only be
 * registered for callbacks that match its delegate, or the cast throws ClassCastException. The
 * delegate can change after construction: onNewVersion stores firmware info in it and
 * clearFirmwareInfo sets it to null. A shared instance is built lazily with kind 0, and
 * readLastKnownGood parses a binary release record from a File delegate.
 */
package app.delegate

import org.greenrobot.eventbus.EventBus

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import ai.assistant.AiDialogueSession
import android.bluetooth.BluetoothAdapter
import android.os.SystemClock
import android.text.TextUtils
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
import db.migrations.MigrationConstants
import device.DeviceController
import translation.dialogue.SelectionConsumer
import device.firmware.FirmwareVersionHolder
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import app.keepalive.ListResultListener
import java.util.Objects
import log.Logger
import app.ota.ReleaseInfo
import app.device.net.TaggedHandler
import app.ota.OtaHelper
import app.task.DispatchTask
import app.task.PlaybackTerminal
import app.task.ResponsePlaybackController
import audio.QueueDrainListener
import com.permissionx.guolindev.callback.RequestCallback
import app.db.dao.DbCallable
import ui.dialog.ClickHandler
import transcription.TranscriptionCallback
import translate.TranslateStateHolder

// 合并的回调实现：kind 决定当前实例承担的角色，delegate 为对应的目标对象
class DelegateHolder : QueueDrainListener,
        CRPAIEventChangeListener,
        TranscriptionCallback, IUpgradeCallback, CRPNewFirmwareVersionCallback,
        app.func.Callback, CRPOWTranslateStateCallback,
        RequestCallback,
        ListResultListener,
        ClickHandler {
    /**
     * Holds the lazily created shared instance that Java callers reach as a static field or
     * through getInstance.
     */
    companion object {
        @JvmField
        @Volatile
        var instance: DelegateHolder? = null

        @JvmStatic
        fun getInstance(): DelegateHolder {
            if (instance == null) {
                synchronized(DelegateHolder::class.java) {
                    // The second test stops two threads that both passed the first test from each
                    // creating an instance.
                    if (instance == null) {
                        instance = DelegateHolder(0)
                    }
                }
            }
            // The non-null assertion holds here because one of the two branches above has just
            // stored an instance.
            return instance!!
        }
    }

    /**
     * Set once by every constructor. In the shown code it is only read by constructor(kind) to
     * choose the default delegate.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the target that each callback casts to its own expected type. It is mutable and can be
     * replaced or set to null by the firmware-version callbacks.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Leaves delegate null, so the caller must assign it before any callback that casts it runs.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the given delegate as is. Null is accepted, but a later cast of null to a non-null
     * type would throw.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Builds the default delegate from kind alone, and getInstance uses this constructor with kind
     * 0.
     */
    constructor(kind: Int) {
        this.kind = kind
        // Kind 18 gets its own delegate. Every other kind, including the singleton's 0, gets the
        // navigation coordinator.
        delegate = when (kind) {
            18 -> TranslateStateHolder()
            else -> NavCoordinator()
        }
    }

    /**
     * Acts as the whitelist result handler. Its delegate must be a GuideScannedActivity.
     */
    override fun accept(t: Any) {
        val whitelistBean = t as WhitelistBean?
        Logger.debug("whitelistBean: $whitelistBean")
        // A null bean or one that is not successful changes nothing and scans no devices.
        if (whitelistBean != null && whitelistBean.isSuccess()) {
            val activity = delegate as GuideScannedActivity
            // The names are added before any device is replayed, so the activity's target list is
            // already filled when onDeviceScanned runs.
            activity.targetNames.addAll(whitelistBean.getData())
            val bondedDevices = BluetoothAdapter.getDefaultAdapter().bondedDevices
            // Every already-bonded device is passed to onDeviceScanned as if it had just been
            // scanned. An empty or null set only logs.
            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                for (bluetoothDevice in bondedDevices) {
                    GuideScannedActivity.onDeviceScanned(
                        activity,
                        CRPScanDevice(bluetoothDevice, 70, null)
                    )
                }
            } else {
                Logger.debug("bondedDevices is empty")
            }
        }
    }

    // Kind 22: the dialogue history's delete confirmation.
    override fun onClick() = syncDialogueHistory()

    /**
     * Rebuilds the selection from the whole adapter list and deletes it off the main thread. Its
     * delegate must be a DialogueHistoryFragment, and it does nothing for a null or empty list.
     */
    fun syncDialogueHistory() {
        val fragment = delegate as DialogueHistoryFragment
        val loader = fragment.history
        val list = fragment.historyAdapter.getItems()
        if (list != null && !list.isEmpty()) {
            val records = loader.selectedIds
            // Clearing first means the set holds only what SelectionConsumer adds for the current
            // items, with nothing left from an earlier selection.
            records.clear()
            list.forEach(SelectionConsumer(loader, 0))
            val dao = (MigrationConstants.DEFAULT_SPEC.target as AppDatabase).dialogueSessionRecordDao()
            val task = DbCallable(4, dao, records)
            // The database work runs on the io scheduler, and ResultConsumer and ErrorConsumer get
            // the outcome on the Android main thread.
            val single = io.reactivex.rxjava3.core.Single.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            val resultConsumer = ResultConsumer(10, loader, list)
            val errorConsumer = ErrorConsumer(16)
            val observer = ConsumerSingleObserver<Any?>(resultConsumer, errorConsumer)
            single.subscribe(observer)
            // The observer goes into the loader's disposables so it can be disposed with the
            // loader.
            loader.disposables.add(observer)
        }
    }

    /**
     * Emits the first task info and then completes the stream. After completion the emitter
     * reports disposed, so later calls are dropped.
     */
    override fun onTaskInfo(taskInfo: TranscriptionTaskInfo) {
        val emitter = delegate as ObservableEmitter<Any?>
        if (!emitter.isDisposed()) {
            emitter.onNext(taskInfo)
            emitter.onComplete()
        }
    }

    /**
     * Fails the stream only if no subscriber has disposed it yet. The same disposed check guards
     * onFailure.
     */
    override fun onTimeout() {
        val emitter = delegate as ObservableEmitter<Any?>
        if (!emitter.isDisposed()) {
            emitter.onError(Throwable("waitForTask timeout"))
        }
    }

    /**
     * Needs a TranslationStartFragment delegate and starts translation when this callback fires.
     */
    override fun onComplete2() {
        (delegate as TranslationStartFragment).startTranslation()
    }

    override fun onPartial(list: ArrayList<*>?, list2: ArrayList<*>?) {
    }

    /**
     * Runs when the audio queue empties. It stops a started device session that has a stop
     * pending, then builds at most one PlaybackTerminal for the current response, and hands it on
     * at once or after a delay. Its delegate must be a ResponsePlaybackController.
     */
    override fun onQueueDrained() {
        val controller = delegate as ResponsePlaybackController
        val deviceSession = DeviceController.session
        // The check and the stop happen under the session's lock, so started and pendingStop
        // cannot change between the test and the call.
        synchronized(deviceSession) {
            if (deviceSession.started && deviceSession.pendingStop) {
                deviceSession.stop()
            }
        }
        // Declared outside the lock so the terminal built inside it can still be used after the
        // lock is released.
        var terminal: PlaybackTerminal? = null
        synchronized(controller.aiManager) {
            val config = controller.sessionSource.manager.currentPlaybackCallback()
            val tracker = controller.playbackState
            val playbackDrainDelayMs = config.playbackDrainDelayMs
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // active makes this run once per response (the same claim as claimGeneration). Repeat
            // drains find it set and issue nothing.
            if (tracker.active) {
                terminal = null
            } else {
                tracker.active = true
                // epoch is incremented before it is read. For example, a tracker at epoch 3 moves
                // to 4 and the terminal also carries 4.
                terminal = PlaybackTerminal(
                    tracker.sessionId,
                    tracker.startedAt,
                    ++tracker.epoch,
                    config,
                    playbackDrainDelayMs,
                    elapsedRealtime
                )
                // Records the new terminal on the playback state that the later matchesRequest
                // check is asked about.
                tracker.target = terminal
            }
            if (terminal != null) {
                // suspended is cleared only when this call created a new terminal.
                controller.suspended = false
            }
        }
        val current = terminal ?: return
        // A delay of zero or less hands the terminal on at once, with no recheck.
        if (current.delayMs <= 0L) {
            controller.onPlaybackTerminal(current)
            return
        }
        // The task is built outside the lock. Control must then be taken again, and the state may
        // have moved on meanwhile, so the test below checks again with a fresh config.
        val task = DispatchTask(1, controller, current)
        synchronized(controller.aiManager) {
            val config = controller.sessionSource.manager.currentPlaybackCallback()
            // The timeout is kept and posted only if the playback state still matches this
            // terminal. Otherwise it is logged as stale and dropped.
            if (controller.playbackState.matchesRequest(current, config)) {
                controller.pendingTimeout = task
                Logger.info(
                    "TTS playback terminal scheduled: generation=" + current.generation + ", responseEpoch=" + current.responseEpoch
                            + ", delayMs=" + current.delayMs
                )
                // The task is posted on the controller's handler after the terminal's delay, and
                // pendingTimeout keeps a reference to it.
                controller.handler.postDelayed(task, current.delayMs)
                return
            }
            Logger.info("TTS playback terminal stale before schedule: generation=" + current.generation + ", responseEpoch=" + current.responseEpoch)
        }
    }

    /**
     * Needs a SettingDebugActivity delegate. It requests the log over Wi-Fi only when every
     * requested permission was granted, so any denial does nothing.
     */
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            (delegate as SettingDebugActivity).requestLogViaWifi()
        }
    }

    /**
     * Marks the session with state 10, releases the helper and then reports onAborted. The
     * listener is read before release(), so the report does not depend on what release() leaves in
     * the session.
     */
    override fun onCancelOTA() {
        Logger.log("OTAHelper onCancelOTA")
        val otaHelper = delegate as OtaHelper
        val session = otaHelper.session
        val listener: CRPOtaListener? = if (session == null) null else session.listener
        if (session != null) {
            session.state = 10
        }
        otaHelper.release()
        if (listener != null) {
            listener.onAborted()
        }
    }

    /**
     * Formats the error once for the log and once more for fail().
     */
    override fun onError(error: BaseError) {
        val otaHelper = delegate as OtaHelper
        Logger.log("OTAHelper onError: " + OtaHelper.formatError(otaHelper, error))
        otaHelper.fail(OtaHelper.formatError(otaHelper, error))
    }

    /**
     * Sends STAGE_UPDATE_ASSISTANT when both the assistant and user text are empty, or when an
     * attachment is present. Otherwise it sends STAGE_UPDATE_USER. For example, an assistant "ok"
     * with a user "hi" and no attachment goes to STAGE_UPDATE_USER.
     */
    override fun onEventChange(aiEvent: AIEvent) {
        Logger.debug("setNewEventListener, onEventChange = " + aiEvent.toString())
        val messageAssistant = aiEvent.getAssistant()
        val messageUser = aiEvent.getUser()
        val answer = aiEvent.getAttachment()
        val empty = TextUtils.isEmpty(messageAssistant)
        val dispatcher = delegate as AiDialogueSession
        // && binds tighter than ||, so a non-empty attachment alone picks the assistant stage.
        if (empty && TextUtils.isEmpty(messageUser) || !TextUtils.isEmpty(answer)) {
            dispatcher.sendEvent(aiEvent, AiNewEventStage.STAGE_UPDATE_ASSISTANT)
            return
        }
        dispatcher.sendEvent(aiEvent, AiNewEventStage.STAGE_UPDATE_USER)
    }

    override fun onEventEnd(aiEvent: AIEvent) {
        Logger.debug("setNewEventListener, onEventEnd = " + aiEvent.toString())
        (delegate as AiDialogueSession).sendEvent(aiEvent, AiNewEventStage.STAGE_END)
    }

    /**
     * The start stage carries a new, empty AIEvent because this callback receives none.
     */
    override fun onEventStart() {
        Logger.debug("setNewEventListener, onEventStart")
        (delegate as AiDialogueSession).sendEvent(AIEvent(), AiNewEventStage.STAGE_START)
    }

    override fun onFailure(status: Int) {
        val emitter = delegate as ObservableEmitter<Any?>
        if (!emitter.isDisposed()) {
            emitter.onError(Throwable(MiscHelpers.appendInt(status, "waitForTask failed, status code is ")))
        }
    }

    /**
     * Posts a holder with no version info to signal that no update exists, then clears any stored
     * info.
     */
    override fun onLatestVersion() {
        Logger.debug("NewFirmwareVersionCallback onLatestVersion !")
        EventBus.getDefault().post(FirmwareVersionHolder())
        clearFirmwareInfo()
    }

    /**
     * Only logs. The SDK handles the reconnect itself.
     */
    override fun onNeedReconnect(address: String?, isNewReconnectWay: Boolean) {
        Logger.log("OTAHelper onNeedReconnect addr: $address, isNewReconnectWay: $isNewReconnectWay")
        Logger.log("OTAHelper use SDK-managed loader reconnect")
    }

    /**
     * Keeps the version info in delegate, replacing any earlier value, until clearFirmwareInfo
     * runs, and posts it in a FirmwareVersionHolder.
     */
    override fun onNewVersion(newFirmwareVersionInfo: CRPNewFirmwareVersionInfo?) {
        Logger.debug("NewFirmwareVersionCallback onNewVersion: $newFirmwareVersionInfo")
        delegate = newFirmwareVersionInfo
        val eventBus = EventBus.getDefault()
        val event = FirmwareVersionHolder()
        event.versionInfo = newFirmwareVersionInfo
        eventBus.post(event)
    }

    /**
     * Does nothing unless the helper is active. Type 0 handles transfer progress, type 1 handles
     * the finish, and any other type is ignored.
     */
    override fun onProgress(type: Int, progress: Float) {
        Logger.log("OTAHelper onProgress type: $type, progress: $progress")
        val otaHelper = delegate as OtaHelper
        if (otaHelper.isActive()) {
            val session = otaHelper.session
            if (type == 0) {
                // On the first type-0 report the session is marked started with reporting on.
                // Later reports leave these flags as they are.
                if (!session.upgradeStarted) {
                    session.progressReporting = true
                    session.upgradeStarted = true
                }
                session.state = 4
                // The download-start notice fires once per session because the flag is set before
                // the listener is called.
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
                        // dispatchProgress can replace the current session, so the check is
                        // repeated and the method stops if this session is no longer current.
                        if (!OtaHelper.isSessionCurrent(otaHelper, session)) {
                            return
                        }
                    }
                    // A value of 99 or more finishes the transfer early. For example, 99.2 calls
                    // finishTransfer and returns.
                    if (progress >= 99.0f) {
                        OtaHelper.finishTransfer(otaHelper)
                        return
                    }
                }
            } else if (type == 1) {
                // finishTransfer runs first. State 7 and the final progress are applied only if
                // this session is still current afterwards.
                OtaHelper.finishTransfer(otaHelper)
                if (OtaHelper.isSessionCurrent(otaHelper, session)) {
                    session.state = 7
                    OtaHelper.dispatchProgress(otaHelper, type, progress)
                }
            }
        }
    }

    /**
     * Tells the listener that progress is starting, at most once per session, and skips a null
     * session.
     */
    override fun onStartOTA() {
        Logger.log("OTAHelper onStartOTA")
        val session = (delegate as OtaHelper).session
        if (session != null && !session.progressStartNotified) {
            session.progressStartNotified = true
            val listener = session.listener
            if (listener != null) {
                listener.onProgressStarting()
            }
        }
    }

    /**
     * Mirrors onCancelOTA but sets state 8 and reports onCompleted.
     */
    override fun onStopOTA() {
        Logger.log("OTAHelper onStopOTA")
        val otaHelper = delegate as OtaHelper
        val session = otaHelper.session
        val listener: CRPOtaListener? = if (session == null) null else session.listener
        if (session != null) {
            session.state = 8
        }
        otaHelper.release()
        if (listener != null) {
            listener.onCompleted()
        }
    }

    /**
     * Forwards the status to a TranslateStateHolder delegate, which is the default delegate for
     * kind 18.
     */
    override fun onTranslateStateChange(translateStatus: TranslateStatus?) {
        Logger.info("TranslateStatusCallback, onTranslateStateChange = $translateStatus")
        (delegate as TranslateStateHolder).onStatusChanged(translateStatus)
    }

    /**
     * Sets delegate to null on this instance, and onLatestVersion calls it after posting.
     */
    fun clearFirmwareInfo() {
        Logger.debug("NewFirmwareVersionCallback clear newFirmwareVersionInfo !")
        delegate = null
    }

    override fun onEmpty() {
    }

    /**
     * Returns null when the File delegate does not exist. Otherwise it parses a fixed binary
     * layout and throws IOException on any size, format or length error, or on early end of input.
     */
    fun readLastKnownGood(): ReleaseInfo? {
        val file = delegate as File
        if (file.exists()) {
            // The size is checked before the file is opened, so a file over 1,200,000 bytes is
            // never read.
            if (file.length() > 1200000L) throw IOException("LKG too large")

            // use closes the stream whether the method returns a record or throws.
            DataInputStream(FileInputStream(file)).use { input ->
                if (input.readInt() != 1296258609) throw IOException("Unknown LKG format")
                // The fields are read in a fixed order: three UTF strings, a long, two more UTF
                // strings, then ten longs.
                val productId = input.readUTF()
                val platform = input.readUTF()
                val rollbackVersionCode = input.readLong()
                val local_versionName = input.readUTF()
                val timestamp = input.readUTF()

                val digests = LongArray(10) { input.readLong() }
                val digestLength = input.readInt()
                // A length outside 0 to 65536 is rejected before the array is allocated. A
                // negative or very large value could otherwise try an unbounded allocation.
                if (digestLength !in 0..65536) throw IOException("Invalid LKG length")
                val digest = ByteArray(digestLength)
                // readFully throws EOFException, an IOException, if the file holds fewer bytes
                // than the stated length.
                input.readFully(digest)

                val length = input.readInt()
                // The body is capped at 1,048,576 bytes, and a length of zero gives an empty body.
                if (length !in 0..1_048_576) throw IOException("Invalid LKG length")
                val body = ByteArray(length)
                input.readFully(body)
                // Any byte after the body rejects the file, so the record must end exactly at the
                // end of the file.
                if (input.read() != -1) throw IOException("Trailing LKG bytes")

                // The body is passed before the digest, which is the reverse of their order in the
                // file, and the ten longs go through TaggedHandler.fromRequirements first.
                return ReleaseInfo(
                    productId,
                    platform,
                    rollbackVersionCode,
                    local_versionName,
                    timestamp,
                    TaggedHandler.fromRequirements(digests),
                    body,
                    digest
                )
            }
        }
        return null
    }
}
