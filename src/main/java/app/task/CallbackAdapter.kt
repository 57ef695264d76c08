/*
 * Adapts one object to several listener interfaces (translation events, device removal, clicks,
 * list results, media refresh, an availability guard and an OkHttp upload callback), and every
 * method casts `target` to the single type it needs, so calling a method that does not fit the
 * adapter's target fails with a ClassCastException. Translation events are turned into tasks and
 * pass through runOnSession, which runs them on the presenter only while this adapter is still its
 * registered callback. startAiSession tears down earlier audio, ASR, translation and vision work
 * before it marks a new session generation active. onProfileStateChanged advances a Bluetooth pair
 * or unpair flow that lives in BluetoothBondManager's fields, so its outcome depends on what
 * earlier callbacks left in that state.
 */
package app.task

import app.translation.AvailabilityChecker
import app.translation.TranslationCallback
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.text.TextUtils
import app.util4.appContext
import auth.SharedHolder
import app.profiles.ProfileProxies
import app.coordinator.HeadsetDisconnectStep
import com.dravelio.glasses.R
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.ai.translation.TranslationChunkResponse
import com.dravelio.glasses.ai.translation.TranslationEndResponse
import com.dravelio.glasses.ai.translation.TranslationErrorResponse
import com.dravelio.glasses.ai.translation.TranslationStartResponse
import com.dravelio.glasses.ai.vision.FileUploadResultInfo
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity
import com.dravelio.glasses.conn.listener.CRPDeviceRemoveListener
import com.dravelio.glasses.device.live.ui.LiveConnectActivity
import com.dravelio.glasses.home.media.MediaActivity
import common.RefreshListener
import ui.dialog.ClickHandler
import interpret.ListenerTask
import app.simultaneous.SimultaneousPresenter
import json.JsonUtils
import log.Logger
import app.observable.ObservableValue
import app.bridge2.BluetoothBondManager
import app.binding.DeviceCache
import io.reactivex.rxjava3.core.Observable
import app.keepalive.ListResultListener
import app.translation2.PhoneTranslationManager
import app.assistant.AssistantHolder
import app.audio.DefaultSettings
import app.audio.TranslationListener
import com.dravelio.glasses.conn.protos.FlowStatus
import storage.StorageDirs
import text.TextJoiner
import time.DateFormatUtils
import app.callback.MultiCallback
import vision.capture.GenerationRecord
import vision.capture.VisionCallback
import vision.capture.VisionHolder
import vision.capture.VisionManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

