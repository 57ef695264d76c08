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
import app.format.LogFormatter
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
 * Library runnables that R8 merged into [TaskRunnable]: Room's InvalidationTracker refresh, Glide's
 * ActiveResources reference-queue cleaner, media3's ProgressiveMediaPeriod release, material's
 * BottomSheetBehavior settle and TextInputLayout end-icon click, androidx AutoScrollHelper's scroll
 * animation, customview ViewDragHelper's idle reset, and play-services-base's GoogleApiManager
 * sign-in/sign-out steps. Those libraries serve them; nothing in the app creates these kinds, so
 * this file stays out of the build (build/excluded.txt).
 */
class TaskRunnableLibraryInternals(val target: Any?, val kind: Int) : Runnable {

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
                        return
                    }
                }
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
            else -> {
                // Every kind not listed above, including values above 28, is handled as a
                // DragHelper.
                val docsSelect = target as DragHelper
                docsSelect.setDragState(0)
            }
        }
    }
}
