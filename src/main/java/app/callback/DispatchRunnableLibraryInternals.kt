/*
 * Carries out one of several deferred actions picked by tag, with target and payload cast to the
 * types that case expects. The actions are: applying a player's playback-info update once its
 * pending acknowledgements reach zero, delivering a player message, filling a deferred or lazy-set
 * provider, and passing media-metrics events to a playback session. Others run work under a set
 * thread priority and policy, capture a callable's outcome, or hand on a typeface, token or event.
 * Audio routing takes two steps: tag 15 reads the routed device and posts a tag 16 runnable to the
 * manager's handler, which applies it there. A tag with no case does nothing.
 */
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
 * Library runnables that R8 merged into [DispatchRunnable]: media3's ExoPlayerImpl playback-info
 * update, external-thread message delivery, MediaMetricsListener reports, analytics event dispatch and
 * AudioCapabilitiesReceiver routing, Firebase components' deferred and lazy-set providers, a
 * thread-policy runnable, a callable result holder, appcompat's typeface callback, a release guard, a
 * period-queue format step and a source event hand-off. Those libraries serve them; nothing in the
 * app creates these kinds, so this file stays out of the build (build/excluded.txt).
 */
class DispatchRunnableLibraryInternals(val tag: Int, val target: Any?, val payload: Any?) {

    /**
     * Tag 13: sends analytics event 1013 with a ListenerEvent(1). The event time is taken for the
     * period that the player's period tracker is currently reading.
     */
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

    /**
     * Tag 18: the output is released before the guard is taken. Marking the lock released and
     * running the payload then happen inside one synchronized block on the guard, so other code
     * locking that guard sees both or neither.
     */
    private fun releaseAndRun() {
        val monitor = target as ReleaseState
        (monitor.output as ReleaseTarget).release()
        val releaseLock = monitor.lock as ReleaseLock
        val action = payload as DispatchRunnable
        synchronized(releaseLock.guard) {
            releaseLock.markReleased()
            action.run()
        }
    }

