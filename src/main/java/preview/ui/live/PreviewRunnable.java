/*
 * Deferred preview action: kind 0 starts the live preview, and any other kind finishes the
 * activity.
 */
package preview.ui.live;

import com.dravelio.glasses.preview.ui.PreviewActivity;

public final class PreviewRunnable implements Runnable {
    public final int kind;
    public final PreviewActivity activity;

    public PreviewRunnable(PreviewActivity previewActivity, int kind) {
        this.kind = kind;
        this.activity = previewActivity;
    }

    @Override
    public final void run() {
        PreviewActivity previewActivity = this.activity;
        // Any value other than 0 falls to finish.
        switch (this.kind) {
            case 0:
                int defaultState = PreviewActivity.DEFAULT_STATE;
                previewActivity.startLivePreview();
                break;
            default:
                previewActivity.finish();
                break;
        }
    }
}
