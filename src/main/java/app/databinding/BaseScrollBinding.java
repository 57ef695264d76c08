/*
 * Holds the views of the base_scroll layout, including two HandoffScrollView panes, plus the bound
 * values: an AudioState view model and an enabled flag. inflate builds the layout with no parent
 * and unattached and casts the result. The setters are abstract, so a subclass decides how values
 * reach the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.ui.decoration.AudioState;

import com.dravelio.glasses.R;
import com.dravelio.glasses.widget.HandoffScrollView;

public abstract class BaseScrollBinding extends ViewDataBinding {
    public final ImageView iconView;
    public final HandoffScrollView leftScroll;
    public final HandoffScrollView rightScroll;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView footerText;
    public final TextView captionText;
    public final TextView tipText;

    public AudioState viewModel;
    /**
     * The flag is boxed, so null is a possible value alongside true and false.
     */
    public Boolean flagEnabled;

    public BaseScrollBinding(DataBindingComponent root, View rootView, ImageView iconView, HandoffScrollView leftScroll, HandoffScrollView rightScroll, TextView titleText, TextView subtitleText, TextView detailText, TextView footerText, TextView captionText, TextView tipText) {
        super(0, rootView, root);
        this.iconView = iconView;
        this.leftScroll = leftScroll;
        this.rightScroll = rightScroll;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.footerText = footerText;
        this.captionText = captionText;
        this.tipText = tipText;
    }

    public static BaseScrollBinding inflate(LayoutInflater inflater) {
        // As with the item binding, the cast requires the layout's binding to extend this class,
        // or ClassCastException follows.
        return (BaseScrollBinding) ViewDataBinding.inflateInternal(inflater, R.layout.base_scroll, null, false, null);
    }

    public abstract void setViewModel(AudioState viewModel);
    public abstract void setEnabled(Boolean enabled);
}