// Shared callback adapter: `kind` selects the behaviour, `target` holds the object it works on.
class CallbackAdapter(@JvmField var target: Any?, @JvmField val kind: Int) :
    TranslationCallback,
    CRPDeviceRemoveListener,
    ClickHandler,
    ListResultListener,
    RefreshListener,
    AvailabilityChecker,
    okhttp3.Callback
{

    companion object {
        /**
         * The target type depends on the kind: kinds 3 and any unlisted kind get a fresh
         * AtomicInteger, kind 10 gets null, and kind 9 gets ObservableValue(false), which
         * onDeviceRemove later flips to true.
         */
        private fun defaultTarget(kind: Int): Any? {
            return when (kind) {
                3 -> AtomicInteger()
                2 -> MultiCallback(16)
                9 -> ObservableValue(false)
                10 -> null
                13 -> HashSet<Any>()
                21 -> HashMap<Any?, Any?>()
                else -> AtomicInteger()
            }
        }

        @JvmStatic
        fun getLocalizedString(): String {
            val applicationContext: Context = appContext.applicationContext
            val configuration: Configuration = Configuration(applicationContext.resources.configuration)
            configuration.setLocale(Locale.US)
            return applicationContext.createConfigurationContext(configuration).getString(R.string.ai_memory_prefix)
        }
    }

    // The private SharedPreferences become the target and the kind is fixed at 25.
    constructor(context: Context) : this(context.getSharedPreferences("artillery_man_help", Context.MODE_PRIVATE), 25)
    // The kind picks both the behaviour and, through defaultTarget, a fresh object of the matching
    // type to work on.
    constructor(kind: Int) : this(defaultTarget(kind), kind)


    // Returns false without starting anything when credentials are missing, or when either network
    // or internet is absent (the network case also resets listening). Otherwise it always returns
    // true after tearing down the earlier session.
    fun startAiSession(tag: String): Boolean {
        val manager = target as AIManager
        if (!SharedHolder.instance.hasCredentials()) {
            Logger.warn("skip AI audio session: auth config not initialized")
            return false
        } else {
            val status = AsrSessionManager.currentNetworkState()
            Logger.info("AI network precheck: " + status.describe())
            if (!status.hasNetwork || !status.hasInternet) {
                Logger.error("Network not connected!")
                manager.asrSessionManager.resetListening()
                return false
            } else {
                Logger.info(tag)
                // The teardown runs under sessionLock so two session starts cannot interleave
                // their stop calls, and the finally block releases the lock even if one of the
                // stop calls throws.
                manager.sessionLock.lock()

                try {
                    manager.audioPipeline.cancelDrain("new AI session")
                    manager.audioPipeline.clearInitWait("new_ai_session")
                    manager.audioPipeline.clearReadyTimeout()
                    manager.stopCurrentResponse()
                    manager.audioPipeline.stopAudioInput()
                    manager.asrSessionManager.cancelConnectionTimeout("new AI session")
                    manager.asrSessionManager.closeAsrConnection()
                    // The generation and the active flag change together under stateLock, so a
                    // reader holding that lock never sees the new generation with the old flag.
                    // For example, generation 4 becomes 5 with sessionActive true.
                    synchronized(manager.stateLock) {
                        // Bumping the generation lets work tagged with an older generation be
                        // treated as stale.
                        manager.sessionGeneration = manager.sessionGeneration + 1L
                        manager.sessionActive = true
                    }
                } finally {
                    manager.sessionLock.unlock()
                }

                // The running translations stop for the AI chat (their preemption listeners).
                // Iterating a CopyOnWriteArrayList walks a snapshot. Listeners added or removed
                // during onPreempted do not cause a ConcurrentModificationException.
                for (recognizer in DefaultSettings.DEFAULT_SETTINGS.preemptionListeners as CopyOnWriteArrayList<*>) {
                    // Only entries that are TranslationListener instances are preempted, and any
                    // other listener in the list is skipped.
                    if (recognizer is TranslationListener) {
                        recognizer.onPreempted()
                    }
                }

                // Only an active vision session needs its pending work and response torn down.
                val session: VisionManager = VisionHolder.visionManager
                // Checking and clearing `active` happen under the session's monitor, so only one
                // caller sees true and runs the teardown below. The slower cancel work then runs
                // outside that lock.
                val wasActive = synchronized(session) {
                    if (session.active) {
                        session.deactivate()
                        true
                    } else {
                        false
                    }
                }

                if (wasActive) {
                    session.cancelUploads()
                    val queue = session.generationQueue
                    synchronized(queue) {
                        // The queue generation is raised, and then records that are not done are
                        // removed while finished ones stay. For example, a queue of [done,
                        // pending, pending] is left as [done].
                        queue.generation += 1L
                        val iterator = (queue.entries as ArrayDeque<*>).iterator()
                        while (iterator.hasNext()) {
                            if (!(iterator.next() as GenerationRecord).done) {
                                iterator.remove()
                            }
                        }
                    }

                    // The vision answer's call and stream end.
                    AssistantHolder.instance.cancelAll()
                    Logger.info("stopActiveVisionResponse")

                    // Stopping the response bumps its generation, so responses from the stopped
                    // vision turn are stale; the glasses hear the response is complete.
                    manager.responseController.stopResponsePlaybackOnly("stop active vision response", false)
                    manager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusComplete)
                }

                // No query is pending or listened to; listeners hear of a cancelled one.
                manager.asrSessionManager.resetListening()

                // The memory prompt, any suspended response and the queued audio are cleared, so
                // nothing buffered in the earlier session carries into the new one.
                manager.commandHandler.clearMemoryPrompt()
                manager.responseController.clearSuspended()
                manager.audioPipeline.audioQueue.clear()
                // Only debuggable builds dump audio: each session opens a new .pcm file under
                // ai/pcm, with a name built from the yyyyMMdd_HHmmss pattern, and creates the
                // folder first if it is missing.
                if ((appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    val dir: String = "${StorageDirs.rootPath()}${File.separator}ai${File.separator}pcm"
                    val fileName: String = "ai_audio_" + DateFormatUtils.format(Date().time, "yyyyMMdd_HHmmss") + ".pcm"
                    val file: File = File(dir, fileName)
                    Logger.info("file path: " + file.absolutePath)
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }

                    try {
                        // Any earlier dump stream is closed before it is replaced, so it is not
                        // left open. If the file cannot be opened, the error is only printed and
                        // the session still starts.
                        if (com.bumptech.glide.MediaExportHelpers.pcmDumpStream != null) {
                            com.bumptech.glide.MediaExportHelpers.closePcmDumpStream()
                        }

                        com.bumptech.glide.MediaExportHelpers.pcmDumpStream = FileOutputStream(file)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                }

                // The noise reducer is set up last, after the audio queue was cleared, and the log
                // line reports the generation that the locked block just raised.
                manager.audioPipeline.noiseReducer.init()
                Logger.info("AI session started: generation=" + manager.currentGeneration())
                return true
            }
        }
    }

    // The click closes the live-connect screen.
    override fun onClick() {
        (target as LiveConnectActivity).finish()
    }

    // Compares against the counter's value at the moment of the call. For example, with the
    // counter at 3, an argument of 3 gives true and 4 gives false.
    fun matchesCurrentValue(expected: Int): Boolean {
        return expected == (target as AtomicInteger).get()
    }

    // The completion callback and the partial-result callback below both start translation, and
    // the partial one ignores its two lists.
    override fun onComplete2() {
        (target as StartInterpretationActivity).startTranslation()
    }

    override fun onPartial(list: ArrayList<*>, list2: ArrayList<*>) {
        (target as StartInterpretationActivity).startTranslation()
    }

    // Addresses on both sides are normalized before comparing. The current device is tried first,
    // and when it is null or differs, the address cached under "device_address" decides.
    fun isTargetDevice(device: BluetoothDevice): Boolean {
        val address = device.address
        val manager = target as BluetoothBondManager
        val targetKey = BluetoothBondManager.normalizeAddress(address)
        val current = manager.currentDevice
        if (current != null && TextUtils.equals(targetKey, BluetoothBondManager.normalizeAddress(current.address))) {
            return true
        }

        return TextUtils.equals(targetKey, BluetoothBondManager.normalizeAddress(DeviceCache.getPref("device_address")))
    }

    // A network failure on the upload goes straight to the vision callback.
    override fun onFailure(call: okhttp3.Call, e: IOException) {
        (target as VisionCallback).onUploadFailure(e)
    }

    // A non-success status becomes an upload failure carrying the status code. On success, a
    // response from an older generation is closed and ignored; otherwise the body is parsed for
    // the upload URL and handed to photo analysis. The close at the end runs on every path.
    override fun onResponse(call: okhttp3.Call, res: okhttp3.Response) {
        val self: VisionCallback = target as VisionCallback
        if (res.isSuccessful) {
            val stateHandler: VisionManager = self.manager
            val generation: Long = self.generation

            if (!stateHandler.isCurrentGeneration(generation)) {
                res.close()
                Logger.info("ignore stale vision upload success: generation=$generation")
            } else {
                try {
                    val result: String = res.body!!.string()
                    Logger.info("vision upload success, result: $result")
                    val uploadUrl = (JsonUtils.fromJson(FileUploadResultInfo::class.java, result) as FileUploadResultInfo).url
                    VisionManager.analyzePhoto(stateHandler, uploadUrl, generation)
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The generation is checked again because it can change while the body is
                    // being read, and an error from a superseded upload is not reported.
                    if (stateHandler.isCurrentGeneration(generation)) {
                        VisionManager.onVisionError(stateHandler, generation, 1003)
                    }
                }
            }
        } else {
            val code = res.code
            self.onUploadFailure(IOException("\u4e0a\u4f20\u5931\u8d25\uff0c\u72b6\u6001\u7801: $code"))
        }
        res.close()
    }

    // The start event becomes a ListenerTask with kind 2, while the end and connection-closed
    // events use kinds 1 and 0, and all of them go through the same session check.
    override fun onTranslationStart(startResponse: TranslationStartResponse) {
        val task = ListenerTask(this, 2)
        runOnSession(task)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDeviceRemove() {
        (target as ObservableValue).set(true)
    }

    // An empty result triggers nothing.
    override fun onEmpty() {
    }

    // The update and refresh callbacks both reload the media screen.
    override fun onMediaUpdated() {
        (target as MediaActivity).refreshMedia()
    }

    override fun onMediaRefresh() {
        (target as MediaActivity).refreshMedia()
    }

    override fun onConnectionClosed() {
        val task = ListenerTask(this, 0)
        runOnSession(task)
    }

    // Reconnecting is allowed while a translation runs or its results are still draining. For
    // example, translating false and draining true gives true. The other values read here only go
    // into the log.
    override fun isAvailable(): Boolean {
        val active = (target as PhoneTranslationManager).translating
        val draining = (target as PhoneTranslationManager).resultState.active

        val allowed = active || draining

        // When no recognizer exists, the log reports recording as false.
        val capture = (target as PhoneTranslationManager).recognizer
        Logger.log(
            "PhoneTranslationManager",
            StringBuilder()
                .append("PHONE reconnect guard: allowed=")
                .append(allowed)
                .append(", active=")
                .append((target as PhoneTranslationManager).translating)
                .append(", recording=")
                .append(capture != null && capture.recording)
                .append(", draining=")
                .append((target as PhoneTranslationManager).resultState.active)
                .append(", drainGeneration=")
                .append((target as PhoneTranslationManager).resultState.version)
                .append(", socketGeneration=")
                .append((target as PhoneTranslationManager).generation)
                .append(", sessionId=")
                .append((target as PhoneTranslationManager).currentResult.data as String?)
                .toString()
        )
        return allowed
    }

    override fun onTranslationEnd(response: TranslationEndResponse) {
        val task = ListenerTask(this, 1)
        runOnSession(task)
    }

    // Chunk and error events carry their response into a DispatchRunnable, with kinds 19 and 20.
    override fun onTranslationChunk(response: TranslationChunkResponse) {
        val task = com.dravelio.glasses.home.media.DispatchRunnable(19, this, response)
        runOnSession(task)
    }

    override fun onTranslationError(response: TranslationErrorResponse) {
        val task = com.dravelio.glasses.home.media.DispatchRunnable(20, this, response)
        runOnSession(task)
    }

    // A translation event runs on the simultaneous presenter's worker, and only while this is
    // still the presenter's translation callback; one from an earlier start is dropped.
    private fun runOnSession(task: Runnable) {
        // Identity comparison: a new adapter registered by a later start makes events from this
        // one drop silently.
        val presenter = target as SimultaneousPresenter
        if (presenter.translationCallback === this) {
            presenter.execute(task)
        }
    }

    // Events are handled only when the flow address matches and the device is the bond manager's
    // target device.
    fun onProfileStateChanged(
        device: BluetoothDevice,
        profileId: Int,
        newState: Int
    ) {
        val manager = target as BluetoothBondManager
        val flow = manager.currentFlow
        if (BluetoothBondManager.matchesFlowAddress(manager, flow, device, TextJoiner.join(profileId, "profile_state_", newState, "_")) && isTargetDevice(device)) {
            // A disconnect of a profile still pending cleanup belongs to the preempted flow and is swallowed here.
            run cleanupCheck@{
                // Only disconnects (state 0) are checked. Profile 4 maps to bit 1 and profile 1 to
                // bit 2, while any other profile maps to 0 and skips the check. For example, a
                // mask of 3 and a profile 4 disconnect leave a mask of 2.
                if (newState == 0) {
                    val cleanupFlow = manager.preemptedCleanupFlow
                    val pairFlow = manager.currentFlow
                    val activeFlags: Int = if (profileId == 4) {
                        1
                    } else {
                        if (profileId == 1) {
                            2
                        } else {
                            0
                        }
                    }

                    if (cleanupFlow != null && activeFlags != 0 && (manager.preemptedDisconnectMask and activeFlags) != 0) {
                        // After the deadline the cleanup record is cleared and the event falls
                        // through to normal handling instead of being swallowed.
                        if (System.currentTimeMillis() > manager.preemptedDeadlineMs) {
                            manager.clearPreemptedCleanup("expired")
                        } else if (TextUtils.equals(BluetoothBondManager.normalizeAddress(device.address), manager.preemptedAddress)) {
                            // When a pairing flow exists, the event is swallowed only if that flow
                            // is type 2 and is the preempting pair flow. Otherwise it is handled
                            // as a normal event.
                            if (pairFlow != null) {
                                if (pairFlow.type != 2) {
                                    return@cleanupCheck
                                }

                                if (!TextUtils.equals(pairFlow.flowId, manager.preemptingPairFlowId)) {
                                    return@cleanupCheck
                                }
                            }

                            manager.preemptedDisconnectMask = manager.preemptedDisconnectMask and activeFlags.inv()
                            val msg = TextJoiner.join(profileId, "preempted_cleanup_profile_", newState, "_")
                            manager.coordinator.logStaleEvent(cleanupFlow, msg)
                            BluetoothBondManager.logFlow(
                                pairFlow ?: cleanupFlow,
                                StringBuilder("ignore stale cleanup profile callback event=").append(msg).append(" cleanupFlowId=")
                                    .append(cleanupFlow.flowId).append(" address=").append(device.address).toString()
                            )
                            return
                        }
                    }
                }
            }

            // LiveData is posted before the stale-flow check, so observers see profile states even
            // for flows that are no longer current.
            if (profileId == 1) {
                manager.a2dpProfileLiveData.postValue(newState)
            } else if (profileId == 4) {
                manager.headsetLiveData.postValue(newState)
            }

            val eventMsg = TextJoiner.join(profileId, "profile_state_", newState, "_")
            // A flow that is no longer current only gets a stale-event log, and nothing else
            // changes.
            if (!manager.isCurrentFlow(flow)) {
                if (flow != null) {
                    manager.coordinator.logStaleEvent(flow, eventMsg)
                }
                return
            }

            BluetoothBondManager.logFlow(
                flow,
                StringBuilder("callback=profile_state callbackAddress=").append(device.address).append(" profile=")
                    .append(
                        when (profileId) {
                            1 -> TextJoiner.wrap(profileId, "A2DP(", ")")
                            4 -> TextJoiner.wrap(profileId, "HEADSET(", ")")
                            else -> TextJoiner.wrap(profileId, "UNKNOWN(", ")")
                        })
                    .append(" state=").append(BluetoothBondManager.connectionStateName(newState)).append(" createBond=").append(manager.pairing)
                    .append(" removeBond=").append(manager.removeBondPending).toString()
            )
            // While pairing, any profile event cancels the pair timeout. An A2DP connect finishes
            // the flow. A headset connect finishes it only when no A2DP proxy exists and binding
            // one fails.
            if (manager.pairing) {
                manager.cancelPairTimeout()
                if (newState == 2) {
                    if (profileId != 1) {
                        val proxies = ProfileProxies.INSTANCE
                        if ((proxies.a2dp as BluetoothA2dp?) == null && !proxies.bindProxy(2)) {
                            manager.pairing = false
                            manager.currentDevice = null
                            manager.finishFlow(flow, "PROFILE_CONNECTED")
                        }
                    } else {
                        manager.pairing = false
                        manager.currentDevice = null
                        manager.finishFlow(flow, "PROFILE_CONNECTED")
                    }
                }

                // When the headset connects, A2DP is connected if a profile connect is pending or
                // if A2DP reads as disconnected (0). A headset disconnect gets one reconnect: the
                // attempts count goes from 0 to 1, and a second disconnect falls through.
                if (profileId == 4) {
                    if (newState == 2) {
                        if (manager.profileConnectPending) {
                            BluetoothBondManager.connectA2dp(manager, flow)
                            return
                        }

                        if (manager.getConnectionState(manager.currentDevice, 1) == 0) {
                            BluetoothBondManager.logFlow(
                                flow,
                                "pair hfp connected, repair disconnected a2dp"
                            )
                            BluetoothBondManager.connectA2dp(manager, flow)
                            return
                        }
                    } else if (newState == 0) {
                        val disconnects: Int = manager.profileConnectAttempts
                        if (disconnects < 1) {
                            manager.profileConnectAttempts = disconnects + 1
                            BluetoothBondManager.connectHeadset(manager, flow)
                            return
                        }
                    }
                }
            } else if (manager.removeBondPending) {
                if (profileId != 1) {
                    if (profileId == 4 && newState == 0) {
                        val disconnectWorker = manager.cleanupDisconnectHeadsetDelayedTask
                        if (disconnectWorker != null && !disconnectWorker.isDisposed()) {
                            disconnectWorker.dispose()
                            manager.cleanupDisconnectHeadsetDelayedTask = null
                        }

                        manager.cleanupDisconnectHeadsetDelayedTask =
                            Observable.timer(2L, TimeUnit.SECONDS)
                                .subscribe(HeadsetDisconnectStep(8, manager, flow, false))
                        return
                    }
                } else if (newState == 0) {
                    val disconnectWorker = manager.cleanupDisconnectHeadsetDelayedTask
                    if (disconnectWorker != null && !disconnectWorker.isDisposed()) {
                        disconnectWorker.dispose()
                        manager.cleanupDisconnectHeadsetDelayedTask = null
                    }

                    manager.disconnectGatt(flow)
                }
            }
        }
    }

}
