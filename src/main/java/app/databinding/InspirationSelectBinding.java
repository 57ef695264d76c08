/*
 * Binds an image-selection screen's model to its title, confirm and cancel buttons, and turns the
 * two button taps into leaving the hosting activity. Three observable fields and two variables set
 * bits in mDirtyFlags, and executeBindings clears them under a lock and updates only the views
 * whose masks match. Click listeners are attached only on a full rebind. Confirm returns the
 * selected image paths as the activity result, and cancel sets no result. Both run the same pass
 * over the adapter items before dispatching a back press.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding2.ActionConsumer;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.base.utils.ApplicationHolder;
import app.device.ToastUtils;
import app.media.inspiration.BitmapListCollector;
import app.media.inspiration.SelectImageActivityRef;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.ArrayList;

public class InspirationSelectBinding extends InspirationSelectImageBinding implements ItemClickCallback {

    /**
     * Views located by id rather than by position: each entry places one view in the given slot of
     * the 9-slot array built by mapBindings.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bits are 0x1 hint, 0x2 title, 0x4 confirm-enabled field, 0x8 view model, 0x10 callback and
     * 0x20 full rebind. The initial -1 keeps every bit set until invalidateAll.
     */
    public long mDirtyFlags = -1L;
    /**
     * Ids 1 and 2 select the cancel and confirm branches of onItemClicked. In executeBindings they
     * are attached to cancelButton and confirmButton respectively.
     */
    public final PositionClickListener mCallback1;
    public final PositionClickListener mCallback2;

    static {
        sViewsWithIds.put(R.id.inspiration_select_view4, 4);
        sViewsWithIds.put(R.id.inspiration_select_view5, 5);
        sViewsWithIds.put(R.id.imageList, 6);
        sViewsWithIds.put(R.id.inspiration_select_view7, 7);
        sViewsWithIds.put(R.id.styleList, 8);
    }

    public InspirationSelectBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 9, null, sViewsWithIds));
    }

    private InspirationSelectBinding(View root, Object[] bindings) {
        super(null, root,
                (Button) bindings[3],
                (Button) bindings[1],
                (FrameLayout) bindings[0],
                (RecyclerView) bindings[6],
                (RecyclerView) bindings[8],
                (TextView) bindings[2]);
        this.confirmButton.setTag(null);
        this.cancelButton.setTag(null);
        this.contentFrame.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback2 = new PositionClickListener(this, 2);
        invalidateAll();
    }

    // 1 = back, 2 = done
    @Override
    public final void onItemClicked(int sourceId) {
        if (sourceId != 1) {
            if (sourceId == 2) {
                SelectImageActivityRef presenter = this.callback;
                if (presenter != null) {
                    Boolean disabled = Boolean.FALSE;
                    InspirationSelectImageActivity activity = presenter.activity;
                    // Boolean.FALSE.equals is false for a null value. So only an explicit false
                    // blocks confirm with the network error toast, while a null or true value goes
                    // on to return the paths.
                    if (disabled.equals(activity.viewModel.isConfirmEnabled.get())) {
                        ToastUtils.showToast(ApplicationHolder.getApp().getApplicationContext(), activity.getString(R.string.network_error));
                        return;
                    }
                    ArrayList<String> imagePaths = new ArrayList<>();
                    // The collector appends into imagePaths, and the list is then sent under the
                    // key image_path together with RESULT_OK.
                    activity.selectedImages.forEach(new BitmapListCollector(0, imagePaths));
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("image_path", imagePaths);
                    activity.setResult(Activity.RESULT_OK, intent);
                    // The adapter items get the same ActionConsumer pass as the cancel branch
                    // before the back press is dispatched.
                    activity.imageAdapter.getItems().forEach(new ActionConsumer(1));
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        } else {
            SelectImageActivityRef presenter = this.callback;
            if (presenter != null) {
                InspirationSelectImageActivity activity = presenter.activity;
                // No result is set here, so the caller sees whatever result the activity already
                // held.
                activity.imageAdapter.getItems().forEach(new ActionConsumer(1));
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock, so a change arriving during the pass sets
        // a new bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        InspirationSelectImageActivity.InspirationSelectImageViewModel viewModel = this.viewModel;
        boolean confirmEnabled = false;
        String hint = null;
        String title = null;

        // 0x2f is every bit except 0x10, so a callback-only change reads no fields.
        if ((dirtyFlags & 0x2fL) != 0L) {
            if ((dirtyFlags & 0x29L) != 0L) {
                ObservableField hintField = viewModel != null ? viewModel.hint : null;
                updateRegistration(0, hintField);
                hint = hintField != null ? (String) hintField.mValue : null;
            }
            if ((dirtyFlags & 0x2aL) != 0L) {
                ObservableField titleField = viewModel != null ? viewModel.title : null;
                updateRegistration(1, titleField);
                title = titleField != null ? (String) titleField.mValue : null;
            }
            if ((dirtyFlags & 0x2cL) != 0L) {
                ObservableField confirmEnabledField = viewModel != null ? viewModel.isConfirmEnabled : null;
                updateRegistration(2, confirmEnabledField);
                confirmEnabled = ViewDataBinding.safeUnbox(confirmEnabledField != null ? (Boolean) confirmEnabledField.mValue : null);
            }
        }
        if ((dirtyFlags & 0x2cL) != 0L) {
            this.confirmButton.setEnabled(confirmEnabled);
        }
        // Listeners are attached only when 0x20 is set, which invalidateAll supplies during
        // construction.
        if ((dirtyFlags & 0x20L) != 0L) {
            this.confirmButton.setOnClickListener(mCallback2);
            this.cancelButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x29L) != 0L) {
            // The hint text is written onto the confirm button itself, not onto a separate view.
            MediaStabilizeUtils.setText(this.confirmButton, hint);
        }
        if ((dirtyFlags & 0x2aL) != 0L) {
            MediaStabilizeUtils.setText(this.titleText, title);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit remains, including 0x10, which no mask reads.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x20 is part of every mask, so assigning it alone still recomputes all views on the
            // next pass.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Local ids 0, 1 and 2 match the updateRegistration calls for hint, title and
        // isConfirmEnabled. Only fieldId 0 marks the field dirty, and anything else returns false.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            case 2:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (33 == variableId) {
            viewModel = (InspirationSelectImageActivity.InspirationSelectImageViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(33);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            // The callback bit 0x10 drives no view work. onItemClicked reads callback on each tap,
            // and a null callback makes both buttons do nothing.
            callback = (SelectImageActivityRef) variable;
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
