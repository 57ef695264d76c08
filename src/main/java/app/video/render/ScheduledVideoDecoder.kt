package app.video.render

import android.media.MediaCodec
import android.view.Surface
import app.callback.MultiCallback
import java.util.concurrent.TimeUnit

/**
 * Decoder that renders frames on a [Surface] via MediaCodec frame scheduling.
 *
 * When [syncEnabled] is true, release times follow a presentation-time-to-wall-clock
 * baseline while keeping a minimum gap to the previously released frame.
 *
 * When [syncEnabled] is false, frames are rendered immediately on decode.
 */
class ScheduledVideoDecoder(
    val surface: Surface,
    mimeType: String,
    width: Int,
    height: Int,
    maxInputSize: Int,
    videoFrameQueue: VideoFrameQueue,
    videoDecoderListener: MultiCallback,
    videoDecoderType: DecoderType,
    syncEnabled: Boolean
) : StreamSession(mimeType, width, height, maxInputSize, videoFrameQueue, videoDecoderListener, videoDecoderType) {

    var basePresentationTimeUs: Long? = null
    var baseSystemTimeNs: Long? = null
    /**
     * Long.MIN_VALUE means no frame has been released yet, so the backward-PTS and minimum-gap
     * checks skip it.
     */
    var lastReleaseNs: Long = Long.MIN_VALUE
    var lastPresentationTimeUs: Long = Long.MIN_VALUE

    init {
        this.syncEnabled = syncEnabled
    }

    override fun renderOutputBuffer(
        codec: MediaCodec,
        bufferIndex: Int,
        bufferInfo: MediaCodec.BufferInfo,
        doRender: Boolean
    ) {
        // The buffer is still handed back to the codec, just not drawn.
        if (!doRender || !surface.isValid) {
            codec.releaseOutputBuffer(bufferIndex, false)
            return
        }

        if (!syncEnabled) {
            codec.releaseOutputBuffer(bufferIndex, true)
            return
        }

        val presentationTimeUs = bufferInfo.presentationTimeUs
        val nowNs = System.nanoTime()
        val baseSystemTimeNa = baseSystemTimeNs
        val basePresentationTimeUa = basePresentationTimeUs

        // The first synced frame fixes the baseline: its PTS maps to the current time, and it is
        // released at once.
        if (baseSystemTimeNa == null || basePresentationTimeUa == null) {
            basePresentationTimeUs = presentationTimeUs
            baseSystemTimeNs = nowNs
            lastReleaseNs = nowNs
            lastPresentationTimeUs = presentationTimeUs
            codec.releaseOutputBuffer(bufferIndex, nowNs)
            return
        }

        // Example: base PTS 1,000,000 µs at system time 5,000,000,000 ns; PTS 1,033,333 µs maps to
        // 5,033,333,000 ns.
        var releaseTimeNs = baseSystemTimeNa + (presentationTimeUs - basePresentationTimeUa) * 1_000L

        // Re-anchor the mapping if PTS jumps backwards
        val nowNsCheck = System.nanoTime()
        // A PTS earlier than the last one would map into the past, so the mapping restarts from
        // now.
        if (lastPresentationTimeUs != Long.MIN_VALUE && presentationTimeUs < lastPresentationTimeUs) {
            basePresentationTimeUs = presentationTimeUs
            baseSystemTimeNs = nowNsCheck
            releaseTimeNs = nowNsCheck
        }

        // Keep at least MIN_FRAME_GAP_NS after the previous frame release
        if (lastReleaseNs != Long.MIN_VALUE) {
            val desired = lastReleaseNs + MIN_FRAME_GAP_NS
            releaseTimeNs = maxOf(releaseTimeNs, desired)
        }

        // Drop frames only when far behind schedule
        val releaseCheckNs = System.nanoTime()
        val lateness = releaseCheckNs - releaseTimeNs
        // Even for a dropped frame lastReleaseNs advances, so the next frame keeps the 1 ms gap
        // from this moment.
        if (lateness >= DROP_THRESHOLD_NS) {
            // Drop this frame without re-anchoring
            codec.releaseOutputBuffer(bufferIndex, false)
            lastReleaseNs = releaseCheckNs
            return
        }

        // Shift the baseline forward by the lateness
        if (lateness > 0) {
            // Example: 30 ms late moves the baseline 30 ms forward, so later frames are mapped 30
            // ms later instead of all being late.
            val shift = lateness.coerceAtMost(DROP_THRESHOLD_NS)
            baseSystemTimeNs = baseSystemTimeNs?.plus(shift)
            releaseTimeNs += shift
        }
        // Render immediately when close to schedule
        if (releaseTimeNs <= releaseCheckNs + SYNC_TOLERANCE_NS) {
            codec.releaseOutputBuffer(bufferIndex, true)
            lastReleaseNs = releaseCheckNs
            lastPresentationTimeUs = presentationTimeUs
            return
        }

        // Otherwise schedule the render at the intended time
        codec.releaseOutputBuffer(bufferIndex, releaseTimeNs)
        lastReleaseNs = releaseTimeNs
        lastPresentationTimeUs = presentationTimeUs
    }

    companion object {
        val SYNC_TOLERANCE_NS = TimeUnit.MILLISECONDS.toNanos(2)
        // Drop a frame when 80ms or more behind schedule.
        val DROP_THRESHOLD_NS = TimeUnit.MILLISECONDS.toNanos(80)
        val MIN_FRAME_GAP_NS = TimeUnit.MILLISECONDS.toNanos(1)
    }
}
