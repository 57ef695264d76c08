/*
 * Runs one of several unrelated jobs, chosen by an integer tag, on whatever thread executes this
 * Runnable. Each branch casts target and payload to the types it needs. Tags 4 and 5 drive an AI
 * audio pipeline, including a 20 ms tick that feeds silence to an ASR client while a vision
 * protection window is open. The other tags refresh a cached city name, forward to a Consumer,
 * show the soft keyboard, chain a serial executor, reset a binding session, fan out a server
 * error, or deliver translation events. Any tag not listed is handled as a translation end.
 */
package app.callback

import android.location.Location
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import app.databinding.SettingsEditBinding
import com.jieli.jl_audio_decode.opus.OpusManager
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.ai.auth.ServerErrorListener
import com.dravelio.glasses.ai.translation.TranslationEndResponse
import com.dravelio.glasses.ai.translation.TranslationStartResponse
import app.task.ActionRunnable
import app.task.PacketTracker
import app.task.AiAudioPipeline
import app.task.VisionAudioProtection
import app.binding.BindingSession
import app.binding.BkEventListener
import app.command.DeviceManager
import app.bluetooth.BtConnectionRegistry
import app.listeners.MemoryDetailFragment
import app.db.SerialExecutor
import app.translation.TranslationCallback
import app.assistant.CityNameResolver
import app.log.AppLog
import androidx.media3.common.util.Assertions as Checks
import auth.AuthRequest
import auth.ServerErrorDispatcher
import vision.capture.VisionHolder
import io.reactivex.rxjava3.functions.Consumer

/**
 * The tag picks the branch in run, and target and payload must be the types that branch casts to,
 * or the cast throws.
 */
