/*
 * Forwards taps on the badge, overlay and image of a select-grid cell to the adapter's listener as
 * a selection toggle for that item and position.
 */
package app.media.inspiration2;

import android.view.View;

import app.callback.MultiCallback;

import com.dravelio.glasses.bean.MediaItem;

public final class MediaItemClickListener implements View.OnClickListener {

    public final int action;
    public final InspirationSelectAdapter adapter;
    /**
     * Adapter position captured at bind time and passed unchanged to the listener.
     */
    public final int position;
    public final MediaItem item;

    public MediaItemClickListener(final InspirationSelectAdapter inspirationSelectAdapter, final MediaItem item, final int position, final int action) {
        this.action = action;
        this.adapter = inspirationSelectAdapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        final int action = this.action;
        // Every action value leads to the same toggleSelection call; the action only records which
        // view was tapped. A null listener makes the tap do nothing.
        if (action != 0) {
            if (action != 1) {
                final MultiCallback multiCallback = this.adapter.listener;
                if (multiCallback != null) {
                    multiCallback.toggleSelection(this.item, this.position);
                }
            } else {
                final MultiCallback multiCallback2 = this.adapter.listener;
                if (multiCallback2 != null) {
                    multiCallback2.toggleSelection(this.item, this.position);
                }
            }
        } else {
            final MultiCallback multiCallback3 = this.adapter.listener;
            if (multiCallback3 != null) {
                multiCallback3.toggleSelection(this.item, this.position);
            }
        }
    }
}
