/*
 * Sizes grid cells for several media screens; the mode selects which owner is cast and queried. In
 * each case, an empty list or view type 0 gets a wide span, and every other item gets a span of 1.
 */
package app.ui;

import app.ui.adapter.MediaAdapter;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaFragment;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;

public final class MediaSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final int mode;
    public final Object owner;

    public MediaSpanSizeLookup(Object obj, int i) {
        this.mode = i;
        this.owner = obj;
    }

    @Override
    public final int getSpanSize(int position) {
        switch (this.mode) {
            case 0:
                // An empty item list yields 4 for any position; a non-empty list yields 1.
                return ((MediaAdapter) this.owner).getItems().isEmpty() ? 4 : 1;
            case 1:
                if (((InspirationSelectImageActivity) this.owner).imageAdapter.getItemCount() == 0) {
                    return 3;
                }
                return 1;
            case 2:
                // Here the decision is made per position: items whose view type is 0 span 3, and
                // all others span 1.
                if (((MediaActivity) this.owner).mediaAdapter.getItemViewType(position) == 0) {
                    return 3;
                }
                return 1;
            case 3:
                if (((MediaFragment) this.owner).adapter.getItemViewType(position) == 0) {
                    return 3;
                }
                return 1;
            default:
                // Like mode 1, this checks the whole adapter's count rather than the given
                // position.
                if (((VideoBuilderSelectActivity) this.owner).mediaAdapter.getItemCount() == 0) {
                    return 3;
                }
                return 1;
        }
    }
}
