/*
 * Declares the base binding for the settings grid layout: one icon and eight LinearLayouts fixed
 * by the constructor, plus a BooleanStateViewModel and an AppDialogHolder assigned later. inflate
 * builds it through ViewDataBinding.inflateInternal without a parent and casts the result. The
 * concrete subclass is whatever the binding mapper returns for settings_grid.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog.AppDialogHolder;
import app.dialog.BooleanStateViewModel;
import com.dravelio.glasses.R;

public abstract class SettingsGridBinding extends ViewDataBinding {
    /**
     * Both variables are mutable and stay null until something assigns them, so code reading them
     * has to allow for null.
     */
    public BooleanStateViewModel stateViewModel;
    public AppDialogHolder dialogHolder;
    public final ImageView iconView;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final LinearLayout fourthLayout;
    public final LinearLayout fifthLayout;
    public final LinearLayout sixthLayout;
    public final LinearLayout seventhLayout;
    public final LinearLayout eighthLayout;

    public SettingsGridBinding(DataBindingComponent bindingComponent, View view, ImageView iconView, LinearLayout firstLayout,
            LinearLayout secondLayout, LinearLayout thirdLayout, LinearLayout fourthLayout, LinearLayout fifthLayout,
            LinearLayout sixthLayout, LinearLayout seventhLayout, LinearLayout eighthLayout) {
        super(4, view, bindingComponent);
        this.iconView = iconView;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.fifthLayout = fifthLayout;
        this.sixthLayout = sixthLayout;
        this.seventhLayout = seventhLayout;
        this.eighthLayout = eighthLayout;
    }

    public static SettingsGridBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        // A null parent with attach false returns the root detached, and the caller must add it to
        // a hierarchy; the cast throws ClassCastException for any other binding type.
        return (SettingsGridBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.settings_grid, null, false, null);
    }
}
