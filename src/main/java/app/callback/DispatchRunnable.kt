package app.callback

import android.graphics.Typeface
import android.location.Location
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.Handler
import android.os.StrictMode
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import app.databinding.SettingsEditBinding
import com.jieli.jl_audio_decode.opus.OpusManager
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.ai.auth.ServerErrorListener
import com.dravelio.glasses.ai.translation.TranslationEndResponse
import com.dravelio.glasses.ai.translation.TranslationStartResponse
import java.util.Arrays
import java.util.concurrent.Callable
import app.dispatch.LazySetProvider
import app.dispatch.DeferredProvider
import app.inject.ProviderResult
import app.task.ActionRunnable
import app.task.AiAudioPipeline
import app.task.PacketTracker
import app.task.VisionAudioProtection
import app.playback.AudioRouteListenerHolder
import app.playback.AudioRouteState
import app.playback.AudioRouteDescriptorFactory
import app.playback.AudioRouteHost
import app.bridge2.BridgeAdapter
import app.binding.BindingSession
import app.binding.BindingState
import app.command.DeviceManager
import app.device.DeviceEventHub
import app.listeners.MemoryDetailFragment
import app.db.SerialExecutor
import app.db.dao.BondFlowManager
import app.translation.TranslationCallback
import app.assistant.CityNameResolver
import app.background.TokenStore
import app.imaging2.StampedId
import app.imaging2.SourceEventHandler
import app.event.Event
import app.keepalive.ResultHolder
import app.keepalive.ThreadPolicyRunnable
import app.analytics.AnalyticsListener
import app.analytics.ListenerEvent
import app.font.TypefaceConsumer
import app.render.ReleaseState
import app.render.ReleaseTarget
import app.render.ReleaseLock
import app.render.MediaPeriodQueue
import gyroconfig.ConfigSyncHelper
import app.log.Logs
import androidx.media3.common.util.Assertions as Checks
import auth.AuthRequest
import auth.ServerErrorDispatcher
import lut.AuthExecutor
import vision.capture.VisionHolder
import app.log.AppLog
import io.reactivex.rxjava3.functions.Consumer
import app.common.PlatformInfo

/**
 * A single Runnable that switches on tag, and target and payload are cast to whatever that tag
 * expects. Pairing a tag with objects of other types throws ClassCastException.
 */
