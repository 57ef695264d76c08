/*
 * Handles command results by mode. Mode 0 covers a glasses translation start, and mode 1 covers a
 * glasses command whose success reconnects the manager. Any other mode covers sending an OTA URL.
 * Glasses results act only when the captured generation equals the manager's current one, and OTA
 * results check the generation held by the OtaManager.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.binding2.TranslationStateMachine;
import app.task.TaggedHolder;
import ota.OtaManager;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/** Result callback for glasses translation commands and for the OTA URL command. */
public final class CommandResultCallback implements CRPCommandCallback {
    public final int mode;
    public final Object target;
    public final int generation;

    /**
     * Arguments are (generation, mode, target).
     */
    public CommandResultCallback(int i2, int i3, Object obj) {
        this.mode = i3;
        this.target = obj;
        this.generation = i2;
    }

    @Override
    public final void onFailure(int i) {
        switch (this.mode) {
            case 0:
                // A mismatched generation means a newer start has taken over, so this failure is
                // ignored.
                if (this.generation == ((GlassesTranslationManager) this.target).generation) {
                    ((GlassesTranslationManager) this.target).translating = false;
                    ((GlassesTranslationManager) this.target).translationState.reset();
                    ((GlassesTranslationManager) this.target).release();
                    ((GlassesTranslationManager) this.target).stop();
                    ((GlassesTranslationManager) this.target).frames.clear();
                    // Teardown finishes before the client hears of it. Code 9 is reported through
                    // onStopped, and every other code through onTranslationError with the code appended.
                    TaggedHolder stabilizeConfig = ((GlassesTranslationManager) this.target).client;
                    if (stabilizeConfig != null) {
                        if (9 == i) {
                            stabilizeConfig.onStopped();
                            return;
                        } else {
                            stabilizeConfig.onTranslationError("指令写入错误: " + i);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                // Lighter failure path: it resets the playback flags and releases resources, but
                // leaves translating, the consumer thread and queued frames untouched. Reporting
                // follows the same split between code 9 and other codes.
                if (this.generation == ((GlassesTranslationManager) this.target).generation) {
                    ((GlassesTranslationManager) this.target).translationState.reset();
                    ((GlassesTranslationManager) this.target).release();
                    TaggedHolder stabilizeConfig2 = ((GlassesTranslationManager) this.target).client;
                    if (stabilizeConfig2 != null) {
                        if (9 == i) {
                            stabilizeConfig2.onStopped();
                            return;
                        } else {
                            stabilizeConfig2.onTranslationError("指令写入错误: " + i);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                int i2 = this.generation;
                OtaManager otaManager = (OtaManager) this.target;
                // A failure for an older OTA generation is only logged; a current one fails the
                // task.
                if (!OtaManager.isCurrentGeneration(otaManager, i2)) {
                    CommonHelpers.logVerbose("Ignore stale vision OTA URL failure: generation=" + i2 + ", code=" + i);
                    return;
                }
                CommonHelpers.logInfo("ota send url failed: generation=" + i2 + ", code=" + i);
                otaManager.failTask(i2);
                return;
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.mode) {
            case 0:
                // Only a start that is still marked translating and belongs to the current
                // generation is activated. translating is cleared first to mark the start as
                // settled.
                if (((GlassesTranslationManager) this.target).translating && this.generation == ((GlassesTranslationManager) this.target).generation) {
                    ((GlassesTranslationManager) this.target).translating = false;
                    ((GlassesTranslationManager) this.target).activateTranslation(this.generation, "BK device start succeeded");
                    return;
                }
                // Otherwise the success belongs to a start that was cleared or superseded, and the
                // active TranslationStateMachine, if there is one, is told to stop translation.
                TranslationStateMachine activeStateMachine = TranslationStateMachine.getActive();
                if (activeStateMachine != null) {
                    activeStateMachine.stopTranslation(null);
                    return;
                }
                return;
            case 1:
                if (this.generation == ((GlassesTranslationManager) this.target).generation) {
                    GlassesTranslationManager glassesTranslationManager = (GlassesTranslationManager) this.target;
                    // Reconnects using the manager's current client and audio frame source under
                    // the same generation.
                    glassesTranslationManager.connect(glassesTranslationManager.client, glassesTranslationManager.audioFrames, this.generation);
                    return;
                }
                return;
            default:
                OtaManager otaManager = (OtaManager) this.target;
                int i = this.generation;
                synchronized (otaManager) {
                    // Under the OtaManager's monitor, the URL is marked acknowledged only when OTA
                    // is active, the generation matches and the URL was ready. Otherwise the
                    // success is dropped without logging.
                    if (!otaManager.active || i != otaManager.generation || !otaManager.urlReady) {
                        return;
                    }
                    otaManager.urlAcknowledged = true;
                }
                CommonHelpers.logInfo("ota send url success: generation=" + this.generation);
                return;
        }
    }
}
