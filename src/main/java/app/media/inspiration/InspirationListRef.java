/*
 * Holds a single InspirationListActivity reference fixed at construction; the class adds no
 * behaviour.
 */
package app.media.inspiration;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;

public final class InspirationListRef {
    public final InspirationListActivity activity;

    public InspirationListRef(InspirationListActivity inspirationListActivity) {
        this.activity = inspirationListActivity;
    }
}