class DispatchRunnable(
    @JvmField val tag: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {
    
    /**
     * Caches the name, a copy of the location and the time only when the name is non-empty, and
     * still clears the refreshing flag in finally when resolution throws.
     */
    private fun refreshCityName() {
        val resolver = target as CityNameResolver
        val location = payload as Location
        val startMs = System.currentTimeMillis()
        try {
            val city = resolver.resolveCityName(location)
            if (!TextUtils.isEmpty(city)) {
                resolver.cityName = city
                resolver.cityLocation = Location(location)
                resolver.cityTimeMillis = System.currentTimeMillis()
                AppLog.logInfoDefault("refreshCityNameAsync success cost: " + (System.currentTimeMillis() - startMs) + "ms")
            } else {
                AppLog.logInfoDefault("refreshCityNameAsync empty cost: " + (System.currentTimeMillis() - startMs) + "ms")
            }
        } finally {
            // The pending location and mode are read and reset while holding the resolver's
            // monitor, and pendingMode goes back to 1 after each read.
            synchronized(resolver) {
                resolver.refreshing.set(false)
                val location = resolver.pendingLocation
                val epoch = resolver.pendingMode
                resolver.pendingLocation = null
                resolver.pendingMode = 1
                // a location queued while this refresh ran is handled now
                if (location != null) {
                    resolver.requestRefresh(location, epoch)
                }
            }
        }
    }
    
    override fun run() {
        when (tag) {
            // Wraps the payload tracker in an ActionRunnable with code 0 and hands it to the
            // runner's cleanup queue.
            4 -> {
                val pipeline = target as AiAudioPipeline
                val action = ActionRunnable(0, pipeline, payload as PacketTracker, true)
                pipeline.runner.submitCleanup(action)
            }
            5 -> {
                val pipeline = target as AiAudioPipeline
                val tracker = payload as VisionAudioProtection
                // If the resource lock is busy, the tick retries in 20 ms without touching tracker
                // state; the lock is released only in the finally of the branch that acquired it.
                if (!(pipeline.aiContext.target as AIManager).tryAcquireResourceLock("photo_audio_tick")) {
                    pipeline.handler.postDelayed(tracker.timeoutTask, 20L)
                } else {
                    try {
                        // A tracker that is no longer the pipeline's protectionState does nothing
                        // and does not repost, so its tick chain stops here.
                        if (pipeline.protectionState === tracker) {
                            val now = SystemClock.elapsedRealtime()
                            // Keeps the largest gap between ticks; for example, ticks at 1000 and
                            // 1045 ms raise a smaller maximum to 45.
                            tracker.maxTickIntervalMs = Math.max(tracker.maxTickIntervalMs, now - tracker.lastTickMs)
                            tracker.lastTickMs = now
                            // The protection window ends 30 s after startMs, whatever else holds.
                            if (now - tracker.startMs >= 30000L) {
                                pipeline.endVisionProtection("30s limit")
                            } else if ((pipeline.aiContext.target as AIManager).isSessionActive(tracker.generation)
                                && DeviceManager.getInstance().getSession() === tracker.session
                                && VisionHolder.visionManager.isCurrentGeneration(tracker.request)
                                && !pipeline.needsReset && !pipeline.initWaitDone
                                && (pipeline.opusContext.owner as OpusManager).isDecodeStream
                                && !pipeline.decodeDisabled
                            ) {
                                // Silence is sent only when ASR is ready, no real audio is queued,
                                // and at least 100 ms have passed since the last send and the last
                                // progress; otherwise the tick just reschedules.
                                if (pipeline.asrSession.isAiReady()
                                    && pipeline.audioQueue.isEmpty()
                                    && now - tracker.lastSendMs >= 100L
                                    && now - tracker.lastProgressMs >= 100L) {
                                    val asrClient = (pipeline.asrSession.target as AIManager).asrSessionManager.sessionHolder
                                    // The send runs under the ASR client's monitor, and a false
                                    // result is treated as failure.
                                    val ok = synchronized(asrClient) {
                                        asrClient.sendAudio(
                                            AiAudioPipeline.silenceFrame,
                                            false
                                        )
                                    }
                                    // On failure the reconnecting flag is cleared and protection
                                    // ends, so no further tick is posted.
                                    if (!ok) {
                                        (pipeline.asrSession.target as AIManager).asrSessionManager.reconnecting = false
                                        pipeline.endVisionProtection("ASR send failed")
                                    } else {
                                        // Counts 640 bytes for each silence frame sent, then
                                        // continues the 20 ms chain.
                                        tracker.silenceBytes += 640L
                                        pipeline.handler.postDelayed(tracker.timeoutTask, 20L)
                                    }
                                } else {
                                    pipeline.handler.postDelayed(tracker.timeoutTask, 20L)
                                }
                            } else {
                                pipeline.endVisionProtection("session or input ended")
                            }
                        }
                    } finally {
                        // Runs only after tryAcquireResourceLock succeeded, balancing that
                        // acquisition on every path.
                        pipeline.lock.unlock()
                    }
                }
            }
            20 -> {
                val dispatcher = target as AuthRequest
                // Listeners are notified only when errorHandled is set, and each one gets
                // DEFAULT_004 only if it is still registered with the dispatcher.
                if (dispatcher.errorHandled.get()) {
                    for (listener in payload as Array<ServerErrorListener>) {
                        if (ServerErrorDispatcher.listeners.contains(listener)) {
                            listener.onServerError("DEFAULT_004")
                        }
                    }
                }
            }
            22 -> {
                (target as Consumer<Any?>).accept(payload)
            }
            24 -> {
                refreshCityName()
            }
            25 -> {
                val detailFragment = target as MemoryDetailFragment
                val binding = payload as SettingsEditBinding
                val manager = detailFragment.requireContext().getSystemService("input_method")
                        as InputMethodManager?
                if (manager != null) {
                    // 1 is SHOW_IMPLICIT, and nothing happens when the input method service is
                    // unavailable.
                    manager.showSoftInput(binding.inputField, 1)
                }
            }
            26 -> {
                val runnable = target as Runnable
                val executor = payload as SerialExecutor
                // The finally makes scheduleNext run even if the task throws, so the serial queue
                // keeps draining.
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            27 -> {
                val session = target as BindingSession
                val address = payload as String?
                if (address != null && address.equals(session.address, ignoreCase = true)) {
                    session.cancelTimeout()
                    session.clearTasks()
                    session.codeWriting = false
                    // Passing null drops the callback registered with the Bluetooth manager.
                    BtConnectionRegistry.manager.registerCallback(null)
                    session.codeSent = false
                    session.codeVerified = false
                    session.confirmRequested = false
                    session.deviceAccepted = false
                    session.confirmSent = false
                    session.retryCount = 0
                    session.bindingMode = null
                    BkEventListener.controller.active = false
                    val state = session.state
                    // State 1 is published unless the session is in state 11 or 12, which are left
                    // as they are.
                    if (state != 11 && state != 12) {
                        session.publishState(1)
                    }
                }
            }
            // Tag 28 delivers translation start, and every other unlisted tag falls to the end
            // callback below.
            28 -> {
                (target as TranslationCallback).onTranslationStart(payload as TranslationStartResponse)
            }
            else -> (target as TranslationCallback).onTranslationEnd(payload as TranslationEndResponse)
        }
    }
}
