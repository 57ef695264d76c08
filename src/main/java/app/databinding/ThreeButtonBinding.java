/*
 * Binds a three-button prompt: each button forwards its click through a numbered listener to
 * onItemClicked, which runs an optional action stored on the presenter's dialog and then closes
 * that dialog. Ids 1, 2 and 3 belong to the first, second and third buttons and read the dialog's
 * extraState, model and extraData in that order. The presenter arrives as variable 7 and is read
 * only at click time; executeBindings just attaches the listeners when bit 0x2 from invalidateAll
 * is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog2.DialogPresenter;
import com.dravelio.glasses.R;
import prompt.PrompterAction;
import app.dialog2.PrompterDialog;

public class ThreeButtonBinding extends ItemBinding2 implements ItemClickCallback {
    /**
     * Static and shared by all instances; it lets mapBindings place the view with this id in slot
     * 4.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // the button row layout is bound at index 4
        viewIdMap.put(R.id.buttonLayout, 4);
    }

    public final Button firstButton;      // index 1
    public final Button secondButton;     // index 2
    public final Button thirdButton;      // index 3

    public final PositionClickListener firstClickListener;   // for thirdButton
    public final PositionClickListener secondClickListener;  // for firstButton
    public final PositionClickListener thirdClickListener;   // for secondButton

    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces it with 0x2 before
     * the first pass. Bit 0x1 marks a new presenter and 0x2 the listener wiring.
     */
    public long dirtyFlags = -1L;

    public ThreeButtonBinding(View root) {
        // Five slots: 0 is the root ConstraintLayout, 1 to 3 are the buttons and 4 is the button
        // row found through viewIdMap.
        this(root, ViewDataBinding.mapBindings(root, 5, null, viewIdMap));
    }

    private ThreeButtonBinding(View root, Object[] views) {
        super(0, root, null);
        LinearLayout buttonLayout = (LinearLayout) views[4];

        ConstraintLayout constraintLayout = (ConstraintLayout) views[0];
        constraintLayout.setTag(null);

        firstButton = (Button) views[1];
        firstButton.setTag(null);

        secondButton = (Button) views[2];
        secondButton.setTag(null);

        thirdButton = (Button) views[3];
        thirdButton.setTag(null);

        setRootTag(root);

        // The positions, not the field names, decide the action: position 1 runs the first
        // button's case, and executeBindings attaches secondClickListener to firstButton to match.
        firstClickListener = new PositionClickListener(this, 3);
        secondClickListener = new PositionClickListener(this, 1);
        thirdClickListener = new PositionClickListener(this, 2);

        invalidateAll();
    }

    // --- Click handling ---
    @Override
    public final void onItemClicked(int id) {
        // Every id needs the presenter from variable 7; if it is null the click is ignored and the
        // dialog stays open. With a presenter, a null action is skipped but the dialog is still
        // dismissed, and a stored object that is not a PrompterAction throws ClassCastException.
        switch (id) {
            case 1: {
                // firstButton clicked
                DialogPresenter model = this.model;
                if (model != null) {
                    PrompterDialog dialog = model.dialog;
                    PrompterAction action = (PrompterAction) dialog.extraState;
                    if (action != null) {
                        action.execute();
                    }
                    dialog.dismiss();
                }
                break;
            }
            case 2: {
                // secondButton clicked
                DialogPresenter model = this.model;
                if (model != null) {
                    PrompterDialog dialog = model.dialog;
                    PrompterAction action = (PrompterAction) dialog.model;
                    if (action != null) {
                        action.execute();
                    }
                    dialog.dismiss();
                }
                break;
            }
            case 3: {
                // thirdButton clicked
                DialogPresenter model = this.model;
                if (model != null) {
                    PrompterDialog dialog = model.dialog;
                    PrompterAction action = (PrompterAction) dialog.extraData;
                    if (action != null) {
                        action.execute();
                    }
                    dialog.dismiss();
                }
                break;
            }
        }
    }

    // --- Binding execution ---
    @Override
    public final void executeBindings() {
        final long localDirty;
        // Bits are taken and cleared under the lock, so a change during the pass schedules a new
        // one.
        synchronized (this) {
            localDirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        // Bind click listeners if dirty bit 2 is set
        if ((localDirty & 0x2L) != 0) {
            firstButton.setOnClickListener(secondClickListener);
            secondButton.setOnClickListener(thirdClickListener);
            thirdButton.setOnClickListener(firstClickListener);
        }
    }

    // --- System hooks ---
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true after a presenter is set (0x1) until the next executeBindings.
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int index, int type, Object val) {
        // No observable fields in this binding
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        switch (variableId) {
            case 7:
                // Only id 7 is accepted; the presenter is stored for onItemClicked, and bit 0x1
                // plus requestRebind schedule a pass that changes no view.
                this.model = (DialogPresenter) value;
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                notifyPropertyChanged(7);
                requestRebind();
                return true;
            default:
                return false;
        }
    }

}
