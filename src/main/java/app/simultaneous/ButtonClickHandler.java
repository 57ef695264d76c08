/*
 * Routes clicks from the pause/resume and close buttons to SimultaneousFragment; clicks on any
 * other view id do nothing.
 */
package app.simultaneous;

import android.view.View;

import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;

/**
 * Click handler for the fragment's buttons.
 */
public final class ButtonClickHandler implements AudioState {
    public final SimultaneousFragment fragment;

    public ButtonClickHandler(SimultaneousFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int lId = view.getId();
        SimultaneousFragment target = fragment;

        if (lId == R.id.pauseResumeBtn) {
            if (target.isStopPending) {
                target.beginStopping();
            } else {
                // Resetting callState to 0 re-enables the single busy retry that FragmentObserver
                // allows while callState is below 1, before a start is requested with false.
                target.callState = 0;
                boolean notSuspendingFuture = false;
                target.requestStart(notSuspendingFuture);
            }
        } else if (lId == R.id.closeBtn) {
            target.stopInterpretation();
        }
    }
}
