/*
 * Binds a settings row: two Boolean variables, checked and arrowVisible, drive the CheckBox state
 * and the visibility of the label and statusIcon views. Each setter records a dirty bit (0x1 for
 * checked, 0x2 for arrowVisible) and requests a rebind, and invalidateAll sets 0x4 to force both.
 * executeBindings takes and clears the bits under the object lock, then updates only the views
 * whose bits are set. The constructor maps the root's views into slots, passes them to the base
 * class, clears their tags and calls invalidateAll, so the first rebind applies every value.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.R;

public class SettingItemBinding3 extends SettingItemBaseBinding {
    /**
     * Maps view ids to the fixed slots 3 to 10 of the array that mapBindings builds; slots 0 to 2
     * are not listed here.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set and is replaced by 0x4 when the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;
    public final ImageView statusIcon;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group3, 3);
        sViewsWithIds.put(R.id.status_icon3, 4);
        sViewsWithIds.put(R.id.top_divider3, 5);
        sViewsWithIds.put(R.id.status_label3, 6);
        sViewsWithIds.put(R.id.parameter3, 7);
        sViewsWithIds.put(R.id.label3, 8);
        sViewsWithIds.put(R.id.divider3, 9);
        sViewsWithIds.put(R.id.subtitle_view, 10);
    }

    public SettingItemBinding3(View root) {
        this(
                root,
                ViewDataBinding.mapBindings(root, 11, null, sViewsWithIds));
    }

    private SettingItemBinding3(View root, Object[] bindings) {
        super(null, root,
                (CheckBox) bindings[2],
                (View) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[4],
                (TextView) bindings[8],
                (TextView) bindings[3]
        );
        this.label.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.statusIcon = (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs because 0x4 alone is enough: both masks used in
            // executeBindings, 0x5 and 0x6, contain it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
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
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable ids 19 and 6 are accepted; any other id returns false and leaves the
        // binding unchanged.
        if (19 == variableId) {
            setChecked((Boolean) variable);
        } else if (6 == variableId) {
            setArrowVisible((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setChecked(Boolean Checked) {
        this.checked = Checked;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        requestRebind();
    }

    @Override
    public final void setArrowVisible(Boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a setter that runs during the view updates
            // sets its bit again and gets its own rebind, so its change is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean checked = this.checked;
        Boolean arrowVisible = this.arrowVisible;
        boolean optionalChecked = false;
        // 0x5 means checked changed or everything was invalidated; for example, after only
        // setChecked the flags are 0x1, so the CheckBox is updated and the visibility block is
        // skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            optionalChecked = ViewDataBinding.safeUnbox(checked);
        }
        boolean optionalArrowVisible = false;
        if ((dirtyFlags & 0x6L) != 0) {
            optionalArrowVisible = ViewDataBinding.safeUnbox(arrowVisible);
            if ((dirtyFlags & 0x6L) != 0) {
                if (optionalArrowVisible) {
                    dirtyFlags |= 0x50L;
                } else {
                    dirtyFlags |= 0x28L;
                }
            }
        }
        int arrowVisibilityVisibilityFlag = View.VISIBLE;
        int statusVisibilityInvisibilityFlag = View.VISIBLE;
        if ((dirtyFlags & 0x6L) != 0) {
            // The two views alternate: arrowVisible true gives label VISIBLE and statusIcon GONE,
            // and false gives the reverse.
            arrowVisibilityVisibilityFlag = optionalArrowVisible ? View.VISIBLE : View.GONE;
            statusVisibilityInvisibilityFlag = optionalArrowVisible ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Applies the checked state to the CheckBox.
            this.checkBox.setChecked(optionalChecked);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.label.setVisibility(arrowVisibilityVisibilityFlag);
            this.statusIcon.setVisibility(statusVisibilityInvisibilityFlag);
        }
    }

}
