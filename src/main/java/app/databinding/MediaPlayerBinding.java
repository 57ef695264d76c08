/*
 * Concrete binding for the media player layout. It maps thirteen views by id into an array and
 * hands those at fixed indexes to the base binding's constructor. There are no bound expressions,
 * so the dirty flag only marks a rebind request, and executeBindings clears it without touching
 * any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public class MediaPlayerBinding extends VideoPlayerBaseBinding {

    /**
     * Each view id maps to its index in the array that mapBindings fills. Index 0 is the root, so
     * the ids use 1 to 12. For example, videoPlayer maps to 6, and bindings[6] is what the
     * constructor passes as the PlayerView.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.bottomBar, 1);
        VIEW_IDS.put(R.id.captureBtn, 2);
        VIEW_IDS.put(R.id.timestampText, 3);
        VIEW_IDS.put(R.id.timestampText2, 4);
        VIEW_IDS.put(R.id.totalDuration, 5);
        VIEW_IDS.put(R.id.videoPlayer, 6);
        VIEW_IDS.put(R.id.playbackControls, 7);
        VIEW_IDS.put(R.id.progressSlider, 8);
        VIEW_IDS.put(R.id.elapsedText, 9);
        VIEW_IDS.put(R.id.recordLabel, 10);
        VIEW_IDS.put(R.id.durationText, 11);
        VIEW_IDS.put(R.id.cancelBtn, 12);
    }

    /**
     * Starts at -1 so the binding counts as pending from construction. The constructor's
     * invalidateAll then sets it to 1.
     */
    public long dirtyFlags = -1L;

    public MediaPlayerBinding(View view) {
        // The size of 13 covers the root at index 0 plus the twelve indexes in VIEW_IDS.
        this(view, ViewDataBinding.mapBindings(view, 13, null, VIEW_IDS));
    }

    private MediaPlayerBinding(View view, Object[] bindings) {
        // Each argument is the array entry at the index VIEW_IDS gives that view, cast to the type
        // the base constructor expects. A wrong index or a changed view type fails here with
        // ClassCastException.
        super(null, view, (Button) bindings[1], (Button) bindings[12], (PlayerView) bindings[6], (SeekBar) bindings[10], (TextView) bindings[3], (TextView) bindings[5], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[9]);
        FrameLayout frameLayout = (FrameLayout) bindings[11];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[7];
        LinearLayout linearLayout = (LinearLayout) bindings[2];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        // Requesting a rebind at the end of construction leaves the first executeBindings to clear
        // the flag.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int intArg0, int intArg1, Object localObject0) {
        return false;
    }

    /**
     * Returns true for every id without storing the value, because this binding has no variables.
     */
    @Override
    public final boolean setVariable(int intArg, Object localObject) {
        return true;
    }
}
