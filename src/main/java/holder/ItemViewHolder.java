package holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

/** A list row holder whose row layout is a data-binding layout; binding is the row's binding. */
public final class ItemViewHolder extends BaseViewHolder {
    public final ViewDataBinding binding;

    public ItemViewHolder(ViewGroup parent, int layoutId) {
        this(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false));
    }

    private ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
