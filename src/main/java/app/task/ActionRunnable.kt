package app.task

import app.avi.util.CommonHelpers
import logutil.LogHelper
import app.log.AppLog
import app.command.DeviceManager
import app.simultaneous.SimultaneousPresenter
import com.jieli.jl_audio_decode.opus.OpusManager
import app.util4.cropImage
import app.util4.needsCrop
import com.dravelio.glasses.home.media.PendingMediaItem

/**
 * kind selects the branch; the secondary constructor fixes kind 3.
 */
class ActionRunnable(val kind: Int, val first: Any?, val second: Any?, val flag: Boolean) : Runnable {

    constructor(task: PendingMediaItem, flag: Boolean, failed: BooleanArray) : this(3, task, failed, flag)

    override fun run() {
        when (kind) {
            0 -> {
                val state = first as AiAudioPipeline
                val playback = second as PacketTracker
                val shouldStopSender = flag

                val resourceLock = state.ai
                // If the lock is not taken, this returns before the try, so finally never unlocks.
                if (!resourceLock.tryAcquireResourceLock("my_audio_decode_drain")) {
                    return
                }

                try {
                    // Acts only if this drain is still the active one and its input has ended.
                    if (state.decodeRequest !== playback || !playback.closed) {
                        return
                    }

                    val generationState = state.ai

                    // A drain from an old generation or a different session is cleared without
                    // stopping audio.
                    if (!generationState.isCurrentGeneration(playback.lastSeq) || playback.sink != DeviceManager.getInstance().getSession()) {
                        state.clearReadyTimeout()
                        return
                    }
                    val decoding = (state.opusContext.owner as OpusManager).isDecodeStream
                    // Audio is still buffered while the written bytes are not all counted as
                    // decoded packets.
                    val hasBufferedAudio = !playback.isFullPacketBoundary()
                    // Still decoding with nothing buffered and no stop request: this waits for the
                    // next call.
                    if (decoding && !shouldStopSender && !hasBufferedAudio) {
                        return
                    }

                    val paused = playback.paused
                    // After the early return above, recovery is forced when not decoding, or when
                    // stopping with no buffered audio and an active generation. For example,
                    // decoding = true, stop = true, buffered = false, active = true gives force.
                    val shouldForceRecovery = !(decoding && (!shouldStopSender || hasBufferedAudio || !paused))

                    // Cleared before either path, so a re-entry finds no active drain.
                    state.clearReadyTimeout()

                    if (shouldForceRecovery) {
                        if (shouldStopSender) {
                            CommonHelpers.logDebug("MY AI decode drain timeout: generation=${playback.lastSeq}")
                            state.needsReset = true
                        }
                        val recovery = state.ai
                        val preservePendingMusicControl = recovery.commandHandler.musicControlTask != null
                        CommonHelpers.logVerbose("AudioStop received, preservePendingMusicControl=$preservePendingMusicControl")
                        // The audio input stops and what is queued drains to the ASR, which then
                        // waits for its result.
                        state.startDrain(playback.lastSeq)
                    } else {
                        // The decoder is still busy: the drain stays active and its ready timeout
                        // waits for it again.
                        state.decodeRequest = playback
                        val readyTimeout = app.callback.DispatchRunnable(4, state, playback)
                        state.readyTimeoutTask = readyTimeout
                        state.handler.postDelayed(readyTimeout, 5000L)
                    }

                } finally {
                    state.lock.unlock()
                }
            }
            3 -> {
                // An imported photo to crop to portrait is cropped (logged as a BK or other
                // source) when its size needs it.
                val task = first as PendingMediaItem
                if (task.pending.isPhotoPortrait() && needsCrop(task.file)) {
                    val feature = cropImage(task.file, task.pending.isBkDevice())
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
