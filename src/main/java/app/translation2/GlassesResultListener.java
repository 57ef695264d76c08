/*
 * Sends each report of a translation connection on to the client holder, passing chunks through
 * the manager's drainState first. A chunk's drain check and sentence update run under the
 * manager's monitor, the forwarding runs outside it, and the monitor is taken again only to finish
 * a drain.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.task.TaggedHolder;
import app.translation.TranslationCallback;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;

/**
 * The glasses translation's socket listener (GlassesTranslationManager.connect): every report goes
 * on to the dialogue client. While a stop drains the last results, only the drained sentence passes
 * (ResultDrainState.acceptResult) and its finished translation ends the drain as the drain timeout
 * would; otherwise each chunk updates the sentence tracking a later drain starts from.
 */
public final class GlassesResultListener implements TranslationCallback {
    public final GlassesTranslationManager manager;
    public final TaggedHolder client;

    public GlassesResultListener(GlassesTranslationManager manager, TaggedHolder client) {
        this.manager = manager;
        this.client = client;
    }

    @Override
    public void onTranslationStart(TranslationStartResponse response) {
        client.onTranslationStart(response);
    }

    @Override
    public void onTranslationChunk(TranslationChunkResponse response) {
        GlassesTranslationManager manager = this.manager;
        int drainResult;
        // The drain state is read and changed as one step, so other code holding the manager's
        // monitor never sees it halfway.
        synchronized (manager) {
            ResultDrainState drain = manager.drainState;
            if (!drain.active) {
                drain.recordSentence(response);
                // 0 forwards the chunk as usual. Of acceptResult's values, 1 drops the chunk, 3
                // forwards it and then ends the drain, and any other value only forwards it.
                drainResult = 0;
            } else {
                drainResult = drain.acceptResult(response);
            }
        }
        if (drainResult == 1) {
            return;
        }
        // This runs outside the lock, so the client's handler never runs while the manager's
        // monitor is held.
        client.onTranslationChunk(response);
        if (drainResult == 3) {
            synchronized (manager) {
                // To end the drain, its timeout is cancelled, buffered frames are cleared and the
                // manager stops. disconnectIfInactive is called only when translationState is not
                // draining.
                manager.cancelDrainTimeout();
                manager.frames.clear();
                manager.stop();
                CommonHelpers.logVerboseTagged("GlassesTranslationManager", "GLASSES result drain finished: generation="
                        + manager.drainState.generation + ", closeConnection=" + (!manager.translationState.draining));
                if (!manager.translationState.draining) {
                    manager.disconnectIfInactive("GLASSES result drain finished");
                }
            }
        }
    }

    @Override
    public void onTranslationEnd(TranslationEndResponse response) {
        client.onTranslationEnd(response);
    }

    @Override
    public void onTranslationError(TranslationErrorResponse response) {
        client.onTranslationError(response);
    }

    @Override
    public void onConnectionClosed() {
        client.onConnectionClosed();
    }
}
