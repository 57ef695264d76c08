/*
 * Abstract binding for the selector layout with two variables, an item holder and a toggle model,
 * whose setters subclasses must implement. inflate builds it from R.layout.selector with no parent
 * or binding component and casts the result to this type, so the layout must map to a subclass.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.items.ItemViewHolder;
import app.ui.items.ToggleItemModel;
import com.dravelio.glasses.R;

public abstract class SelectorBinding extends ViewDataBinding {
    public ItemViewHolder itemState;
    public ToggleItemModel optionState;
    public static final int DEFAULT_MODE = 0;

    public SelectorBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static SelectorBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SelectorBinding) ViewDataBinding.inflateInternal(inflater, R.layout.selector, null, false, null);
    }

    public abstract void setItemState(ItemViewHolder itemState);

    public abstract void setOptionState(ToggleItemModel optionState);
}