class DispatchRunnable(
    @JvmField val tag: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {
    
    private fun refreshCityName() {
        val resolver = target as CityNameResolver
        val location = payload as Location
        val startMs = System.currentTimeMillis()
        try {
            val city = resolver.resolveCityName(location)
            // An empty or null result leaves the previously cached city, location and time
            // untouched.
            if (!TextUtils.isEmpty(city)) {
                resolver.cityName = city
                // A copy is stored, so later changes to the caller's Location do not alter the
                // cache.
                resolver.cityLocation = Location(location)
                resolver.cityTimeMillis = System.currentTimeMillis()
                Logs.info("refreshCityNameAsync success cost: " + (System.currentTimeMillis() - startMs) + "ms")
            } else {
                Logs.info("refreshCityNameAsync empty cost: " + (System.currentTimeMillis() - startMs) + "ms")
            }
        } finally {
            // This runs even if resolving throws, so refreshing is always cleared. Any queued
            // location is taken once, with pendingMode reset to 1.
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
    
    private fun flushPendingUpdate() {
        val task = target as AuthExecutor
        val counters = payload as AudioCounters
        synchronized(counters) {
        }
        val scanner = task.listener as MediaScanner
        val deviceInfo = PlatformInfo.deviceInfo
        val value = scanner.player.analytics
        val archivedEvent = value.eventTimeFor(value.periodTracker.readingPeriod as StampedId)
        value.sendEvent(archivedEvent, 1013, ListenerEvent(1))
    }
    
    private fun releaseAndRun() {
        val monitor = target as ReleaseState
        (monitor.output as ReleaseTarget).release()
        val releaseLock = monitor.lock as ReleaseLock
        val action = payload as DispatchRunnable
        // The output is released outside the lock. The release mark and the follow-up action then
        // run together under the guard.
        synchronized(releaseLock.guard) {
            releaseLock.markReleased()
            action.run()
        }
    }
    
    override fun run() {
        // Tags 0 to 28 have their own branches, and every other tag falls through to the
        // translation-end branch.
        when (tag) {
            0 -> {
                val player = target as ExoPlayerImpl
                val update = payload as PlaybackUpdate
                // Each update settles its own operation acks. Only the update that brings the
                // count to zero is applied, while earlier ones only record a pending
                // discontinuity.
                player.pendingOperationAcks -= update.operationAcks
                val remainingAcks = player.pendingOperationAcks
                if (update.hasDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (remainingAcks == 0) {
                    val newInfo = update.playbackInfo as PlaybackState
                    val newTimeline = newInfo.timeline
                    val wasEmpty = player.playbackInfo.timeline.isEmpty()
                    var windowIndex = -1
                    // When the timeline goes from non-empty to empty, the masked window index and
                    // position are reset.
                    if (!wasEmpty && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val timelines = Arrays.asList(*(newTimeline as PlaylistTimeline).childTimelines)
                        // Child timelines are matched to source holders by index, so the counts
                        // must be equal or checkState throws.
                        Checks.checkState(timelines.size == player.sourceHolders.size)
                        for (i in timelines.indices) {
                            (player.sourceHolders.get(i) as SourceHolder).timeline = timelines[i]
                        }
                    }
                    // unset time
                    var positionUs = -9223372036854775807L
                    var hasDiscontinuity = true
                    if (player.pendingDiscontinuity) {
                        val bothEmpty = newInfo.timeline.isEmpty() && player.playbackInfo.timeline.isEmpty()
                        val samePeriod = newInfo.periodId == player.playbackInfo.periodId
                        val samePosition = newInfo.discontinuityStartUs == player.playbackInfo.reportedStartUs
                        // No discontinuity is reported if both timelines are empty, or if the
                        // period and start position are both unchanged.
                        if (bothEmpty || samePeriod && samePosition) {
                            hasDiscontinuity = false
                        }
                        if (hasDiscontinuity) {
                            windowIndex = player.currentWindowIndex()
                            // Ad periods and empty timelines use the raw start. Otherwise the
                            // start is shifted into window time.
                            if (!newTimeline.isEmpty() && !newInfo.periodId.isAd()) {
                                val periodId = newInfo.periodId
                                val startUs = newInfo.discontinuityStartUs
                                val periodUid = periodId.uid
                                val period = player.period
                                newTimeline.getPeriodByUid(periodUid, period)
                                // For example, a start of 2,000,000 us in a period that sits
                                // 500,000 us into its window gives 2,500,000 us.
                                positionUs = startUs + period.positionInWindowUs
                            } else {
                                positionUs = newInfo.discontinuityStartUs
                            }
                        }
                    } else {
                        windowIndex = -1
                        positionUs = -9223372036854775807L
                        hasDiscontinuity = false
                    }
                    // This is cleared on every applied update, so the next batch starts without a
                    // stale discontinuity.
                    player.pendingDiscontinuity = false
                    player.updatePlaybackInfo(
                        newInfo, 1, hasDiscontinuity, player.pendingDiscontinuityReason,
                        positionUs, windowIndex, false
                    )
                }
            }
            1 -> {
                val message = payload as PlayerMessage
                try {
                    synchronized(message) {
                    }
                    try {
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        // The message is marked processed even if its handler throws.
                        message.markAsProcessed(true)
                    }
                } catch (e: PlaybackFailure) {
                    AppLog.logErrorWithThrowable(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    // The failure is rethrown unchecked so it surfaces on the delivering thread
                    // after being logged.
                    throw RuntimeException(e)
                }
            }
            2 -> {
                val provider = target as DeferredProvider
                val result = payload as ProviderResult
                // A second provide() throws before any state is changed.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is swapped out and the delegate set under the lock, but the callback
                // runs outside it.
                val callback = synchronized(provider) {
                    val pending = provider.handler
                    provider.handler = null
                    provider.delegate = result
                    pending
                }
                callback!!.handle(result)
            }
            3 -> {
                val provider = target as LazySetProvider
                val result = payload as ProviderResult
                synchronized(provider) {
                    // While values is null, the provider itself is kept for later. Otherwise it is
                    // resolved now, with the lock held.
                    if (provider.values == null) {
                        provider.providers.add(result)
                    } else {
                        provider.values!!.add(result.get())
                    }
                }
            }
            4 -> {
                val pipeline = target as AiAudioPipeline
                val action = ActionRunnable(0, pipeline, payload as VisionAudioProtection, true)
                pipeline.worker.submit(action)
            }
            5 -> {
                val pipeline = target as AiAudioPipeline
                val tracker = payload as PacketTracker
                // If acquisition fails, the tick retries in 20 ms. Once it succeeds, the finally
                // below unlocks pipeline.lock on every exit path.
                if (!(pipeline.aiBridge.target as AIManager).tryAcquireResourceLock("photo_audio_tick")) {
                    pipeline.handler.postDelayed(tracker.tickRunnable, 20L)
                } else {
                    try {
                        // A tracker that is no longer active does nothing and is not rescheduled,
                        // so its tick chain stops here.
                        if (pipeline.activeTracker === tracker) {
                            val now = SystemClock.elapsedRealtime()
                            // maxTickGap keeps the longest interval seen between two ticks.
                            tracker.maxTickGap = Math.max(tracker.maxTickGap, now - tracker.lastTickTime)
                            tracker.lastTickTime = now
                            // Protection ends 30,000 ms after the tracker started, whatever else
                            // is happening.
                            if (now - tracker.startTime >= 30000L) {
                                pipeline.endVisionProtection("30s limit")
                            } else if ((pipeline.aiBridge.target as AIManager).isSessionActive(tracker.requestId)
                                && DeviceManager.getInstance().getSession() === tracker.session
                                && VisionHolder.instance.isCapturing(tracker.captureId)
                                && !pipeline.inputSuspended && !pipeline.outputSuspended
                                && (pipeline.decoderBridge.target as OpusManager).isDecodeStream
                                && !pipeline.interrupts.isInterrupted(tracker.requestId)
                            ) {
                                // A silent frame is sent only when ASR is ready, no packets are
                                // queued, and both audio and frames have been idle for at least
                                // 100 ms. Otherwise the tick simply reschedules.
                                if (pipeline.asrGate.isReady()
                                    && pipeline.pendingPackets.isEmpty()
                                    && now - tracker.lastAudioTime >= 100L
                                    && now - tracker.lastFrameTime >= 100L) {
                                    val asrClient = (pipeline.asrGate.target as AIManager).asrSession.client
                                    val ok = synchronized(asrClient) {
                                        asrClient.sendAudio(
                                            AiAudioPipeline.SILENT_FRAME,
                                            false
                                        )
                                    }
                                    // A failed send marks the ASR session as not streaming and
                                    // ends protection with no reschedule.
                                    if (!ok) {
                                        (pipeline.asrGate.target as AIManager).asrSession.streaming = false
                                        pipeline.endVisionProtection("ASR send failed")
                                    } else {
                                        // Each silent frame counts 640 bytes. At one frame per 20
                                        // ms that is 32,000 bytes per second.
                                        tracker.sentBytes += 640L
                                        pipeline.handler.postDelayed(tracker.tickRunnable, 20L)
                                    }
                                } else {
                                    pipeline.handler.postDelayed(tracker.tickRunnable, 20L)
                                }
                            } else {
                                pipeline.endVisionProtection("session or input ended")
                            }
                        }
                    } finally {
                        pipeline.lock.unlock()
                    }
                }
            }
            6 -> {
                (target as AnalyticsListener).playbackSession.reportTrackChangeEvent(
                    payload as TrackChangeEvent
                )
            }
            7 -> {
                (target as AnalyticsListener).playbackSession.reportNetworkEvent(
                    payload as NetworkEvent
                )
            }
            8 -> {
                (target as AnalyticsListener).playbackSession.reportPlaybackErrorEvent(
                    payload as PlaybackErrorEvent
                )
            }
            9 -> {
                (target as AnalyticsListener).playbackSession.reportPlaybackMetrics(
                    payload as PlaybackMetrics
                )
            }
            10 -> {
                (target as AnalyticsListener).playbackSession.reportPlaybackStateEvent(
                    payload as PlaybackStateEvent
                )
            }
            11 -> {
                val policyRunnable = target as ThreadPolicyRunnable
                // The priority and StrictMode policy apply to the current thread before the
                // payload runs. A null policy leaves the thread's existing policy in place.
                android.os.Process.setThreadPriority(policyRunnable.priority)
                val policy = policyRunnable.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            12 -> {
                val callable = target as Callable<*>
                val holder = (payload as BridgeAdapter).target as ResultHolder
                try {
                    // Exceptions from call() are stored in the holder instead of propagating.
                    // Errors are not caught.
                    holder.setResult(callable.call())
                } catch (exc: Exception) {
                    holder.setException(exc)
                }
            }
            13 -> {
                flushPendingUpdate()
            }
            14 -> {
                val task = target as AuthExecutor
                val deviceInfo = PlatformInfo.deviceInfo
                AuthExecutor.dispatchEvent((task.listener as MediaScanner)
                    .player.listeners, payload as EventTask)
            }
            15 -> {
                val manager = target as BondFlowManager
                // A null routed device posts nothing. Otherwise the work is re-dispatched as tag
                // 16 on the manager's handler.
                val routedDevice = (payload as AudioRouting).routedDevice
                if (routedDevice != null) {
                    (manager.handler as Handler).post(DispatchRunnable(16, manager, routedDevice))
                }
            }
            16 -> {
                val manager = target as BondFlowManager
                if (manager.routeListener as AudioRouteListenerHolder? != null) {
                    val routeTracker = ((manager.host as AudioRouteHost).owner as AudioRouteState).routeTracker
                    if (routeTracker != null) {
                        val device = payload as AudioDeviceInfo
                        // Capabilities are recomputed only when the routed device actually
                        // changes.
                        if (device != routeTracker.routedDevice) {
                            routeTracker.routedDevice = device
                            routeTracker.onCapabilitiesChanged(
                                AudioRouteDescriptorFactory.create(
                                    routeTracker.context, routeTracker.audioAttributes, device
                                )
                            )
                        }
                    }
                }
            }
            17 -> {
                (target as TypefaceConsumer).onTypefaceLoaded(payload as Typeface)
            }
            18 -> {
                releaseAndRun()
            }
            19 -> {
                val periodQueue = target as MediaPeriodQueue
                periodQueue.pendingCount.set(
                    periodQueue.compute(
                        payload as ConfigSyncHelper, periodQueue.format, 0
                    )
                )
            }
            20 -> {
                val dispatcher = target as AuthRequest
                if (dispatcher.active.get()) {
                    // Delivery happens only while the dispatcher is active. Each listener must
                    // still be in ServerErrorDispatcher.listeners at delivery time.
                    for (listener in payload as Array<ServerErrorListener>) {
                        if (ServerErrorDispatcher.listeners.contains(listener)) {
                            listener.onServerError("DEFAULT_004")
                        }
                    }
                }
            }
            21 -> {
                (target as TokenStore).save(payload as String, false)
            }
            22 -> {
                (target as Consumer).accept(payload)
            }
            23 -> {
                (target as SourceEventHandler).handleEvent(payload as Event)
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
                    // A null InputMethodManager skips showing the keyboard.
                    manager.showSoftInput(binding.input, 1)
                }
            }
            26 -> {
                val runnable = target as Runnable
                val executor = payload as SerialExecutor
                try {
                    runnable.run()
                } finally {
                    // scheduleNext runs in finally, so the serial queue advances even if the task
                    // throws.
                    executor.scheduleNext()
                }
            }
            27 -> {
                val session = target as BindingSession
                val address = payload as String?
                if (address != null && address.equals(session.deviceAddress, ignoreCase = true)) {
                    session.stopTimers()
                    session.clearQueue()
                    session.connecting = false
                    DeviceEventHub.instance.setCallback(null)
                    session.handshakeStarted = false
                    session.handshakeDone = false
                    session.authStarted = false
                    session.authDone = false
                    session.syncDone = false
                    session.retryCount = 0
                    session.pendingCommand = null
                    BindingState.instance.active = false
                    val state = session.state
                    // States 11 and 12 are left as they are, and every other state is moved to 1.
                    if (state != 11 && state != 12) {
                        session.changeState(1)
                    }
                }
            }
            28 -> {
                (target as TranslationCallback).onTranslationStart(payload as TranslationStartResponse)
            }
            else -> (target as TranslationCallback).onTranslationEnd(payload as TranslationEndResponse)
        }
    }
}
