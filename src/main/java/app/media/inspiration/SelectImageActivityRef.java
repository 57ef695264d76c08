/*
 * Holds one InspirationSelectImageActivity reference, set once in the constructor and exposed as a
 * final field.
 */
package app.media.inspiration;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

public final class SelectImageActivityRef {
    public final InspirationSelectImageActivity activity;

    public SelectImageActivityRef(InspirationSelectImageActivity inspirationSelectImageActivity) {
        this.activity = inspirationSelectImageActivity;
    }
}
