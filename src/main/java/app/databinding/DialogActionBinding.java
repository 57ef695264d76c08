/*
 * Binds a dialog layout with a close image and a confirm button to a DialogHolder model and routes
 * their clicks. The constructor maps the views, creates one PositionClickListener per button and
 * calls invalidateAll, whose flag makes the next executeBindings attach those listeners. Setting
 * variable 7 stores the model, which onItemClicked reads at click time: index 1 dismisses through
 * the model's observer, and index 2 calls the observer's confirm callback.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog2.DialogCallback2;
import app.dialog2.DialogHolder;
import com.dravelio.glasses.R;

public class DialogActionBinding extends TextLayoutBinding   implements ItemClickCallback {

    /**
     * Views found by ID get fixed slots in the bindings array: contentText goes to slot 3 and the
     * other mapped view to slot 4. Slots 0 to 2 hold the root, the close image and the confirm
     * button.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentText, 3);
        sViewsWithIds.put(R.id.dialog_action_view4, 4);
    }

    /**
     * Bit 0x1 marks a new model and bit 0x2 requests listener wiring. Starting at -1 keeps
     * hasPendingBindings true until the first executeBindings clears the flags.
     */
    public long mDirtyFlags = -1L;
    public final ImageView closeImage;
    public final Button confirmButton;
    public final PositionClickListener confirmListener;
    public final PositionClickListener closeListener;

    public DialogActionBinding(View root) {
        this(root,mapBindings(root,5, null ,sViewsWithIds));
    }
    private DialogActionBinding(View root, Object[] bindings) {
        super(null, root, (TextView) bindings[4]);
        TextView contentText = (TextView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        this.closeImage = (ImageView) bindings[1];
        this.closeImage.setTag(null);
        this.confirmButton = (Button) bindings[2];
        this.confirmButton.setTag(null);
        setRootTag(root);
        this.confirmListener = new PositionClickListener(this,2);
        this.closeListener = new PositionClickListener(this,1);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigns 0x2 outright rather than OR-ing it in; executeBindings tests only this bit.
            mDirtyFlags = 0x2L;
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
        // Only variable id 7 is accepted. Any other id leaves the binding unchanged and returns
        // false.
        if (7 == variableId) {
            this.model = (DialogHolder) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void onItemClicked(int index) { switch (index) {
    // Case numbers match the indices given to closeListener (1) and confirmListener (2) in the
    // constructor. With no model set, a click does nothing.
    case 1: {
        DialogHolder model = this.model;
        if (model!= null) {
            // closeListener: dismiss the dialog
            model.observer.dismiss();

        }
        break;
    }
    case 2: {
        DialogHolder model = this.model;
        if (model!= null) {
            // confirmListener: notify the dialog's callback, if any
            DialogCallback2 callback = (DialogCallback2) model.observer.confirmListener;
            if (callback != null) {
                callback.onAction();
            }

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
        // Listeners are attached only when 0x2 is set, which invalidateAll does. A new model alone
        // (0x1) attaches nothing, because the click handlers read this.model when the click
        // happens.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeImage.setOnClickListener(this.closeListener);
            this.confirmButton.setOnClickListener(this.confirmListener);
        }
    }


}
