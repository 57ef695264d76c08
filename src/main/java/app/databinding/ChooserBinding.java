/*
 * Abstract data-binding holder for the chooser layout. inflate builds it with no parent and no
 * attachment, then casts the result. Concrete subclasses implement the two setters that fill
 * sourceItem and targetItem.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.sheet.ItemViewHolder;
import app.sheet.ListItem;
import com.dravelio.glasses.R;

public abstract class ChooserBinding extends ViewDataBinding {

    /**
     * Assigned zero once in the static block and final after that.
     */
    public static final int sStateCount;
    public ItemViewHolder targetItem;
    public ListItem sourceItem;

    static {
        sStateCount = 0;
    }

    public static ChooserBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if the binding made for R.layout.chooser is not a
        // ChooserBinding.
        return (ChooserBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chooser, null, false, null);
    }

    public abstract void setSourceItem(ListItem sourceItem);

    public abstract void setTargetItem(ItemViewHolder targetItem);

    public ChooserBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

}
