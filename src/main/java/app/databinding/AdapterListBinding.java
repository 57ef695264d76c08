/*
 * Binds a list layout made of a root LinearLayout, an icon, a RecyclerView and a title view. It
 * pushes an ItemAdapter into the RecyclerView and dismisses a ModelWrapper's model when the icon
 * is clicked. Setters only record changes as bits in dirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and touches only the views
 * whose bits are set. Bit 1 marks the adapter, bit 2 the dialog wrapper and bit 4 a full
 * invalidation, which the constructor requests so the first pass installs everything.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.ui.items.ItemAdapter;
import app.ui.items.ModelWrapper;
import com.dravelio.glasses.R;

public class AdapterListBinding extends ListItemTitleBinding implements ItemClickCallback {
    public final PositionClickListener clickListener;
    public final RecyclerView recyclerView;
    public long dirtyFlags;

    public final ImageView iconView;

    /**
     * Maps the title view's id to slot 3 of the array built by mapBindings; slots 0 to 2 are the
     * other views the private constructor reads by index.
     */
    public static final SparseIntArray VIEW_ID_TO_INDEX = new SparseIntArray();

    static {
        VIEW_ID_TO_INDEX.put(R.id.adapter_list_title_view, 3);
    }

    public AdapterListBinding(View view) {
        this(view, ViewDataBinding.mapBindings(view, 4, null, VIEW_ID_TO_INDEX));
    }

    private AdapterListBinding(View view, Object[] views) {
        super(null, view, (TextView) views[3]);
        // Setting every bit and then calling invalidateAll leaves exactly bit 4, so the first
        // executeBindings pass both attaches the click listener and sets the adapter.
        this.dirtyFlags = -1L;

        ((LinearLayout) views[0]).setTag(null);
        this.iconView = (ImageView) views[1];
        this.iconView.setTag(null);
        this.recyclerView = (RecyclerView) views[2];
        this.recyclerView.setTag(null);
        setRootTag(view);
        // Built once here with this binding as its callback, so icon clicks reach onItemClicked;
        // it is attached to the icon only on a full rebind.
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override // app.click.ItemClickCallback
    public final void onItemClicked(int position) {
        ModelWrapper modelWrapper = this.dialog;
        if (modelWrapper != null) {
            modelWrapper.model.dismiss();
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ItemAdapter itemAdapter = this.adapter;
        // Mask 5 covers the adapter bit and the full-invalidation bit, so the adapter is reset
        // after setVariable(1, ...) or invalidateAll; a dialog change (bit 2) alone updates no
        // view, because the wrapper is read only at click time.
        long j2 = j & 5;
        if ((j & 4) != 0) {
            this.iconView.setOnClickListener(this.clickListener);
        }
        if (j2 != 0) {
            this.recyclerView.setAdapter(itemAdapter);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            try {
                if (this.dirtyFlags == 0) {
                    return false;
                }
                return true;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            try {
                this.dirtyFlags = 4L;
            } catch (Throwable th) {
                throw th;
            }
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the adapter and id 7 the dialog wrapper; any other id returns false.
        // Example: setVariable(1, a) sets bit 1, so the next pass sees j = 1, j & 5 = 1 sets the
        // adapter, and j & 4 = 0 leaves the listener alone.
        if (1 == variableId) {
            this.adapter = (ItemAdapter) variable;
            synchronized (this) {
                try {
                    this.dirtyFlags |= 1;
                } finally {
                }
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        } else if (7 == variableId) {
            this.dialog = (ModelWrapper) variable;
            synchronized (this) {
                try {
                    this.dirtyFlags |= 2;
                } finally {
                }
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        } else {
            return false;
        }
    }
}
