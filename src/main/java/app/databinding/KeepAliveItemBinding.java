/*
 * Binds one keep-alive settings row. Its title text comes from the label variable, and a click on
 * the row maps the row's position to a phone brand and opens the device list screen with it. The
 * row has no observable fields, so only setItem (bit 0x1), setLabel (0x2) and invalidateAll (0x4)
 * mark it dirty.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.delegate.ResultDispatcher;
import app.keepalive.AppUtils;
import app.text.StringUtils;
import app.ui.settings.SettingItemViewHolder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveFragment;
import media.adapter.OptionAdapter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class KeepAliveItemBinding extends TitleBinding implements ItemClickCallback {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout rootLayout;
    public final PositionClickListener clickListener;
    /**
     * Bits are 0x1 item, 0x2 label and 0x4 full invalidate. The field starts at all ones until the
     * constructor's invalidateAll sets 0x4.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title_container, 2);
    }

    public KeepAliveItemBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 3, null, sViewsWithIds));
    }

    private KeepAliveItemBinding(View root, Object[] bindings) {
        // Slot 2 is the title container found by id and slot 1 is the title text view; both go to
        // the base class, which holds titleText.
        super(null, root, ((View) bindings[2]), ((TextView) bindings[1]));
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int arg1, Object obj) {
        // The row has no observable fields, so a field change never asks for a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        String label = this.label;
        long labelDirty = dirtyFlags & 0x6L;
        // The click listener is attached only on a full invalidate, which the constructor
        // triggers, and the item is read only at click time. A new label alone (0x2) just rewrites
        // the title.
        if ((dirtyFlags & 0x4L) != 0L) {
            this.rootLayout.setOnClickListener(clickListener);
        }
        if (labelDirty != 0L) {
            MediaStabilizeUtils.setText(this.titleText, label);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setItem((SettingItemViewHolder) variable);
        }
        else if (29 == variableId) {
            setLabel((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setItem(SettingItemViewHolder Item) {
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final void setLabel(String Label) {
        this.label = Label;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public final void onItemClicked(int sourceId) {
        SettingItemViewHolder item = this.item;
        if (item != null) {
            OptionAdapter adapter = item.observable;
            if ((ResultDispatcher) adapter.selectedKey != null) {
                StringBuilder builder = new StringBuilder("onClick = ");
                int position = item.position;
                StringUtils.append(builder, (String) ((List) adapter.data).get(position));
                ResultDispatcher dispatcher = (ResultDispatcher) adapter.selectedKey;
                int brandPosition = item.position;
                KeepAliveFragment fragment = (KeepAliveFragment) dispatcher.target;
                // first known brand whose name appears in this item's brand list, else "other"
                Iterator iterator = Arrays.asList(AppUtils.BRAND_NAMES).iterator();
                String brand;
                do {
                    if (!iterator.hasNext()) {
                        brand = "other";
                        break;
                    }
                    brand = (String) iterator.next();
                } while (!AppUtils.BRAND_CODES[brandPosition].contains(brand.toLowerCase()));
                Bundle resultDispatcher = new Bundle();
                resultDispatcher.putString("phone_brand", brand);
                // The chosen brand goes to the device list destination under the "phone_brand"
                // key, with no navigation options.
                NavHostFragment.findNavController(fragment).navigate(R.id.deviceListFragment, resultDispatcher, null);
            }
        }
    }
}
