/*
 * Binds a row whose title text and icon both close the hosting activity through the
 * PrompterHelpHolder variable. Both listeners are attached once, on the first full rebind, and
 * they read the holder only when clicked, so setting the variable later needs no view update.
 * setVariable stores the holder, executeBindings wires the listeners, and onItemClicked routes
 * each click by its position.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.prompter.ui.PrompterHelpHolder;
import com.dravelio.glasses.R;

public class ClickableRowBinding extends ImageTextBinding3 implements ItemClickCallback {
    public final PositionClickListener clickCallback1;
    public final PositionClickListener clickCallback2;
    public long dirtyFlags;

    public ClickableRowBinding(View root) {
        // mapBindings fills a 4-slot array: 0 a ConstraintLayout, 1 the icon, 2 the title, and 3
        // the view mapped through sViewsWithIds.
        this(root, mapBindings(root, 4, null, sViewsWithIds));
    }

    private ClickableRowBinding(View root, Object[] bindings) {
        super(null, root, (ImageView) bindings[1], (TextView) bindings[2]);
        ConstraintLayout layout = (ConstraintLayout) bindings[3];
        this.dirtyFlags = -1;
        this.title.setTag((Object) null);
        this.icon.setTag((Object) null);
        ((ConstraintLayout) bindings[0]).setTag((Object) null);
        setRootTag(root);
        // Position 2 goes to the title listener and position 1 goes to the icon listener;
        // onItemClicked treats both positions the same way.
        this.clickCallback1 = new PositionClickListener(this, 2);
        this.clickCallback2 = new PositionClickListener(this, 1);
        // Overwrites the -1 set above with 2, the full-rebind bit that executeBindings tests, so
        // the first rebind attaches the listeners.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        // Positions 1 and 2 both call finish on the holder's activity; a null holder or any other
        // position does nothing.
        if (position != 1) {
            if (position == 2) {
                PrompterHelpHolder handler = this.viewModel;
                if (handler != null) {
                    handler.activity.finish();
                    return;
                }
                return;
            }
            return;
        }
        PrompterHelpHolder handler2 = this.viewModel;
        if (handler2 != null) {
            handler2.activity.finish();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags2;
        synchronized (this) {
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only bit 2 is tested, so the bit 1 set by setVariable schedules a rebind that changes no
        // views.
        if ((dirtyFlags2 & 2) != 0) {
            this.title.setOnClickListener(this.clickCallback1);
            this.icon.setOnClickListener(this.clickCallback2);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int localFieldId, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Any id other than 7 returns false and leaves the holder unchanged, and a value that is
        // not a PrompterHelpHolder throws ClassCastException.
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (PrompterHelpHolder) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.clickable_row_view3, 3);
    }
}
