/*
 * Holds the views of the base_item layout as final fields, plus the values bound into them: an
 * AudioState view model and three Boolean flags. inflate builds the layout with no parent and
 * unattached, then casts the binding to this type. Each view reference is handed in through the
 * constructor and stays fixed for the binding's life. The setters are abstract, so a subclass
 * decides how values reach the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;

public abstract class BaseItemBinding extends ViewDataBinding {
    public final View topView;
    public final ImageView leadingIcon;
    public final ImageView trailingIcon;
    public final ImageView statusIcon;
    public final LinearLayout contentLayout;
    public final TextView titleText;
    public final ImageView actionIcon;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView footerText;

    /**
     * The three flags are boxed Booleans, so each can be null as well as true or false.
     */
    public AudioState viewModel;
    public Boolean flagLocked;
    public Boolean flagSelected;
    public Boolean flagVisible;

    public BaseItemBinding(DataBindingComponent root, View rootView, View topView, ImageView leadingIcon, ImageView trailingIcon, ImageView statusIcon, LinearLayout contentLayout, TextView titleText, ImageView actionIcon, TextView subtitleText, TextView detailText, TextView footerText) {
        // The first super argument is 0 here, where the navigation base passes 3 for its three
        // observed-field slots.
        super(0, rootView, root);
        this.topView = topView;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.statusIcon = statusIcon;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.actionIcon = actionIcon;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    public static BaseItemBinding inflate(LayoutInflater inflater) {
        // The cast fails with ClassCastException if the layout's binding does not extend this
        // class.
        return (BaseItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.base_item, null, false, null);
    }

    public abstract void setViewModel(AudioState viewModel);
    public abstract void setSelected(Boolean flag);
    public abstract void setVisible(Boolean flag);
    public abstract void setLocked(Boolean flag);
}
