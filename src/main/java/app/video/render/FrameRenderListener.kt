package app.video.render

import android.media.MediaCodec
import dispatch.IndexedRunnable

/**
 * Flags the decoder once its first frame has been rendered and posts a task to the decoder's handler.
 */
class FrameRenderListener(val decoder: StreamSession) : MediaCodec.OnFrameRenderedListener {
    override fun onFrameRendered(codec: MediaCodec, presentationTimeUs: Long, nanoTime: Long) {
        // Only the first rendered frame sets the flag and posts the task; every later callback
        // does nothing.
        if (!decoder.frameRendered) {
            decoder.frameRendered = true
            decoder.handler.post(IndexedRunnable(decoder, 8))
        }
    }
}
