/*
 * Abstract data-binding holder for the activity_settings_edit screen. It holds a confirm button,
 * title and message text, an input field, a frame container, an icon, two relative-layout rows, a
 * switch, and label, hint and footer text, plus an OwnerHolder listener and a
 * MemoryDetailViewModel presenter. The constructor passes 1 as the observable field count and
 * stores the views; inflate creates the layout unattached and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.listeners.MemoryDetailViewModel;
import app.listeners.OwnerHolder;
import com.dravelio.glasses.R;

public abstract class SettingsEditBinding extends ViewDataBinding {
    public final Button confirmButton;

    public final TextView titleView;

    public final TextView messageView;

    public final LinearLayout contentLayout;

    public final EditText inputField;

    public final FrameLayout container;

    public final ImageView iconView;

    public final LinearLayout rootLayout;

    public final RelativeLayout firstRow;

    public final RelativeLayout secondRow;

    public final SwitchCompat toggleSwitch;

    public final TextView labelView;

    public final TextView hintView;

    public final TextView footerView;

    /**
     * Public and non-final with no setter here, so it stays null until assigned from outside.
     */
    public OwnerHolder listener;

    /**
     * Same as listener: null until assigned, and read by whatever subclass binds this layout.
     */
    public MemoryDetailViewModel presenter;

    /**
     * Several parameters share a type (four TextViews, two LinearLayouts, two RelativeLayouts), so
     * swapped arguments compile and bind the wrong view.
     */
    public SettingsEditBinding(DataBindingComponent bindingComponent, View contentView, Button confirmButton, TextView titleView, TextView messageView, LinearLayout contentLayout, EditText inputField, FrameLayout container, ImageView iconView, LinearLayout rootLayout, RelativeLayout firstRow, RelativeLayout secondRow, SwitchCompat toggleSwitch, TextView labelView, TextView hintView, TextView footerView) {
        super(1, contentView, bindingComponent);
        this.confirmButton = confirmButton;
        this.titleView = titleView;
        this.messageView = messageView;
        this.contentLayout = contentLayout;
        this.inputField = inputField;
        this.container = container;
        this.iconView = iconView;
        this.rootLayout = rootLayout;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.toggleSwitch = toggleSwitch;
        this.labelView = labelView;
        this.hintView = hintView;
        this.footerView = footerView;
    }

    public static SettingsEditBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Null parent and attachToParent false, so the caller attaches the root; the cast throws
        // ClassCastException if the mapper yields another binding type.
        final ViewDataBinding view = inflateInternal(inflater, R.layout.activity_settings_edit, null, false, null);
        return (SettingsEditBinding) view;
    }

}
