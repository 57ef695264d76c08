/*
 * Grid spacing decoration that first lets GridSpacingItemDecoration compute each item's offsets
 * and then, when the host's configuration reports layout direction 1, exchanges the left and right
 * insets. The index picks the host's type: 0 is InspirationSelectImageActivity, 1 MediaActivity, 2
 * MediaFragment, any other VideoBuilderSelectActivity, each cast inside getItemOffsets. A host
 * that does not match its index makes that cast throw a ClassCastException on the first layout
 * pass.
 */
package app.media.inspiration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.GridSpacingItemDecoration;

import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaFragment;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;

public final class MirroredItemDecoration extends GridSpacingItemDecoration {
    public final int kind;
    public final Object host;

    /**
     * Passes 8 as the second parent argument, where the other constructor passes 1.
     */
    public MirroredItemDecoration(Object hostObject, Context context, int index) {
        super(context, 8);
        this.kind = index;
        this.host = hostObject;
    }

    /**
     * Takes the host and the context as separate activities, so the host can differ from the
     * activity supplying the context.
     */
    public MirroredItemDecoration(androidx.appcompat.app.AppCompatActivity hostActivity, androidx.appcompat.app.AppCompatActivity hostActivity2, int index) {
        super(hostActivity2, 1);
        this.kind = index;
        this.host = hostActivity;
    }

    // Swaps left and right offsets for right-to-left layouts
    @Override // app.ui.decoration.GridSpacingItemDecoration
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (this.kind) {
            case 0:
                super.getItemOffsets(outRect, view, parent, state);
                if (((InspirationSelectImageActivity) this.host).getResources().getConfiguration().getLayoutDirection() == 1) {
                    int temp = outRect.left;
                    outRect.left = outRect.right;
                    outRect.right = temp;
                    return;
                }
                return;
            case 1:
                super.getItemOffsets(outRect, view, parent, state);
                if (((MediaActivity) this.host).getResources().getConfiguration().getLayoutDirection() == 1) {
                    int temp = outRect.left;
                    outRect.left = outRect.right;
                    outRect.right = temp;
                    return;
                }
                return;
            case 2:
                super.getItemOffsets(outRect, view, parent, state);
                // This case reads the configuration through requireContext, which throws
                // IllegalStateException if the fragment is not attached when the list is laid out.
                if (((MediaFragment) this.host).requireContext().getResources().getConfiguration().getLayoutDirection() == 1) {
                    int temp = outRect.left;
                    outRect.left = outRect.right;
                    outRect.right = temp;
                    return;
                }
                return;
            default:
                super.getItemOffsets(outRect, view, parent, state);
                if (((VideoBuilderSelectActivity) this.host).getResources().getConfiguration().getLayoutDirection() == 1) {
                    int temp = outRect.left;
                    outRect.left = outRect.right;
                    outRect.right = temp;
                    return;
                }
                return;
        }
    }
}
