package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.sheet.ItemViewHolder;
import app.sheet.ListItem;

public abstract class ChooserBinding extends Z.w_2 {

    /**
     * Set once in the static block and always 0.
     */
    public static final int sStateCount;
    public ItemViewHolder targetItem;
    public ListItem sourceItem;

    static {
        sStateCount = 0;
    }

    public static ChooserBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        return (ChooserBinding) Z.w_2.l(inflater, 2131624195, null, false, null);
    }

    public abstract void setSourceItem(ListItem sourceItem);

    public abstract void setTargetItem(ItemViewHolder targetItem);

    /**
     * Takes the binding component as Object and leaves the first argument to the subclass.
     */
    public ChooserBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

}
