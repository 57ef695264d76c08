/*
 * Holds a preview activity reference for code that needs it.
 */
package preview.ui.live;

import com.dravelio.glasses.preview.ui.PreviewActivity;

public final class PreviewHolder {
    public final PreviewActivity activity;

    public PreviewHolder(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }
}
