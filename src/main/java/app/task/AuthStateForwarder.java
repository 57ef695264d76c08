package app.task;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.ai.auth.AuthStateListener;

/**
 * On an auth state change, schedules the pending audio init request to run again.
 */
public final class AuthStateForwarder implements AuthStateListener {

    public final AiAudioPipeline pipeline;
    public final PendingRequest request;

    public AuthStateForwarder(AiAudioPipeline pipeline, PendingRequest request) {
        this.pipeline = pipeline;
        this.request = request;
    }

    @Override
    public void onAuthStateChanged(AuthState state, String reason, long expiredAt) {
        // state, reason and expiredAt are ignored. The resume is posted to the runner instead of
        // running inline.
        pipeline.runner.submitCleanup(new AudioInitTask(pipeline, request, 1));
    }
}
