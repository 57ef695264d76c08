/*
 * Keeps the views of one keep-alive row together with two variables, setting and handler, whose
 * abstract setters a subclass implements to push them into the views. The constructor only stores
 * the views it is given, checking none for null.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.ui.settings.KeepAliveItemViewHolder;

import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

/**
 * One keep-alive setting row: its icon, title and subtitle, the button that opens the system
 * setting, the done mark shown once it is set, and the divider under the row.
 */
public abstract class KeepAliveItemBinding2 extends ViewDataBinding {
    public final ImageView actionIcon;
    public final LinearLayout itemLayout;
    public final TextView subtitleText;
    public final TextView doneView;
    public final TextView settingButton;
    public final TextView titleText;
    public final View divider;
    /**
     * Public and not final, so it is null until assigned; this class never reads it.
     */
    public KeepAliveViewModel.KeepAliveItem setting;
    public KeepAliveItemViewHolder handler;

    /**
     * Arguments reach the base in the order 0, root, component, not the order this constructor
     * takes them.
     */
    public KeepAliveItemBinding2(DataBindingComponent component, View root, ImageView actionIcon,
            LinearLayout itemLayout, TextView subtitleText, TextView doneView, TextView settingButton,
            TextView titleText, View divider) {
        super(0, root, component);
        this.actionIcon = actionIcon;
        this.itemLayout = itemLayout;
        this.subtitleText = subtitleText;
        this.doneView = doneView;
        this.settingButton = settingButton;
        this.titleText = titleText;
        this.divider = divider;
    }

    public abstract void setSetting(KeepAliveViewModel.KeepAliveItem keepAliveItem);

    public abstract void setHandler(KeepAliveItemViewHolder keepAliveItemViewHolder);
}
