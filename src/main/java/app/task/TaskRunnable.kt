/*
 * Runs one of many unrelated deferred jobs, chosen by a kind code, on a target object that each
 * branch casts to the type it expects. Several branches post themselves again through a handler
 * and so form periodic loops that stop once their condition fails. The AI cleanup branches take
 * the resource lock with a try that does not wait, check the generation again to drop stale work,
 * and release the lock in a finally block. One branch is a blocking send loop that runs on the
 * thread that calls it until it is stopped or interrupted.
 */
package app.task

import android.bluetooth.BluetoothAdapter
import android.media.MediaPlayer
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import ai.assistant.ExternalAudioGuard
import app.ai.history.AiHistoryFragment
import app.avi.util.CommonHelpers
import app.format.LogFormatter
import app.device.bk.BkDeviceController
import androidx.fragment.app.DialogFragment
import app.log.AppLog
import app.network.NetworkListener
import app.network.NetworkMonitor
import app.network.NetworkStatus
import app.background.MediaBatchProcessor
import app.recording.playback.PlayRecordCallbacks
import app.inspiration.InspirationClient
import app.scan.LeScanCallback
import library.ActionCallback
import app.translation.TranslationManager
import app.translation2.AudioPipeline
import app.audio.DefaultSettings
import app.permission.PermissionUtils
import com.dravelio.glasses.ai.AIManager
import com.jieli.jl_audio_decode.opus.OpusManager
import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback
import com.dravelio.glasses.home.ai.widget.WaitingDotsTextView
import java.io.File

/**
 * The kind code and the target's type must match, because each branch casts target without a check
 * and a wrong pair throws ClassCastException; a kind code that no branch handles does nothing.
 */
