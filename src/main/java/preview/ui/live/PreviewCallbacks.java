/*
 * Preview screen callbacks: a dialog click closes the activity, and a granted permission request
 * starts the preview check.
 */
package preview.ui.live;

import com.permissionx.guolindev.callback.RequestCallback;

import ui.dialog.ClickHandler;

import com.dravelio.glasses.preview.ui.PreviewActivity;

import java.util.List;

public final class PreviewCallbacks implements RequestCallback, ClickHandler {
    public final PreviewActivity activity;

    public PreviewCallbacks(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }

    @Override
    public void onClick() {
        this.activity.finish();
    }

    @Override
    public void onResult(boolean success, List<String> successList, List<String> failureList) {
        int defaultState = PreviewActivity.DEFAULT_STATE;
        PreviewActivity previewActivity = this.activity;
        if (success) {
            previewActivity.checkAndStartPreview();
        } else {
            previewActivity.getClass();
        }
    }
}
