/*
 * Declares a data-binding for a list item that keeps no child view references, only a public data
 * field for a dialogue guide holder. inflate builds it through ViewDataBinding and casts the
 * result.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import dialogue.DialogueGuideFragmentHolder;

public abstract class ListItemBinding4 extends ViewDataBinding {

    /**
     * Null until a caller assigns it.
     */
    public DialogueGuideFragmentHolder data;

    public static ListItemBinding4 inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ListItemBinding4) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_3, null, false, null);
    }

    /**
     * Hands the first argument and the component straight to the base class instead of fixing them
     * here.
     */
    public ListItemBinding4(int i, View view, Object component) {
        super(i, view, component);
    }
}
