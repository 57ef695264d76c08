/*
 * Shuts down translation when it is preempted, acting on the phone manager for a nonzero mode and
 * on the glasses manager for mode 0. The phone path does something only while translating: it
 * stops TTS under the manager's lock, then tells the client it stopped. The glasses path holds the
 * manager's lock for its whole teardown: it resets translation state, stops the decoder stream and
 * the manager, clears queued frames, cancels the drain and notifies the client.
 */
package app.translation2;

import app.audio.TranslationListener;
import app.avi.util.CommonHelpers;
import app.task.TaggedHolder;

import com.jieli.jl_audio_decode.opus.OpusManager;

/** Stops glasses or phone translation when it is preempted. */
public final class PreemptionListener implements TranslationListener {
    public final int mode;
    public final AudioPipeline target;

    public PreemptionListener(AudioPipeline audioPipeline, int i) {
        this.mode = i;
        this.target = audioPipeline;
    }

    @Override
    public final void onPreempted() {
        if (this.mode != 0) {
            // If the phone manager is not translating, preemption is ignored entirely.
            if (((PhoneTranslationManager) this.target).translating) {
                PhoneTranslationManager phoneTranslationManager = (PhoneTranslationManager) this.target;
                synchronized (phoneTranslationManager) {
                    phoneTranslationManager.stopTts(null, 1, true, "PHONE translation stopped");
                }
                TaggedHolder stabilizeConfig = ((PhoneTranslationManager) this.target).client;
                // The client may be null, in which case no stop notification is sent.
                if (stabilizeConfig != null) {
                    stabilizeConfig.onStopped();
                    return;
                }
                return;
            }
            return;
        }
        GlassesTranslationManager glassesTranslationManager = (GlassesTranslationManager) this.target;
        // The teardown runs inside the manager's monitor, so other code that synchronizes on the
        // same manager never sees it half done.
        synchronized (glassesTranslationManager) {
            int i = glassesTranslationManager.pendingStop;
            // A nonzero pendingStop means a stop was already requested. For example, pendingStop 2
            // sets stopResult to 2 and sends only onStopped, while pendingStop 0 leaves stopResult
            // unchanged and sends onStopped then onInterrupted.
            boolean z = i != 0;
            if (z) {
                glassesTranslationManager.stopResult = i;
            }
            glassesTranslationManager.generation++;
            glassesTranslationManager.translationState.reset();
            glassesTranslationManager.translating = false;
            glassesTranslationManager.release();
            CommonHelpers.logVerbose("stop audio decode");
            OpusManager opusManager = glassesTranslationManager.opusDecoder;
            // The decode stream is stopped only if one is running.
            if (opusManager != null && opusManager.isDecodeStream()) {
                opusManager.stopDecodeStream();
            }
            glassesTranslationManager.stop();
            glassesTranslationManager.frames.clear();
            glassesTranslationManager.cancelDrain("GLASSES AI preemption", true);
            TaggedHolder stabilizeConfig2 = glassesTranslationManager.client;
            if (stabilizeConfig2 != null) {
                stabilizeConfig2.onStopped();
                if (!z) {
                    glassesTranslationManager.client.onInterrupted();
                }
            }
        }
    }
}
