/*
 * Sends a click on a media cell to the adapter's preview or remove callback, passing the item
 * captured when the cell was bound. Kinds 0 and 2, set on image and video cell roots, preview the
 * item. Kinds 1 and 3, set on the cells' secondary icon, and any other value remove it.
 */
package media.adapter;

import android.view.View;

import com.dravelio.glasses.bean.MediaItem;

public final class MediaClickListener implements View.OnClickListener {
    public final MediaSelectAdapter adapter;
    public final MediaItem item;
    public final int kind;

    public MediaClickListener(MediaSelectAdapter adapter, MediaItem item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Each case reads the callback from the adapter at click time, not at construction.
        switch (this.kind) {
            case 0:
                this.adapter.preview.onItemClick(this.item);
                return;
            case 1:
                this.adapter.remove.onItemClick(this.item);
                return;
            case 2:
                this.adapter.preview.onItemClick(this.item);
                return;
            default:
                this.adapter.remove.onItemClick(this.item);
                return;
        }
    }
}
