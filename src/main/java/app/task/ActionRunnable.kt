package app.task

import app.avi.util.CommonHelpers
import logutil.LogHelper
import app.files.FileHelper
import app.log.AppLog
import app.command.DeviceManager
import app.simultaneous.SimultaneousPresenter
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.home.media.MediaConvertTask

/**
 * kind selects the branch; the secondary constructor fixes kind 3.
 */
class ActionRunnable(val kind: Int, val first: Any?, val second: Any?, val flag: Boolean) : Runnable {

    constructor(task: MediaConvertTask, flag: Boolean, failed: BooleanArray) : this(3, task, failed, flag)

    override fun run() {
        when (kind) {
            0 -> {
                val state = first as AudioPlaybackState
                val playback = second as DecodeDrain
                val shouldStopSender = flag

                val resourceLock = state.managerRef.manager as AIManager
                // If the lock is not taken, this returns before the try, so finally never unlocks.
                if (!resourceLock.tryAcquireResourceLock("my_audio_decode_drain")) {
                    return
                }

                try {
                    // Acts only if this drain is still the active one and is pending.
                    if (state.activeDrain !== playback || !playback.pending) {
                        return
                    }

                    val generationState = state.managerRef.manager as AIManager

                    // A drain from an old generation or a different session is cleared without
                    // stopping audio.
                    if (!generationState.isCurrentGeneration(playback.generation) || playback.session != DeviceManager.getInstance().getSession()) {
                        state.clearDrain()
                        return
                    }
                    // Still decoding with nothing buffered and no stop request: this waits for the
                    // next call.
                    if (playback.decoding && !shouldStopSender && !playback.hasBufferedAudio()) {
                        return
                    }

                    val paused = state.generationTracker.isActive(playback.generation)
                    // After the early return above, recovery is forced when not decoding, or when
                    // stopping with no buffered audio and an active generation. For example,
                    // decoding = true, stop = true, buffered = false, active = true gives force.
                    val shouldForceRecovery = !(playback.decoding && (!shouldStopSender || playback.hasBufferedAudio() || !paused))

                    // Cleared before either path, so a re-entry finds no active drain.
                    state.clearDrain()

                    if (shouldForceRecovery) {
                        if (shouldStopSender) {
                            CommonHelpers.logDebug("MY AI decode drain timeout: generation=${playback.generation}")
                            state.interrupted = true
                        }
                        val recovery = state.stopHandlerRef.manager as AIManager
                        val preservePendingMusicControl = recovery.musicControl.pendingCommand != null
                        CommonHelpers.logVerbose("AudioStop received, preservePendingMusicControl=$preservePendingMusicControl")
                        recovery.stopAudioOutput()
                        recovery.onAudioStopped(preservePendingMusicControl)
                    } else {
                        state.awaitDrain(playback.generation)
                    }

                } finally {
                    state.lock.unlock()
                }
            }
            3 -> {
                val task = first as MediaConvertTask
                if (task.options.shouldConvert() && FileHelper.isConvertible(task.file)) {
                    val feature = FileHelper.convert(task.file, task.options.format())
                    if (feature != null) {
                        // A null conversion result keeps the original file; with flag set,
                        // failed[0] reports the failure to the caller.
                        task.file = feature
                    } else if (flag) {
                        (second as BooleanArray)[0] = true
                    }
                }
            }
            4 -> {
                val state = first as SimultaneousPresenter
                val errorMessageInternal = second as Throwable

                LogHelper.logError(
                    errorMessageInternal,
                    StringBuilder("save simultaneous session failed: "),
                    state.tag
                )
                // Without flag, the failure is only logged and saving stays set.
                if (flag) {
                    state.saving = false
                    state.errorCode.postValue(-1)
                    state.sourceResult.postValue(true)
                }
            }
            5 -> {
                val state = first as SimultaneousPresenter
                val sessionId = second as Long?

                AppLog.logDebug(state.tag, "save simultaneous session id=$sessionId")
                // Only a positive id ends saving; a null or 0 id is just logged.
                if (flag && sessionId != null && sessionId > 0L) {
                    state.saving = false
                    state.targetResult.postValue(sessionId)
                }
            }
        }

    }

}
