package app.task

import android.bluetooth.BluetoothAdapter
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.media.MediaPlayer
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import ai.assistant.ExternalAudioGuard
import app.ai.history.ChatHistoryController
import app.autoscroll.ListAutoScroller
import app.avi.util.CommonHelpers
import app.debug.DebugLog
import app.device.bk.DeviceRequest
import app.dialog.DialogHost
import app.drag.DragHelper
import app.extractor.MediaExtractor
import app.gms.api.ApiConnection
import app.gms.api.ApiManager
import app.gms.api.SignInHandler
import app.gms.status.ConnectionStatus
import app.log.AppLog
import app.memory.MemoryLoadCallback
import app.memory.ui.MemoryRefresher
import app.network.NetworkListener
import app.network.NetworkMonitor
import app.network.NetworkStatus
import app.player.AudioPlayback
import app.player.listener.PlaybackProgressListener
import app.probe.DeviceProber
import app.progress.ProgressTicker
import app.query.SqlQuery
import app.refs.TrackedReference
import app.retry.RetryState
import app.room.TableInvalidationTracker
import app.scan.LeScanner
import app.scan.listener.ScanListener
import app.source.MediaPeriod
import app.support.ReferenceCleaner
import app.translation.TranslationPlayer
import app.translation.audio.TranslationAudioSender
import app.translation.events.TranslationEvents
import app.util.PermissionUtils
import app.web.SettleTracker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository
import com.dravelio.glasses.home.ai.widget.WaitingDotsTextView
import java.io.File
import java.lang.ref.ReferenceQueue

/**
 * Each branch casts target to the type its kind expects, so a mismatched target and kind fails
 * with ClassCastException.
 */
class TaskRunnable(val target: Any?, val kind: Int) : Runnable {

    /**
     * This constructor always selects kind 25.
     */
    constructor(manager: ApiManager, task: PendingApiCall) : this(task, 25)

