/*
 * Abstract base that holds a title TextView and two variable slots, an ItemAdapter and a
 * ModelWrapper. Subclasses such as AdapterListBinding write the slots in setVariable and read them
 * when binding or handling clicks. inflate creates an instance from its layout resource.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.items.ItemAdapter;
import app.ui.items.ModelWrapper;

public abstract class ListItemTitleBinding extends ViewDataBinding {
    public final TextView titleView;

    /**
     * Written by AdapterListBinding.setVariable for id 1 and passed to its RecyclerView on the
     * next bind.
     */
    public ItemAdapter adapter;

    /**
     * Written for id 7 and only read when the icon is tapped; it can stay null, so readers check
     * it first.
     */
    public ModelWrapper dialog;

    public ListItemTitleBinding(DataBindingComponent dataBindingComponent, View view, TextView textView) {
        super(0, view, dataBindingComponent);
        this.titleView = textView;
    }

    public static ListItemTitleBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (ListItemTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131624135, null, false, null);
    }
}
