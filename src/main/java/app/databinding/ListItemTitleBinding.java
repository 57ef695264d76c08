/*
 * Base for a layout with a single title view that also carries two binding variables, an
 * ItemAdapter and a ModelWrapper. AdapterListBinding extends it and writes these fields from
 * setVariable. inflate builds the layout without a parent.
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
import com.dravelio.glasses.R;

public abstract class ListItemTitleBinding extends ViewDataBinding {
    public final TextView titleView;

    /**
     * Written by AdapterListBinding.setVariable for id 1 and read when that class rebinds its
     * RecyclerView; the dialog field below is written for id 7 and read on icon clicks.
     */
    public ItemAdapter adapter;

    public ModelWrapper dialog;

    public ListItemTitleBinding(DataBindingComponent dataBindingComponent, View view, TextView textView) {
        super(0, view, dataBindingComponent);
        this.titleView = textView;
    }

    public static ListItemTitleBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (ListItemTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.list_item_title, null, false, null);
    }
}
