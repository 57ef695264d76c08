/*
 * Routes each incoming audio frame to one of two translation managers, chosen by the mode fixed at
 * construction, and feeds the frame's Opus payload into that manager's decoder. Both branches take
 * the same steps: drop a null frame, drop the frame when the manager's processFrame returns false,
 * log the frame index, start the decoder's stream if it is not already running, then write the
 * bytes. The pipeline passed in must be the concrete type its mode expects, or the cast throws
 * ClassCastException.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.callback.MultiCallback;
import app.firmware.ota.TranslationCallbacks;

import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.protos.AudioFrame;

import translation.TranslationManager;

public final class AudioFrameHandler {
    public final int mode;
    public final AudioPipeline pipeline;

    public AudioFrameHandler(AudioPipeline audioPipeline, int i) {
        this.mode = i;
        this.pipeline = audioPipeline;
    }

    public final void handleFrame(AudioFrame audioFrame) {
        // Any nonzero mode takes the TranslationManager branch; only mode 0 falls through to the
        // glasses branch below.
        if (this.mode != 0) {
            TranslationManager translationManager = (TranslationManager) this.pipeline;
            if (audioFrame == null) {
                translationManager.getClass();
                CommonHelpers.logError("translate audioFrame is null");
                return;
            } else if (!translationManager.processFrame()) {
                CommonHelpers.logError("translate not connected");
                return;
            } else {
                CommonHelpers.logVerbose("translate frameIndex: " + audioFrame.getFrameIndex());
                byte[] z = audioFrame.getData().toByteArray();
                OpusManager opusManager = translationManager.opusDecoder;
                // A missing decoder discards the frame silently, with no error log.
                if (opusManager == null) {
                    return;
                }
                // The stream is started lazily on the first frame that finds it stopped, so later
                // frames go into the running stream instead of restarting it.
                if (!opusManager.isDecodeStream()) {
                    CommonHelpers.logVerbose("start audio decode");
                    opusManager.startDecodeStream(new TranslationCallbacks(translationManager, 7));
                }
                opusManager.writeAudioStream(z);
                return;
            }
        }
        GlassesTranslationManager glassesTranslationManager = (GlassesTranslationManager) this.pipeline;
        if (audioFrame == null) {
            glassesTranslationManager.getClass();
            CommonHelpers.logError("translate audioFrame is null");
            return;
        }
        if (!glassesTranslationManager.processFrame()) {
            CommonHelpers.logError("translate not connected");
            return;
        }
        CommonHelpers.logVerbose("translate frameIndex: " + audioFrame.getFrameIndex());
        byte[] z2 = audioFrame.getData().toByteArray();
        OpusManager opusManager2 = glassesTranslationManager.opusDecoder;
        if (opusManager2 == null) {
            return;
        }
        if (!opusManager2.isDecodeStream()) {
            CommonHelpers.logVerbose("start audio decode");
            // Same flow as the branch above, but the glasses manager gets a MultiCallback instead
            // of TranslationCallbacks.
            opusManager2.startDecodeStream(new MultiCallback(glassesTranslationManager, 6));
        }
        opusManager2.writeAudioStream(z2);
    }
}
