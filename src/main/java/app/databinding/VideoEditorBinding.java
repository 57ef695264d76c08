/*
 * Binds the video editor layout by taking its views through the constructor and passing them to
 * VideoPreviewBinding. It holds no data variables and no observed fields, so its dirty-flag
 * handling comes down to one bit: invalidateAll sets 0x1, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.dravelio.glasses.R;

public class VideoEditorBinding extends VideoPreviewBinding {
    /**
     * Maps 26 view ids to slots 1 to 26.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Unlike the other bindings this starts at 0, and the constructor does not call invalidateAll,
     * so hasPendingBindings returns false until invalidateAll is first called.
     */
    public long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titlebar, 1);
        sViewsWithIds.put(R.id.cover, 2);
        sViewsWithIds.put(R.id.rlAlbum, 3);
        sViewsWithIds.put(R.id.frame_left, 4);
        sViewsWithIds.put(R.id.frame_top, 5);
        sViewsWithIds.put(R.id.view_top_shadow, 6);
        sViewsWithIds.put(R.id.frame_bottom, 7);
        sViewsWithIds.put(R.id.frame_right, 8);
        sViewsWithIds.put(R.id.frame_bottom1, 9);
        sViewsWithIds.put(R.id.clJoy, 10);
        sViewsWithIds.put(R.id.ivJoy, 11);
        sViewsWithIds.put(R.id.joy, 12);
        sViewsWithIds.put(R.id.tv_mode, 13);
        sViewsWithIds.put(R.id.human, 14);
        sViewsWithIds.put(R.id.video_editor_view15, 15);
        sViewsWithIds.put(R.id.video_editor_view16, 16);
        sViewsWithIds.put(R.id.video_editor_view17, 17);
        sViewsWithIds.put(R.id.video_editor_view18, 18);
        sViewsWithIds.put(R.id.tvPlayTime, 19);
        sViewsWithIds.put(R.id.videoSurface, 20);
        sViewsWithIds.put(R.id.btnPlayControl, 21);
        sViewsWithIds.put(R.id.fl_loading, 22);
        sViewsWithIds.put(R.id.cl_frame, 23);
        sViewsWithIds.put(R.id.frame_top2, 24);
        sViewsWithIds.put(R.id.human_name, 25);
        sViewsWithIds.put(R.id.frame_right2, 26);
    }

    public VideoEditorBinding(DataBindingComponent bindingComponent, View root,
                               MaterialButton btnPlayControl, ImageView cover, ImageView coverImage,
                               FrameLayout flLoading, ConstraintLayout root1, FrameLayout frameBottom,
                               FrameLayout frameBottom1, FrameLayout frameLeft,
                               FrameLayout frameRight, LinearLayout frameTop,
                               LottieAnimationView ivJoy, LottieAnimationView joy,
                               RecyclerView rvFlow, RecyclerView rvKeyFrame,
                               SeekBar sbPlayProgress, SeekBar sbVolume, TabLayout tlControl,
                               TextureView videoSurface, TextView tvPlayTime,
                               TextView tvTextViewAlbum1, TextView tvTotalTime, TextView tvLabel, View vBoxShadow) {
        // All 23 views are forwarded unchanged and in the same order; no tags are cleared here.
        super(bindingComponent, root, btnPlayControl, cover, coverImage, flLoading, root1, frameBottom,
                frameBottom1, frameLeft, frameRight, frameTop, ivJoy, joy, rvFlow, rvKeyFrame,
                sbPlayProgress, sbVolume, tlControl, videoSurface, tvPlayTime, tvTextViewAlbum1,
                tvTotalTime, tvLabel, vBoxShadow);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Plain assignment, because 0x1 is the only bit this class uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // True only between an invalidateAll and the next executeBindings.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for any variable id without storing the value, so callers are told that
        // every variable was accepted.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observables are registered, so every field change is reported as unhandled.
        return false;
    }

    @Override
    public final void executeBindings() {
        // Only resets the pending flag under the lock; there are no bindings to apply.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
