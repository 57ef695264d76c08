/*
 * Declares the binding for one timbre list row: a RadioButton plus item and view-holder fields,
 * with abstract setters that a concrete subclass implements. inflate builds a detached row from
 * the timbre_item layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.ui.settings.AiTimbreViewHolder;

public abstract class TimbreItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final RadioButton radioButton;
    public AiTimbreItem mItem;
    public AiTimbreViewHolder mViewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public TimbreItemBinding(DataBindingComponent bindingComponent, View root, RadioButton radioButton) {
        // Declares one observable local field to the superclass.
        super(1, root, bindingComponent);
        this.radioButton = radioButton;
    }

    /**
     * Passes no parent, so the row's layout parameters come from whatever later attaches it.
     */
    public static TimbreItemBinding inflate(LayoutInflater inflater) {
        // touches the shared mapper so it is initialised before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (TimbreItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.timbre_item, null, false, null);
    }

    public abstract void setViewModel(AiTimbreViewHolder viewModel);

    public abstract void setItem(AiTimbreItem item);
}