    fun run() {
        when (tag) {
            0 -> {
                val player = target as ExoPlayerImpl
                val update = payload as PlaybackUpdate
                // Each update acknowledges some pending operations, and only a count of zero
                // applies the new info. With 3 pending and an update acknowledging 2, nothing is
                // applied until a later update brings the count to 0.
                player.pendingOperationAcks -= update.operationAcks
                val remainingAcks = player.pendingOperationAcks
                // The discontinuity is recorded even when this update is not applied, so a later
                // update that reaches zero acks still reports it with this reason.
                if (update.hasDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (remainingAcks == 0) {
                    val newInfo = update.playbackInfo as PlaybackState
                    val newTimeline = newInfo.timeline
                    val wasEmpty = player.playbackInfo.timeline.isEmpty()
                    var windowIndex = -1
                    // Moving from a non-empty timeline to an empty one clears the masked window
                    // index and position.
                    if (!wasEmpty && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        // The new playlist timeline must have exactly one child per source holder,
                        // or the state check fails; each holder then takes its child at the same
                        // index.
                        val timelines = Arrays.asList(*(newTimeline as PlaylistTimeline).childTimelines)
                        Checks.checkState(timelines.size == player.sourceHolders.size)
                        for (i in timelines.indices) {
                            (player.sourceHolders.get(i) as SourceHolder).timeline = timelines[i]
                        }
                    }
                    // unset time
                    var positionUs = -9223372036854775807L
                    var hasDiscontinuity = true
                    if (player.pendingDiscontinuity) {
                        // A pending discontinuity is dropped when both timelines are empty, or
                        // when the period and its start position are unchanged.
                        val bothEmpty = newInfo.timeline.isEmpty() && player.playbackInfo.timeline.isEmpty()
                        val samePeriod = newInfo.periodId == player.playbackInfo.periodId
                        val samePosition = newInfo.discontinuityStartUs == player.playbackInfo.reportedStartUs
                        if (bothEmpty || samePeriod && samePosition) {
                            hasDiscontinuity = false
                        }
                        if (hasDiscontinuity) {
                            // The window index is read from the player before updatePlaybackInfo
                            // installs the new info.
                            windowIndex = player.currentWindowIndex()
                            if (!newTimeline.isEmpty() && !newInfo.periodId.isAd()) {
                                val periodId = newInfo.periodId
                                val startUs = newInfo.discontinuityStartUs
                                val periodUid = periodId.uid
                                val period = player.period
                                newTimeline.getPeriodByUid(periodUid, period)
                                // For a content period the position is expressed in window time:
                                // the discontinuity start plus the period's offset in its window.
                                // For example, 2,000,000 + 500,000 = 2,500,000 µs. For an ad, or
                                // an empty timeline, the start is used unchanged.
                                positionUs = startUs + period.positionInWindowUs
                            } else {
                                positionUs = newInfo.discontinuityStartUs
                            }
                        }
                    } else {
                        // Without a pending discontinuity, nothing is reported: no window index,
                        // an unset position, and no discontinuity flag.
                        windowIndex = -1
                        positionUs = -9223372036854775807L
                        hasDiscontinuity = false
                    }
                    // Cleared before the update, so each recorded discontinuity is reported with
                    // at most one applied update.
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
                        // The finally block marks the message processed whether its handler
                        // returns or throws.
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        message.markAsProcessed(true)
                    }
                } catch (e: PlaybackFailure) {
                    // A PlaybackFailure from the handler is logged and rethrown wrapped in a
                    // RuntimeException on this thread.
                    AppLog.logErrorWithThrowable(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    throw RuntimeException(e)
                }
            }
            2 -> {
                val provider = target as DeferredProvider
                val result = payload as ProviderResult
                // The delegate must still be the EMPTY marker, so a second provide for the same
                // provider throws.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is taken and the delegate set together under the provider's
                // lock. The handler is called only after the lock is released.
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
                    // While values is null, the provider itself is queued in providers. Once
                    // values exists, its value is fetched immediately and added instead.
                    if (provider.values == null) {
                        provider.providers.add(result)
                    } else {
                        provider.values!!.add(result.get())
                    }
                }
            }
            // Tags 6 to 10 each pass one media-metrics event of the matching type straight to the
            // listener's playback session.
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
                // The priority, and the thread policy when one is given, are set on the current
                // thread before the payload runs, so the payload executes under them. A null
                // policy leaves the thread's policy unchanged.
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
                    // Either the callable's result or any Exception it throws is stored in the
                    // holder, so a failure of the call does not escape run.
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
                // Only the routed device is read here. A null device posts nothing, and the
                // comparison and update happen later on the manager's handler as tag 16.
                val routedDevice = (payload as AudioRouting).routedDevice
                if (routedDevice != null) {
                    (manager.handler as Handler).post(DispatchRunnable(16, manager, routedDevice))
                }
            }
            16 -> {
                val manager = target as BondFlowManager
                // Nothing happens without a route listener and a route tracker. An unchanged
                // device is ignored, so capabilities are rebuilt from the tracker's context, audio
                // attributes and device only when the route really changes.
                if (manager.routeListener as AudioRouteListenerHolder? != null) {
                    val routeTracker = ((manager.host as AudioRouteHost).owner as AudioRouteState).routeTracker
                    if (routeTracker != null) {
                        val device = payload as AudioDeviceInfo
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
            // Tags 17, 21 and 23 hand the payload directly to the target's typeface callback,
            // token store or event handler.
            17 -> {
                (target as TypefaceConsumer).onTypefaceLoaded(payload as Typeface)
            }
            18 -> {
                releaseAndRun()
            }
            19 -> {
                val periodQueue = target as MediaPeriodQueue
                // The value computed from the payload config, the queue's format and a zero
                // argument replaces pendingCount outright rather than adding to it.
                periodQueue.pendingCount.set(
                    periodQueue.compute(
                        payload as ConfigSyncHelper, periodQueue.format, 0
                    )
                )
            }
            21 -> {
                (target as TokenStore).save(payload as String, false)
            }
            23 -> {
                (target as SourceEventHandler).handleEvent(payload as Event)
            }
        }
    }
}
