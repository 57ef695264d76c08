/*
 * Binds the operating-guide layout. The constructor maps the inflated views into an array, hands
 * the description text, cover image and player view to the base class, and routes clicks on the
 * description text through a position listener back to onItemClicked. A bit field of pending
 * changes links setVariable and invalidateAll to executeBindings, which installs that listener. On
 * a click, the current fragment asks its host activity to finish the guide.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.guide.GuideOperatingDoneFragment;

public class GuideVideoBinding extends GuideOperatingBinding implements ItemClickCallback {

    /**
     * Maps layout ids to slots in the array from mapBindings: container to 2, player view to 3 and
     * cover image to 4. The constructor reads slots 0 and 1 as the root layout and the description
     * text.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final PositionClickListener mCallback;
    /**
     * Bit 1 marks a new fragment and bit 2 a full invalidation. The constructor's invalidateAll
     * replaces the all-ones start value with 2.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.player_panel_player_view, 3);
        sViewsWithIds.put(R.id.coverImage, 4);
    }

    public GuideVideoBinding(@NonNull View view) {
        this(view, ViewDataBinding.mapBindings(view, 5, null, sViewsWithIds));
    }

    private GuideVideoBinding(View view, Object[] objects) {
        super(null, view, (TextView) objects[1], (ImageView) objects[4], (PlayerView) objects[3]);
        FrameLayout layout = (FrameLayout) objects[2];
        this.descriptionText.setTag((Object) null);
        ((RelativeLayout) objects[0]).setTag((Object) null);
        setRootTag(view);
        // Position 1 is the only one; onItemClicked ignores it.
        this.mCallback = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, @Nullable Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object obj) {
        // Only id 7 is accepted. Any other id returns false and changes nothing.
        if (7 == variableId) {
            this.fragment = (GuideOperatingDoneFragment) obj;
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Only a full invalidation installs the listener. A fragment change needs no view work,
        // because the fragment is read at click time.
        if ((j & 2) != 0) {
            this.descriptionText.setOnClickListener(this.mCallback);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final void onItemClicked(int position) {
        // When the fragment is null, a click does nothing. Otherwise the fragment must be attached
        // to a GuideOperatingActivity: requireActivity throws when it is detached, and the cast
        // fails for any other host.
        Fragment guideFragment = this.fragment;
        if (guideFragment != null) {
            ((GuideOperatingActivity) guideFragment.requireActivity()).finishGuide();
        }
    }
}
