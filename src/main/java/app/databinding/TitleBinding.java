/*
 * Declares the title row binding. It holds a divider view, the title TextView, and two values that
 * a subclass sets through setItem and setLabel. inflate builds the binding from the title layout
 * and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.ui.settings.SettingItemViewHolder;
import com.dravelio.glasses.R;

public abstract class TitleBinding extends ViewDataBinding {
    public SettingItemViewHolder item;
    public String label;
    public final View divider;
    public final TextView titleText;
    public TitleBinding(DataBindingComponent component, View root_, View divider, TextView titleText) {
        super(0, root_, component);
        this.divider = divider;
        this.titleText = titleText;
    }

    public static TitleBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (TitleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.title, null, false, null);
    }

    public abstract void setItem(SettingItemViewHolder item);

    public abstract void setLabel(String label);
}
