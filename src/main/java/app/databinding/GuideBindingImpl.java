/*
 * Binds the location permission guide screen. The grant and skip buttons are enabled from the view
 * model's permissionState, and their clicks pass through onItemClicked to the holder's activity.
 * In dirtyFlags, bit 0x1 marks a permissionState change, 0x2 a new view model, 0x4 a new click
 * handler and 0x8 a full invalidate. setVariable and onFieldChange set these bits, and
 * executeBindings snapshots and clears them under the lock before updating the views.
 */
package app.databinding;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.LocationPermissionGuideActivity;
import com.dravelio.glasses.users.guide.LocationPermissionGuideHolder;
import com.dravelio.glasses.users.guide.LocationPermissionGuideActivity.LocationPermissionViewModel;
import app.observable.ObservableValue;

public class GuideBindingImpl extends GuideBinding2 implements ItemClickCallback {
    public static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * -1L marks every bit dirty until the constructor's invalidateAll narrows the flags to 0x8.
     */
    public long dirtyFlags = -1L;
    // item Clicked
    public final PositionClickListener grantListener;
    /**
     * onItemClicked switches on the positions 1 and 2 given to these two listeners.
     */
    public final PositionClickListener skipListener;

    static {
        // Maps the image view id and the three text view ids to binding indices 3 to 6, which the
        // private constructor reads back.
        viewIds.put(R.id.guide_view3, 3);
        viewIds.put(R.id.firstTextView, 4);
        viewIds.put(R.id.secondTextView, 5);
        viewIds.put(R.id.thirdTextView, 6);
    }

    public GuideBindingImpl(View root_) {
        // The array has seven slots: 0 is the root LinearLayout, 1 the grant button, 2 the skip
        // button, and 3 to 6 the views listed in viewIds.
        this(root_, ViewDataBinding.mapBindings(root_, 7, null, viewIds));
    }

    private GuideBindingImpl(View root_, Object[] bindings) {
        super(null, root_, (Button) bindings[1], (Button) bindings[2], (LinearLayout) bindings[0]);
        // the remaining views are not bound but still cast to their view types
        ImageView imageView = (ImageView) bindings[3];
        AppCompatTextView secondTextView = (AppCompatTextView) bindings[5];
        AppCompatTextView thirdTextView = (AppCompatTextView) bindings[6];
        AppCompatTextView firstTextView = (AppCompatTextView) bindings[4];
        this.grantButton.setTag(null);
        this.skipButton.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root_);
        // listeners
        grantListener = new PositionClickListener(this, 1);
        skipListener = new PositionClickListener(this, 2);
        // Setting 0x8 here means the first executeBindings both attaches the two listeners and
        // reads permissionState.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        LocationPermissionGuideHolder holder;
        // Position 1 is grant and 2 is skip. Each acts only when a handler is set and
        // permissionState holds TRUE. It resets the state to false, then finishes with
        // RESULT_OK for grant or RESULT_CANCELED for skip.
        switch (position) {
            case 1:
                holder = this.clickHandler;
                if (holder != null) {
                    LocationPermissionGuideActivity activity = holder.activity;
                    if (Boolean.TRUE.equals(activity.viewModel.permissionState.mValue)) {
                        activity.viewModel.permissionState.set(false);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                holder = this.clickHandler;
                if (holder != null) {
                    LocationPermissionGuideActivity activity = holder.activity;
                    if (Boolean.TRUE.equals(activity.viewModel.permissionState.mValue)) {
                        activity.viewModel.permissionState.set(false);
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
            // Any other position is ignored.
            default:
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        LocationPermissionViewModel viewModel = this.viewModel;
        ObservableField item = null;
        boolean isEnable = false;


        // 0xb is 0x8 | 0x2 | 0x1, so the state is re-read on a full invalidate, a new view model
        // or a state change, but not when only the click handler changes.
        if ((dirtyFlags & 0xbL) != 0) {

            if (viewModel != null) {
                item = viewModel.permissionState;
            }
            // Slot 0 links permissionState to localFieldId 0 in onFieldChange, which marks bit
            // 0x1. With no view model, null is registered in that slot.
            this.updateRegistration(0, item);

            // Example: when permissionState holds TRUE, isEnable is true and both buttons are
            // enabled.
            isEnable = ViewDataBinding.safeUnbox(item != null ? (Boolean) item.mValue : null);
        }

        if ((dirtyFlags & 0xbL) != 0) {
            this.grantButton.setEnabled(isEnable);
            this.skipButton.setEnabled(isEnable);
        }

        // Listeners are attached only on a full invalidate. Because onItemClicked reads
        // clickHandler at click time, a new handler needs no view update.
        if ((dirtyFlags & 0x8L) != 0) {
            this.grantButton.setOnClickListener(this.grantListener);
            this.skipButton.setOnClickListener(this.skipListener);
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
            // Overwrites pending bits with 0x8, which on its own passes both masks in
            // executeBindings.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0:
                ObservableValue value = (ObservableValue) object;
                // Only fieldId 0 marks the state dirty; any other id returns false.
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x1L;
                    }
                    return true;
                }

                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Id 36 carries the view model and id 7 the click handler. A value of the wrong type
        // throws ClassCastException, and any other id returns false.
        if (36 == variableId) {
            this.viewModel = (LocationPermissionViewModel) variable;
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(36);
            requestRebind();
        } else if (7 == variableId) {
            this.clickHandler = (LocationPermissionGuideHolder) variable;
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        } else {
            return false;
        }
        return true;
    }
}
