/*
 * Holds one InspirationShowImageActivity reference passed to the constructor and kept in a final
 * field, with no other state.
 */
package app.media.inspiration;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationShowImageActivity;

public final class ShowImageActivityRef {
    public final InspirationShowImageActivity activity;

    public ShowImageActivityRef(InspirationShowImageActivity inspirationShowImageActivity) {
        this.activity = inspirationShowImageActivity;
    }
}
