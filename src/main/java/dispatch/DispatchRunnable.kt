/*
 * Runs one of several deferred steps on a single target object, picked by an integer kind, so one
 * Runnable class can be posted to a Handler for many unrelated jobs. Several kinds are
 * self-rescheduling loops: they refresh a view from a clock or a media player and post this same
 * instance again, stopping only when their own running or playing flag is cleared. Other kinds
 * forward a retry to the P2P recovery code with an attempt count raised by one. Every kind not
 * listed falls through to polling an AiSessionReleaseGate.
 */
package dispatch

import app.task.AiSessionController
import app.task.AiSessionReleaseGate
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.widget.Toast
import app.databinding.VideoPreviewBinding
import gallalin.MemoryUtils
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity
import com.dravelio.glasses.home.setting.SettingDebugActivity
import app.avi.util.CommonHelpers
import app.firmware.ota.TranslationCallbacks
import language.LanguageUtils
import app.log.AppLog
import app.reminder.StateNames
import app.galroza.PrompterSessionState
import app.p2p.P2pConnectionInfoListener
import app.p2p.P2pRecoveryController
import app.p2p.GroupRemovalVerifier
import app.p2p.StopDiscoveryActionListener
import app.p2p.RemoveGroupActionListener
import timer.DurationTicker

