package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.items.ItemViewHolder;
import app.ui.items.ToggleItemModel;

/**
 * Holds item and option state for a selector layout. Subclasses supply the setters.
 */
public abstract class SelectorBinding extends Z.w_2 {
    public ItemViewHolder itemState;
    public ToggleItemModel optionState;
    public static final int DEFAULT_MODE = 0;

    public SelectorBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static SelectorBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast throws ClassCastException if the layout is bound to another binding class.
        return (SelectorBinding) Z.w_2.l(inflater, 2131624231, null, false, null);
    }

    public abstract void setItemState(ItemViewHolder itemState);

    public abstract void setOptionState(ToggleItemModel optionState);
}
