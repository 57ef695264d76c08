/*
 * Binds an image preview screen to a view model whose three observable texts feed three text
 * views, and to an action handler that reacts to two clicks. Each observable is registered under a
 * local id (0 time, 1 select index, 2 date). When one changes, onFieldChange sets its dirty bit,
 * and executeBindings re-reads only the texts whose own bit, the view-model bit or the
 * full-refresh bit is set. The back listener on saveButton goes back through the activity's back
 * dispatcher, and the toggle listener on titleText flips the view model's selection when the
 * activity's selectIndex permits.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravelio.glasses.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationPreviewActionHandler;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImagePreviewActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.util4.ImageBackupUtils;
import app.binding3.ObservableField;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.device.ToastUtils;
import app.observable.ObservableValue;

public class InspirationPreviewBinding extends ImagePreviewBinding   implements ItemClickCallback {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // photoView is found by ID into slot 5 of the six-slot bindings array. Slots 0 to 4 hold
        // the root ConstraintLayout, the button and the three text views.
        sViewsWithIds.put(R.id.photoView, 5);
    }

    /**
     * Bits: 0x1 time text, 0x2 select-index text, 0x4 date text, 0x8 view model, 0x10 action
     * handler, and 0x20 full refresh, which also wires the listeners.
     */
    public long mDirtyFlags = -1L;
    public final PositionClickListener backListener;
    public final PositionClickListener toggleListener;

    public InspirationPreviewBinding(View root) {
        this(root,mapBindings(root,6, null ,sViewsWithIds));
    }
    private InspirationPreviewBinding(View root, Object[] bindings) {
        super(null, root, (Button) bindings[1], (PhotoView) bindings[5], (TextView) bindings[4], (TextView) bindings[2], (TextView) bindings[3]);
        this.saveButton.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.descriptionText.setTag(null);
        this.pageIndexText.setTag(null);
        setRootTag(root);
        this.backListener = new PositionClickListener(this,1);
        this.toggleListener = new PositionClickListener(this,2);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (33 == variableId) {
            // A new view model sets 0x8, which lies in every text mask below. All three texts are
            // then re-read and re-registered against the new model's observables.
            this.viewModel = (InspirationSelectImagePreviewActivity.InspirationSelectImagePreviewViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(33);
            requestRebind();
        }
        else if (7 == variableId) {
            // The action handler is read only at click time, so its 0x10 bit appears in none of
            // the masks in executeBindings.
            this.actionHandler = (InspirationPreviewActionHandler) variable;
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onChangePreviewCallbackTimeText(ObservableValue PreviewCallbackTimeText, int fieldId) {
        // Only fieldId 0 marks the time-text bit. Any other field id returns false and leaves the
        // flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePreviewCallbackSelectIndexText(ObservableValue PreviewCallbackSelectIndexText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePreviewCallbackDateText(ObservableValue PreviewCallbackDateText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the id passed to updateRegistration in executeBindings, so 0, 1 and 2
        // select the time, select-index and date handlers. Unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangePreviewCallbackTimeText((ObservableValue) object, fieldId);
            case 1 :
                return onChangePreviewCallbackSelectIndexText((ObservableValue) object, fieldId);
            case 2 :
                return onChangePreviewCallbackDateText((ObservableValue) object, fieldId);
        }
        return false;
    }

    @Override
    public final void onItemClicked(int index) { switch (index) {
    // Case 1 comes from backListener and case 2 from toggleListener. Without an action handler,
    // neither does anything.
    case 1: {
        InspirationPreviewActionHandler inspirationDialog = this.actionHandler;
        if (inspirationDialog!= null) {
            // backListener
            inspirationDialog.activity.getOnBackPressedDispatcher().onBackPressed();

        }
        break;
    }
    case 2: {
        InspirationPreviewActionHandler inspirationDialog = this.actionHandler;
        if (inspirationDialog!= null) {
            // toggleListener: flip the selection unless too many images are selected
            InspirationSelectImagePreviewActivity activity = inspirationDialog.activity;
            // With selectIndex (the 1-based rank, count + 1 when unselected) at 5 or more, the
            // toggle is refused and a toast formatted with 4 is shown.
            if (activity.selectIndex > 4) {
                // For example, a selectIndex of 5 shows the toast and returns before any change,
                // while 3 goes on to flip the selection. The return also skips the break.
                ToastUtils.showToast(ImageBackupUtils.appContext.getApplicationContext(), activity.getString(R.string.inspiration_max_images, Integer.valueOf(4)));
                return;
            }
            ObservableValue selected = activity.viewModel.isSelected;
            // Any value that is not Boolean.TRUE, including null, counts as unselected, so the
            // first toggle of a null value sets it to true.
            selected.set(!Boolean.TRUE.equals(selected.mValue));

        }
        break;
    }
}}

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String timeTextToString = null;
        String selectIndexTextToString = null;
        InspirationSelectImagePreviewActivity.InspirationSelectImagePreviewViewModel previewCallback = this.viewModel;
        String dateTextToString = null;
        // 0x2f is the union of the three text masks, so the whole read phase is skipped when only
        // 0x10 is set.
        if ((dirtyFlags & 0x2fL) != 0) {
        
                // 0x29 is 0x20 | 0x8 | 0x1: a full refresh, a new view model or a change of the
                // time text itself. For instance, a date change sets only 0x4, which fails this
                // test and the 0x2a test and passes only 0x2c.
                if ((dirtyFlags & 0x29L) != 0) {
        
                        ObservableField timeText = previewCallback != null ? previewCallback.timeText : null;
                        updateRegistration(0, timeText);
                        if (timeText != null) {
                            timeTextToString = (String) timeText.mValue;
                        }
                }
                if ((dirtyFlags & 0x2aL) != 0) {
        
                        ObservableField selectIndexText = previewCallback != null ? previewCallback.selectIndexText : null;
                        updateRegistration(1, selectIndexText);
                        if (selectIndexText != null) {
                            selectIndexTextToString = (String) selectIndexText.mValue;
                        }
                }
                if ((dirtyFlags & 0x2cL) != 0) {
        
                        ObservableField dateText = previewCallback != null ? previewCallback.dateText : null;
                        updateRegistration(2, dateText);
                        if (dateText != null) {
                            dateTextToString = (String) dateText.mValue;
                        }
                }
        }
        // Listeners are attached only on a full refresh. They read the action handler when
        // clicked, so replacing the handler needs no rewiring.
        if ((dirtyFlags & 0x20L) != 0) {

            this.saveButton.setOnClickListener(this.backListener);
            this.titleText.setOnClickListener(this.toggleListener);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            // The view-to-text pairing is fixed here: titleText shows the select-index text,
            // descriptionText the time text and pageIndexText the date text.
            MediaStabilizeUtils.setText(this.titleText, selectIndexTextToString);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            MediaStabilizeUtils.setText(this.descriptionText, timeTextToString);
        }
        if ((dirtyFlags & 0x2cL) != 0) {

            MediaStabilizeUtils.setText(this.pageIndexText, dateTextToString);
        }
    }


}