    /**
     * Reads the ids flagged invalidated = 1 and, only if there are any, runs cleanupStatement.
     * Kind 10 calls this inside its transaction so the read and the reset commit together. An
     * empty result skips the statement.
     */
    fun collectInvalidatedTableIds(): Set<Int> {
        val tracker = target as TableInvalidationTracker
        val invalidatedTableIds = buildSet {
            (tracker.database.query(
                SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 1)
            ) as Cursor).use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 holds the table id.
                    add(cursor.getInt(0))
                }
            }
        }
        if (invalidatedTableIds.isNotEmpty()) {
            // A missing statement throws IllegalStateException here, which kind 10 catches and
            // logs like a closed database.
            checkNotNull(tracker.cleanupStatement)
            val statement = tracker.cleanupStatement
            requireNotNull(statement)
            statement.executeUpdateDelete()
        }
        return invalidatedTableIds
    }

    override fun run() {
        when (kind) {
            0 -> {
                val manager = target as AIManager
                val deferredExitLock = manager.deferredExitPending
                try {
                    if (!manager.runCleanup("deferred_exit", false)) {
                        CommonHelpers.logDebug("AI deferred exit interrupted before cleanup")
                    }
                } finally {
                    // Cleared in finally, so the flag resets even if runCleanup throws.
                    deferredExitLock.set(false)
                }
            }
            1 -> {
                val handler = target as AsrCleanupRequest
                val manager = handler.manager
                val work = handler.generation
                val generationState = manager.asrSession
                val operationLock = manager.resourceLock
                if (!manager.tryLockResources("asr_server_error_cleanup")) {
                    CommonHelpers.logDebug("ASR server cleanup skipped: AI resource lock unavailable")
                } else {
                    try {
                        // A cleanup scheduled for an earlier generation must not tear down the
                        // current session.
                        if (!manager.isCurrentGeneration(work)) {
                            CommonHelpers.logVerbose("ignore stale ASR server cleanup: generation=$work")
                        } else {
                            manager.playback.interrupted = true
                            manager.playback.cancelled = true
                            // streaming is read under the generation lock. An open stream is
                            // stopped along with its recorder; otherwise the whole session is
                            // exited.
                            val flowOpen = synchronized(generationState.lock) { generationState.streaming }
                            if (flowOpen) {
                                manager.stopAsr()
                                generationState.recorder.stop()
                            } else {
                                manager.exitSession()
                            }
                        }
                    } finally {
                        // Unlocked only on the path where tryLockResources succeeded.
                        operationLock.unlock()
                    }
                }
            }
            2 -> {
                val state = target as PendingResult
                val manager = ((state.owner as ResultOwner).dispatcher)
                manager.receiver.onResult(state.id, false)
            }
            3 -> {
                val state = target as AudioStopTimeout
                val manager = state.playback.managerRef.manager as AIManager
                if (manager.tryLockResources("audio_stop_timeout")) {
                    try {
                        // Any mismatch among stop token, tracker generation and manager generation
                        // means a newer stop or session replaced this timeout, so it is dropped.
                        if (state.token != state.playback.stopToken
                            || !state.playback.generationTracker.isActive(state.generation)
                            || !(state.playback.managerRef.manager as AIManager).isCurrentGeneration(state.generation)
                        ) {
                            CommonHelpers.logVerbose("ignore stale AudioStop timeout: generation=${state.generation}, phase=${state.phase}")
                        } else {
                            CommonHelpers.logDebug("AudioStop result timeout: generation=${state.generation}, phase=${state.phase}, timeoutMs=${state.timeoutMs}")
                            val recovery = state.playback.stopHandlerRef.manager as AIManager
                            // Read before audio output is stopped, then passed to onAudioStopped.
                            val preservePendingMusicControl = recovery.musicControl.pendingCommand != null
                            CommonHelpers.logVerbose("AudioStop received, preservePendingMusicControl=$preservePendingMusicControl")
                            recovery.stopAudioOutput()
                            recovery.onAudioStopped(preservePendingMusicControl)
                        }
                    } finally {
                        state.playback.lock.unlock()
                    }
                }
            }
            4 -> {
                val manager = target as ChatHistoryController
                val position = manager.pendingStreamingPosition
                // The pending position is consumed even when the update is dropped, so a later
                // post applies only its own position.
                manager.pendingStreamingPosition = null

                if (position == null || manager.listView == null)
                    return

                val adapter = manager.adapter ?: return

                // The list may have shrunk since the position was recorded.
                if (position !in 0 until adapter.itemCount)
                    return

                manager.lastStreamingUpdateAt = SystemClock.uptimeMillis()
                adapter.notifyItemChanged(position, "payload_streaming")

                // Auto-scroll happens only when the changed row is the last one and the list is
                // both at the bottom and following.
                if (position == adapter.itemCount - 1 && manager.scrollState.atBottom && manager.followState.following)
                    manager.scrollToBottom(140, -1, false)
            }
            5 -> {
                val openAction = target as SettleTracker
                // Cleared first so that settleTo can post this runnable again.
                openAction.settlePosted = false
                val behavior = openAction.behavior as BottomSheetBehavior<*>
                if (behavior.M?.continueSettling() == true) {
                    openAction.settleTo(openAction.targetState)
                } else if (behavior.L == 2) {
                    behavior.J(openAction.targetState)
                }
            }
            6 -> {
                val client = target as DeviceRequest
                client.callback.deliver(null)
            }
            7 -> {
                val file = target as File
                // A failed delete is only logged.
                if (!file.delete()) {
                    Log.e("LogUtils", "delete $file failed!")
                }
            }
            8 -> {
                val discovery = target as NetworkMonitor
                val state = NetworkStatus.currentType()
                // Listeners are notified only when the type changes; type 8 goes to
                // onDisconnected.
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
                if (guard.listener != null) {
                    if (!AiSessionState.isActive()) {
                        AppLog.logDebug(
                            "AiExternalAudioGuard",
                            "ai session ended, release external audio listening"
                        )
                        guard.release()
                    } else {
                        // Checks every 3000 ms while the session is active. Polling ends once the
                        // listener is null or the guard has been released.
                        guard.handler.postDelayed(this, 3000L)
                    }
                }
            }
            10 -> {
                // Observers are notified only after the read lock has been released.
                val tracker = target as TableInvalidationTracker
                val lock = tracker.database.readWriteLock.readLock()
                lock.lock()
                val invalidatedTableIds: Set<Int> = try {
                    // The operands run left to right, so the pending flag is cleared before the
                    // open-transaction check. A refresh skipped because a transaction is open is
                    // therefore not retried by this run.
                    if (tracker.ensureInitialization() && tracker.pendingRefresh.compareAndSet(true, false)
                        && !tracker.database.openHelper().writableDatabase().inTransaction()
                    ) {
                        // Non-exclusive transaction: the read of invalidated ids and their cleanup
                        // commit together.
                        val writableDb = tracker.database.openHelper().writableDatabase()
                        writableDb.beginTransactionNonExclusive()
                        val collectedIds: Set<Int>
                        try {
                            collectedIds = collectInvalidatedTableIds()
                            writableDb.setTransactionSuccessful()
                        } finally {
                            writableDb.endTransaction()
                        }
                        collectedIds
                    } else {
                        // Returning inside try still runs the finally block, so the read lock is
                        // released and no observers are notified.
                        return
                    }
                } catch (ex: IllegalStateException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    // A closed or failing database is logged and treated as no invalidated tables,
                    // so observers are not called.
                    emptySet()
                } catch (ex: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    emptySet()
                } finally {
                    lock.unlock()
                }
                if (invalidatedTableIds.isNotEmpty()) {
                    // Every observer is called with the same id set while the observerMap monitor
                    // is held.
                    synchronized(tracker.observerMap) {
                        for (entry in tracker.observerMap) {
                            entry.value.notifyInvalidated(invalidatedTableIds)
                        }
                    }
                }
            }
            11 -> {
                val worker = target as ReferenceCleaner
                while (true) {
                    try {
                        val reference = (worker.queue as ReferenceQueue<*>).remove() as TrackedReference
                        worker.cleanUp(reference)
                    } catch (ex: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            12 -> {
                val callback = target as CRPDeviceBTEnabledStateCallback
                callback.onDeviceBTEnabledState(true)
            }
            13 -> {
                val refresher = target as MemoryRefresher
                val intent = refresher.viewModel
                if (intent != null) {
                    val work = MemoryLoadCallback(intent, 1)
                    MemoryRepository.executor.execute(app.tasks.TaskRunnable(27, intent.repository, work))
                }
                // Re-posts every 10000 ms even when viewModel is null. The loop ends only when the
                // callback is removed from the handler.
                refresher.handler.postDelayed(this, 10000)
            }
            14 -> {
                val period = target as MediaPeriod
                val buffers = period.sampleBuffers
                var index = 0
                val count = buffers.size
                while (index < count) {
                    val buffer = buffers[index]
                    buffer.reset(true)
                    val session = buffer.drmSession
                    if (session != null) {
                        session.release(buffer.drmEventDispatcher)
                        // Format and session are cleared only after the release, so the buffer
                        // keeps no released session.
                        buffer.format = null
                        buffer.drmSession = null
                    }
                    index++
                }

                val holder = period.extractorHolder
                val extractor = holder.extractor
                if (extractor != null) {
                    (extractor as MediaExtractor).release()
                    holder.extractor = null
                }
                // input is cleared even when no extractor was held.
                holder.input = null
            }
            15 -> {
                val state = target as DrainCallback
                val manager = state.player as TranslationPlayer
                val callbackGeneration = state.generation

                synchronized(manager) {
                    // The check runs under the player's monitor. A drain callback from an older
                    // generation leaves draining and playing untouched.
                    if (manager.draining && manager.generation == callbackGeneration) {
                        manager.draining = false
                        manager.playing = false
                        TranslationEvents.instance.onPlaybackDrained(manager.drainListener)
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
                var noDataStartedAt = System.currentTimeMillis()
                val sender = target as TranslationAudioSender
                // Polls every 20 ms until running turns false or the thread is interrupted.
                while (sender.running && !Thread.currentThread().isInterrupted) {
                    if (sender.isConnected()) {
                        val chunk = sender.audioQueue.poll() as ByteArray?
                        if (chunk != null) {
                            sender.connection.send(chunk)
                            CommonHelpers.logVerboseTagged(
                                "BaseTranslationManager",
                                "发送音频数据:${chunk.size}"
                            )
                            noDataStartedAt = System.currentTimeMillis()
                        } else if (System.currentTimeMillis() - noDataStartedAt > 50000L) {
                            sender.sendEmptyAudio(1)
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
                        // Restores the interrupt flag before leaving the loop, so code after this
                        // runnable can still see the interrupt.
                        Thread.currentThread().interrupt()
                        break
                    }
                }
            }

            17 -> {
                val callback = target as LeScanner
                val scanState = callback.controller
                // Removes every pending callback and message on the shared handler, not only this
                // scan's.
                LeScanner.handler.removeCallbacksAndMessages(null)
                (scanState.bluetoothAdapter as BluetoothAdapter).stopLeScan(callback)
                (scanState.listener as ScanListener).onScanStopped()
            }

            18 -> {
                val view = target as WaitingDotsTextView
                if (view.animating && view.isAttachedToWindow) {
                    // Cycles 1, 2, 3, 1: for example 3 % 3 + 1 = 1. It re-posts every 500 ms until
                    // animation stops or the view detaches.
                    view.dotCount = view.dotCount % 3 + 1
                    view.invalidate()
                    view.dotHandler.postDelayed(this, 500)
                }
            }

            19 -> {
                val dialog = target as DialogHost
                dialog.dialog.cancel()
            }

            20 -> {
                val task = target as RetryState
                task.attempts = 0
                task.finished = true
                val prober = DeviceProber.getInstance()
                prober.probe()
            }
            21 -> {
                val helper = target as ListAutoScroller
                if (helper.animating) {
                    val scroller = helper.scroller
                    val gone = helper.needsReset
                    // On the first frame after a reset, deltaTime starts at startTime, so the
                    // first delta is measured from the start.
                    if (gone) {
                        helper.needsReset = false
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.stopTime = -1
                        scroller.deltaTime = scroller.startTime
                        scroller.stopValue = 0.5f
                    }
                    // Stops once the ramp-down has elapsed after stopTime, or when shouldAnimate
                    // turns false.
                    if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldAnimate()) {
                        helper.animating = false
                    } else {
                        val view = helper.target
                        // The cancel event is sent once so the view drops any touch gesture in
                        // progress before scrolling starts.
                        if (helper.needsCancel) {
                            helper.needsCancel = false
                            val uptime = SystemClock.uptimeMillis()
                            // Action 3 is ACTION_CANCEL.
                            val cancel = MotionEvent.obtain(
                                uptime,
                                uptime,
                                3,
                                0.0f,
                                0.0f,
                                0
                            )
                            view.onTouchEvent(cancel)
                            cancel.recycle()
                        }
                        // A deltaTime of 0 means the scroller was never started.
                        if (scroller.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        val clampedDt = scroller.valueAt(now)
                        val deltaT = now - scroller.deltaTime
                        scroller.deltaTime = now
                        // The factor 4t − 4t² equals 4t(1 − t), which peaks at 1 when t = 0.5. For
                        // example, t = 0.25 gives 0.75, so a 16 ms frame at velocity 2 scrolls 16
                        // × 0.75 × 2 = 24 px. toInt truncates toward zero.
                        val value = (deltaT * (4.0f * clampedDt - 4.0f * clampedDt * clampedDt) * scroller.targetVelocityY).toInt()
                        helper.listView.scrollListBy(value)
                        // Re-posted on each animation frame while the scroll is running.
                        view.postOnAnimation(this)
                    }
                }
            }
            22 -> {
                val connection = target as ApiConnection
                connection.onSignOut()
            }
            23 -> {
                val task = target as SignOutTask
                val client = (task.connection as ApiConnection).client
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }

            24 -> {
                val handler = target as SignInHandler
                handler.callback.onFailed(ConnectionStatus(4))
            }
            25 -> {
                throw NullPointerException()
            }

            26 -> {
                val layout = target as TextInputLayout
                val border = layout.c
                val button = border.g
                button.performClick()
                button.jumpDrawablesToCurrentState()
            }
            27 -> {
                val task = target as ProgressTicker
                if (task.running) {
                    val deadline = task.progress
                    val limit = task.maxProgress
                    val callback = task.handler
                    // Reaching maxProgress stops ticking. For example, maxProgress 100 takes about
                    // 60 s at one step per 600 ms.
                    if (deadline >= limit) {
                        task.running = false
                        callback.removeCallbacks(this)
                    } else if (!PermissionUtils.isGranted()) {
                        callback.postDelayed(this, 600L)
                    } else {
                        val progress = task.progress + 1
                        task.progress = progress
                        val listener = task.listener
                        if (listener != null) {
                            val nextValue = progress
                            DebugLog.logValue(nextValue, "onTaskProgress progress = ")
                            listener.host.progressView.setProgress(nextValue)
                        }
                        callback.postDelayed(this, 600L)
                    }
                }
            }
            28 -> {
                val task = target as AudioPlayback
                val player = task.mediaPlayer as MediaPlayer?
                if (player != null && player.isPlaying) {
                    val current = (task.mediaPlayer as MediaPlayer).currentPosition.toLong()
                    val duration = (task.mediaPlayer as MediaPlayer).duration.toLong()
                    val listener = task.progressListener as PlaybackProgressListener?
                    listener?.onProgress(current, duration)
                    (task.handler as Handler).postDelayed(this, 100)
                }
            }
            else -> {
                // Every kind not listed above, including values above 28, is handled as a
                // DragHelper.
                val docsSelect = target as DragHelper
                docsSelect.setDragState(0)
            }
        }
    }

}
