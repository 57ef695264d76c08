/*
 * Declares the itemModel and itemHandler variables for the list_item_2 layout as an abstract data
 * binding and leaves their handling to a subclass. inflate creates a detached instance through
 * inflateInternal and casts it, and the constructor forwards its arguments unchanged.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.state2.FormState;
import app.state2.SourceHolder;
import com.dravelio.glasses.R;

public abstract class ListItemBinding3 extends ViewDataBinding {
    public FormState itemModel;
    public SourceHolder itemHandler;

    public static ListItemBinding3 inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the binding utility class is initialised.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ListItemBinding3) inflateInternal(inflater, R.layout.list_item_2, null, false, null);
    }

    public ListItemBinding3(int i, View root, Object obj) {
        super(i, root, obj);
    }
}
