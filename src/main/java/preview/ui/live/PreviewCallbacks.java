package preview.ui.live;

import connection.ConnectionListener;

import ui.dialog.ClickHandler;

import com.dravelio.glasses.preview.ui.PreviewActivity;

import java.util.ArrayList;

/**
 * Connection and dialog callbacks for the preview screen. Closing the screen finishes the
 * activity.
 */
public final class PreviewCallbacks implements ConnectionListener, ClickHandler {
    public final PreviewActivity activity;

    public PreviewCallbacks(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }

    @Override
    public void onClick() {
        this.activity.finish();
    }

    @Override
    public void onConnectionResult(boolean success, ArrayList successList, ArrayList failureList) {
        int defaultState = PreviewActivity.DEFAULT_STATE;
        PreviewActivity previewActivity = this.activity;
        // Only a successful connection starts the preview; a failure does nothing.
        if (success) {
            previewActivity.checkAndStartPreview();
        } else {
            previewActivity.getClass();
        }
    }
}
