/*
 * Holds a check-box setting row's views and two Boolean variables that a subclass binds through
 * setChecked and setArrowVisible; the constructor stores each view without checking it.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;

/** A setting row with a check box, its labels and dividers, bound to checked and arrowVisible. */
public abstract class SettingItemBaseBinding extends ViewDataBinding {
    public final CheckBox checkBox;
    public final View divider;
    public final TextView subtitleView;
    /**
     * Typed as TextView, unlike divider, which is a plain View.
     */
    public final TextView topDivider;
    public final TextView statusLabel;
    public final TextView statusText;
    public final TextView label;
    public final TextView group;
    /**
     * Boxed Boolean, so besides true and false it may be null, which it is until assigned.
     */
    public Boolean checked;
    public Boolean arrowVisible;

    public SettingItemBaseBinding(DataBindingComponent component, View root, CheckBox checkBox,
            View divider, TextView subtitleView, TextView topDivider, TextView statusLabel,
            TextView statusText, TextView label, TextView group) {
        super(0, root, component);
        this.checkBox = checkBox;
        this.divider = divider;
        this.subtitleView = subtitleView;
        this.topDivider = topDivider;
        this.statusLabel = statusLabel;
        this.statusText = statusText;
        this.label = label;
        this.group = group;
    }

    public abstract void setChecked(Boolean checked);

    /**
     * Takes a boxed Boolean like setChecked, so null can be passed.
     */
    public abstract void setArrowVisible(Boolean arrowVisible);
}