class TaskRunnable(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val manager = target as AIManager
                // The deferred exit ends the session as the user's exit does: response, audio
                // input and ASR connection stop, and the glasses are told.
                CommonHelpers.logDebug("AI deferred exit")
                manager.exit()
            }
            1 -> {
                // Cleanup after an ASR server error; if the resource lock is busy, the cleanup is
                // dropped and not retried.
                val handler = target as AsrConnectionCallback
                val manager = handler.manager
                val work = handler.generation
                val operationLock = manager.resourceLock
                if (!manager.tryAcquireResourceLock("asr_server_error_cleanup")) {
                    CommonHelpers.logDebug("ASR server cleanup skipped: AI resource lock unavailable")
                } else {
                    try {
                        // A generation that is no longer current means a newer session has started
                        // since the error, so stopping anything here would hit that newer session.
                        if (!manager.isCurrentGeneration(work)) {
                            CommonHelpers.logVerbose("ignore stale ASR server cleanup: generation=$work")
                        } else {
                            // The answer being played is interrupted and cancelled.
                            manager.stopCurrentResponse()
                            // The decode stream is read under the generation lock. An open stream
                            // is stopped along with the ASR connection; otherwise the whole
                            // session is exited.
                            val flowOpen = synchronized(manager.stateLock) { (manager.audioPipeline.opusContext.owner as OpusManager).isDecodeStream }
                            if (flowOpen) {
                                manager.asrSessionManager.closeAsrConnection()
                                manager.audioPipeline.stopAudioInput()
                            } else {
                                manager.exit()
                            }
                        }
                    } finally {
                        // Unlocked only on the path where tryAcquireResourceLock succeeded.
                        operationLock.unlock()
                    }
                }
            }
            3 -> {
                // Timeout for the wait on the ASR result after AudioStop; the three checks below
                // drop a timeout whose task has been replaced, whose drain epoch has moved on, or
                // whose AI generation has ended.
                val state = target as AudioStopTimeoutTask
                val manager = state.owner.ai
                // A busy lock drops this timeout silently, with no repost.
                if (manager.tryAcquireResourceLock("audio_stop_timeout")) {
                    try {
                        if (state.generation != state.owner.generationCounter
                            || !state.owner.drainState.isCleanupEpoch(state.drainGeneration)
                            || !state.owner.ai.isCurrentGeneration(state.drainGeneration)
                        ) {
                            CommonHelpers.logVerbose("ignore stale AudioStop timeout: generation=${state.drainGeneration}, phase=${state.phase}")
                        } else {
                            CommonHelpers.logDebug("AudioStop result timeout: generation=${state.drainGeneration}, phase=${state.phase}, timeoutMs=${state.timeoutMs}")
                            val recovery = state.owner.ai
                            // A pending music control is kept: it still runs after the stop.
                            val preservePendingMusicControl = recovery.commandHandler.musicControlTask != null
                            CommonHelpers.logVerbose("AudioStop received, preservePendingMusicControl=$preservePendingMusicControl")
                            // Audio input stops and the drain, and with it the session, ends
                            // without the ASR's result.
                            recovery.audioPipeline.stopAudioInput()
                            // Completion comes after the audio input stops and before
                            // finishGeneration, and the phase name is recorded in the timeout
                            // reason.
                            state.owner.completeDrain(state.drainGeneration, "timeout: ${state.phase}")
                            AIManager.finishGeneration(recovery, state.drainGeneration)
                        }
                    } finally {
                        // Released in finally, so a throw during completion does not leave the
                        // lock held.
                        state.owner.lock.unlock()
                    }
                }
            }
            4 -> {
                val manager = target as AiHistoryFragment
                // The pending id is read and cleared first, so each posted value is handled once
                // even when a check below returns early.
                val position = manager.pendingResultId
                manager.pendingResultId = null

                if (position == null || manager.binding == null)
                    return

                val adapter = manager.adapter

                // The list may have shrunk since the id was set; with 5 items only positions 0 to
                // 4 pass.
                if (position !in 0 until adapter.itemCount)
                    return

                manager.lastClickTime = SystemClock.uptimeMillis()
                // The payload asks for a partial rebind of that row rather than a full rebind.
                adapter.notifyItemChanged(position, "payload_streaming")

                // Decorations are refreshed only when the changed row is the last one, the list is
                // at the bottom and the view model reports an update.
                if (position == adapter.itemCount - 1 && manager.selectionHelper.atBottom && manager.cosplayViewModel.updated)
                    manager.refreshDecorations(140, -1, false)
            }
            6 -> {
                // The BK audio start's confirmation query: the audio state reply reaches
                // BkDeviceStateManager.onDeviceState.
                val controller = target as BkDeviceController
                controller.commandDispatcher.queryAudioState(null)
            }
            7 -> {
                val file = target as File
                // A failed delete is only logged; nothing is thrown or retried.
                if (!file.delete()) {
                    Log.e("LogUtils", "delete $file failed!")
                }
            }
            8 -> {
                val discovery = target as NetworkMonitor
                // Listeners hear only changes of type: going from a last type of 1 to 8 calls
                // onDisconnected once, and a later run that still reads 8 calls nothing.
                val state = NetworkStatus.currentType()
                if (discovery.lastType != state) {
                    discovery.lastType = state
                    if (state == 8) {
                        (discovery.listeners as HashSet<NetworkListener>).forEach { it.onDisconnected() }
                    } else {
                        (discovery.listeners as HashSet<NetworkListener>).forEach { it.onConnected() }
                    }
                }
            }
            9 -> {
                val guard = target as ExternalAudioGuard
                // This check loop runs only while a focus request is held; during a chat it checks
                // again every 3000 ms, and once the chat has ended it stops listening and does not
                // post again.
                if (guard.focusRequest != null) {
                    if (!AiSessionController.isChatInProgress()) {
                        AppLog.logDebug(
                            "AiExternalAudioGuard",
                            "ai session ended, release external audio listening"
                        )
                        guard.stopListening()
                    } else {
                        guard.handler.postDelayed(this, 3000L)
                    }
                }
            }
            12 -> {
                val callback = target as CRPDeviceBTEnabledStateCallback
                // Reports the Bluetooth enabled state as true to the callback.
                callback.onDeviceBTEnabledState(true)
            }
            15 -> {
                val state = target as CallbackRunnable
                val manager = state.target as TranslationManager
                val callbackGeneration = state.value

                // Holding the manager's monitor and matching the generation keep a drain
                // completion from an older playback from clearing the flags of a newer one.
                synchronized(manager) {
                    if (manager.draining && manager.generation == callbackGeneration) {
                        manager.draining = false
                        manager.playing = false
                        DefaultSettings.DEFAULT_SETTINGS.removeListener(manager.preemptionListener)
                        CommonHelpers.logVerboseTagged(
                            "sdk_translation",
                            "translation playback drain complete: generation=$callbackGeneration"
                        )
                    } else {
                        CommonHelpers.logVerboseTagged(
                            "sdk_translation",
                            "ignore stale playback drain completion: callbackGeneration=$callbackGeneration, currentGeneration=${manager.generation}"
                        )
                    }
                }
            }
            16 -> {
                // This loop blocks the thread that calls it until running turns false or the
                // thread is interrupted, and each pass sleeps 20 ms; the no-data timer restarts
                // whenever a chunk is sent.
                var noDataStartedAt = System.currentTimeMillis()
                val sender = target as AudioPipeline
                while (sender.running && !Thread.currentThread().isInterrupted) {
                    // A false result sends nothing on this pass; the pass logs and waits.
                    if (sender.processFrame()) {
                        val chunk = sender.frames.poll() as ByteArray?
                        if (chunk != null) {
                            sender.frameSink.sendAudio(chunk)
                            CommonHelpers.logVerboseTagged(
                                "BaseTranslationManager",
                                "发送音频数据:${chunk.size}"
                            )
                            noDataStartedAt = System.currentTimeMillis()
                        } else if (System.currentTimeMillis() - noDataStartedAt > 50000L) {
                            sender.prefill(1)
                            CommonHelpers.logVerboseTagged(
                                "BaseTranslationManager",
                                "发送空音频数据防止超时"
                            )
                        } else {
                            CommonHelpers.logVerboseTagged("BaseTranslationManager", "音频数据队列为空")
                        }
                    } else {
                        CommonHelpers.logDebugTagged("BaseTranslationManager", "翻译未连接，无法发送音频数据")
                    }

                    try {
                        Thread.sleep(20L)
                    } catch (ex: InterruptedException) {
                        // The interrupt flag is set again so the caller can still see it, and the
                        // loop ends.
                        Thread.currentThread().interrupt()
                        break
                    }
                }
            }

            17 -> {
                val callback = target as LeScanCallback
                val scanState = callback.scanner
                // A null token removes every pending callback and message on this shared handler,
                // not only the ones this scan posted.
                LeScanCallback.handler.removeCallbacksAndMessages(null)
                (scanState.bluetoothAdapter as BluetoothAdapter).stopLeScan(callback)
                (scanState.callback as ActionCallback).onScanStopped()
            }

            18 -> {
                val view = target as WaitingDotsTextView
                // The dots stop once the animation flag is cleared or the view leaves the window;
                // the count runs 1, 2, 3, 1, since 3 % 3 + 1 is 1.
                if (view.animating && view.isAttachedToWindow) {
                    view.dotCount = view.dotCount % 3 + 1
                    view.invalidate()
                    view.handler.postDelayed(this, 500)
                }
            }

            19 -> {
                val dialog = target as DialogFragment
                // requireDialog throws IllegalStateException if the fragment has no dialog.
                dialog.requireDialog().cancel()
            }



            27 -> {
                // The inspiration task's progress ticker: running is the client's polling flag,
                // progress its poll count, the limit its retry count; the screen's progress is
                // the view model's.
                val task = target as InspirationClient
                if (task.polling) {
                    val deadline = task.pollCount
                    val limit = task.retryCount
                    val callback = task.handler
                    // With a retry count of 3 the ticks publish progress 1, 2 and 3, and the next
                    // tick turns polling off and removes this callback.
                    if (deadline >= limit) {
                        task.polling = false
                        callback.removeCallbacks(this)
                    } else if (!PermissionUtils.isGranted()) {
                        // While the permission is missing the ticker keeps posting itself without
                        // counting a poll.
                        callback.postDelayed(this, 600L)
                    } else {
                        // The count is increased before it is published, so the listener never
                        // sees 0.
                        val progress = task.pollCount + 1
                        task.pollCount = progress
                        val listener = task.listener
                        if (listener != null) {
                            val nextValue = progress
                            LogFormatter.logValue(nextValue, "onTaskProgress progress = ")
                            listener.viewModel.progress.setValue(nextValue)
                        }
                        callback.postDelayed(this, 600L)
                    }
                }
            }
            28 -> {
                val task = target as MediaBatchProcessor
                // A progress poller that fires every 100 ms while the player is playing; a null or
                // stopped player ends it, because no new post is made.
                val player = task.owner as MediaPlayer?
                if (player != null && player.isPlaying) {
                    val current = (task.owner as MediaPlayer).currentPosition.toLong()
                    val duration = (task.owner as MediaPlayer).duration.toLong()
                    val listener = task.buffer as PlayRecordCallbacks?
                    listener?.onPlaybackProgress(current, duration)
                    (task.pending as Handler).postDelayed(this, 100)
                }
            }
        }
    }

}
