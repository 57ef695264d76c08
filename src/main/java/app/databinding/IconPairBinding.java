/*
 * Holds the two image views of a layout that shows a start icon and an end icon, with no bound
 * variables; inflate creates it from the icon pair layout, unattached and without a parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class IconPairBinding extends ViewDataBinding {
    public final AppCompatImageView endIcon;
    public final AppCompatImageView startIcon;

    /**
     * The first image view becomes the start icon and the second the end icon; the base gets 0, as
     * with the other variable-free layouts here.
     */
    public IconPairBinding(DataBindingComponent dataBindingComponent, View view, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2) {
        super(0, view, dataBindingComponent);
        this.startIcon = appCompatImageView;
        this.endIcon = appCompatImageView2;
    }

    public static IconPairBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (IconPairBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.icon_pair, null, false, null);
    }
}