/**
 * Runnable that performs one of several deferred tasks, selected by [kind], on [target].
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Each kind casts target to the type it expects, so target and kind must be created as a
     * matching pair; a target of another type throws ClassCastException.
     */
    override fun run() {
        val it = target
        when(kind) {
            1 -> {
                val now = SystemClock.elapsedRealtime()
                val ticker = it as DurationTicker
                // Adds the real time since the last tick rather than a fixed second, so late posts
                // lose no time: a last tick at 5000 ms and now at 6030 ms adds 1030.
                ticker.elapsedMillis += (now - ticker.lastTickMillis)
                ticker.lastTickMillis = now
                
                // With no listener, time still accumulates; only the displayed duration is
                // skipped.
                ticker.listener?.let { holder ->
                    val formattedTime = DurationTicker.formatElapsed(ticker.elapsedMillis)
                    holder.activity.stateViewModel!!.deviceDuration.set(formattedTime)
                }
                
                // Re-posting only while running means clearing isRunning ends the loop after this
                // final update.
                if (ticker.isRunning) {
                    ticker.handler.postDelayed(this, 1000)
                }
            }
            3 -> {
                (it as PrompterActivity).apply {
                    // Returning without re-posting ends the loop once playback stops.
                    if (!isPlaying) return
                    val svc = PrompterSessionState.INSTANCE
                    // Uses the shared session's elapsed time only when it belongs to this
                    // playback, meaning a positive id that matches the stamp; otherwise it
                    // measures from startTimeMillis, clamped at zero.
                    val elapsed = if (playbackId > 0 && svc.stampId == playbackId) svc.elapsedMs else maxOf(0L, SystemClock.elapsedRealtime() - startTimeMillis)
                    binding.timeView.text = PrompterActivity.formatTime(elapsed)
                    // Delays to the next whole second of elapsed time: at 2350 ms the next run
                    // comes 650 ms later, near 3000 ms.
                    handler.postDelayed(this@DispatchRunnable, 1000 - (elapsed % 1000))
                }
            }
            4 -> {
                (it as PrompterEditActivity).let { act ->
                    val content = act.viewModel.session.content.get() as String?
                    if (!TextUtils.isEmpty(content) && content!!.length >= 10) {
                        // Detection runs only on text of at least 10 characters; empty or shorter
                        // content leaves the current tag as it is.
                        val code = MemoryUtils.detectLanguageTag(content)
                        val last = act.viewModel.session.languageTag.get() as String?
                        if (code != last) {
                            // The tag and display name are written only when the detected tag
                            // differs, so repeated runs on unchanged text change nothing.
                            StateNames.logFourPartsAndTag("Auto-detected language changed: ", last, " -> ", code, "PrompterEditActivity")
                            val viewModel = act.viewModel
                            val name = LanguageUtils.getDisplayName(code)
                            val state = viewModel.session
                            state.languageTag.set(code)
                            state.languageName.set(name)
                        }
                    }
                }
            }
            6 -> {
                (it as VideoBuilderTemplateActivity).let { act ->
                    if (!act.isDragging) {
                        val player = act.mediaPlayer
                        if (player != null) {
                            try {
                                val pos = player.currentPosition
                                val dur = player.duration
                                // Progress is scaled to 0..1000 in Long arithmetic, so pos times
                                // 1000 cannot overflow Int: 30000 ms of 120000 ms gives 250. A
                                // zero or negative duration skips the update.
                                if (dur > 0) {
                                    (act.binding as VideoPreviewBinding).progressBar.progress = (pos * 1000L / dur).toInt()
                                    (act.binding as VideoPreviewBinding).timeView.text = VideoBuilderTemplateActivity.formatTime(pos)
                                    (act.binding as VideoPreviewBinding).durationView.text = "/" + VideoBuilderTemplateActivity.formatTime(dur)
                                }
                            } catch (ignored: IllegalStateException) {
                                // the player is not in a state that allows querying its position
                            }
                        }
                    }
                    // Re-posts every 200 ms even while dragging or with no player, so the loop
                    // keeps running through those states; only the view update is skipped.
                    act.handler.postDelayed(this, 200)
                }
            }
            // The connection info listener's success step: the connector completes its generation once.
            7 -> (it as P2pConnectionInfoListener).let { it.session.onGroupConnected(it.generation) }
            // Retries the cancel-or-remove step with the failure count raised by one and the same
            // generation.
            8 -> (it as GroupRemovalVerifier).let { P2pRecoveryController.cancelOrRemoveGroup(it.recovery, it.action, it.failureReason + 1, it.generation) }
            9 -> (it as P2pRecoveryController).teardown("teardown timeout", false, false)
            // Retries stopping discovery with the next attempt number, keeping the generation.
            10 -> (it as StopDiscoveryActionListener).let { it.recovery.stopDiscovery(it.attempt + 1, it.generation) }
            // Same retry as kind 8, but counting from this listener's attempt field.
            11 -> (it as RemoveGroupActionListener).let { P2pRecoveryController.cancelOrRemoveGroup(it.recovery, it.action, it.attempt + 1, it.generation) }
            // The simultaneous presenter's pause step: only the device's stream pauses; its translation stays open, as
            // the presenter starts it once a session (DispatchTask kind 21), so the resumed stream reaches it again.
            12 -> {}
            // The Toast's Context is the SettingDebugActivity held as the callbacks' target.
            17 -> Toast.makeText((it as TranslationCallbacks).target as SettingDebugActivity, "开始导入全志日志文件", Toast.LENGTH_SHORT).show()
            else -> {
                (it as AiSessionReleaseGate).let { gate ->
                    // A kind-4 gate: secondary holds the pending translation start, expiry its
                    // deadline, primary the handler and payload this poll.
                    if (gate.secondary as Runnable? == null) return
                    // While a chat is still in progress, this instance re-posts itself every 200
                    // ms until the gate's expiry passes.
                    val sessionActive = AiSessionController.isChatInProgress()
                    val pollTask = gate.payload as Runnable
                    val handler = gate.primary as Handler
                    if (sessionActive) {
                        // Past the deadline the pending start runs anyway, so a session that never
                        // ends cannot hold it back.
                        if (SystemClock.elapsedRealtime() >= gate.expiry) {
                            AppLog.logWarn("AiSessionReleaseGate", "ai session release timeout, fall back to translation start")
                            val translation = gate.secondary as Runnable?
                            gate.secondary = null; gate.expiry = 0L
                            // Secondary is cleared before the pending start runs, so a poll that
                            // still arrives returns early instead of running it again; removing
                            // pollTask drops a queued poll.
                            handler.removeCallbacks(pollTask)
                            translation?.run()
                        } else {
                            handler.postDelayed(this@DispatchRunnable, 200)
                        }
                    } else {
                        // The session ended before the deadline, so the pending start runs now,
                        // using the same clear-then-run steps as the timeout path.
                        AppLog.logInfo("AiSessionReleaseGate", "ai session released, run pending translation start")
                        val translation = gate.secondary as Runnable?
                        gate.secondary = null; gate.expiry = 0L
                        handler.removeCallbacks(pollTask)
                        translation?.run()
                    }
                }
            }
        }
    }
}
