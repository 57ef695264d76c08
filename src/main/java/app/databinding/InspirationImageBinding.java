/*
 * Binds the inspiration image screen: the photo view is handed to the superclass, and a click on
 * imageView goes back through the activity's OnBackPressedDispatcher. Bits: 2 for the activity
 * reference and 4 for a full rebind, which is the only bit that installs the click listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.dravelio.glasses.R;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.media.inspiration.ShowImageActivityRef;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationShowImageActivity;

public class InspirationImageBinding extends PhotoViewBinding implements ItemClickCallback {

    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // The anchor id goes to slot 2 and the image view id to slot 3, which becomes the
        // superclass's photo view.
        viewIdMap.put(R.id.common_rl_top_anchor, 2);
        viewIdMap.put(R.id.iv_view, 3);
    }

    public long dirtyFlags = -1L;
    public final AppCompatImageView imageView;
    public final PositionClickListener backClickListener;

    public InspirationImageBinding(View view) {
        // Four slots: 0 root, 1 clickable image, 2 anchor, 3 photo view.
        this(view, mapBindings(view, 4, null, viewIdMap));
    }

    private InspirationImageBinding(View view, Object[] os) {
        super(null, view, (PhotoView) os[ 3 ]);
        FrameLayout anchorLayout = (FrameLayout) os[ 2 ];
        ((LinearLayout) os[ 0 ]).setTag(null);
        imageView = (AppCompatImageView) os[ 1 ];
        imageView.setTag(null);
        setRootTag(view);

        backClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int idx) {
        ShowImageActivityRef mainActivityRef = this.mainActivityRef;
        // With no activity reference set, the click is ignored.
        if (mainActivityRef != null) {
            mainActivityRef.activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 4) != 0) {
            // Installed only on a full rebind, since setting the reference sets bit 2, which is
            // not tested here.
            imageView.setOnClickListener(backClickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 4 forces the listener to be installed on the next pass.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int index, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (36 == variableId) {
            InspirationShowImageActivity.InspirationShowImageViewModel viewModel = (InspirationShowImageActivity.InspirationShowImageViewModel) variable;
            return true;
        }
        if (7 == variableId) {
            // Id 7 stores the activity reference, which onItemClicked reads at click time.
            mainActivityRef = (ShowImageActivityRef) variable;
            synchronized (this) {
                dirtyFlags |= 2;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

}
