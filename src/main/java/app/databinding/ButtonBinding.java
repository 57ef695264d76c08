package app.databinding;

import android.view.View;
import android.widget.Button;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.dialog2.DialogBinding;
import app.dialog2.DialogModel;

/**
 * A dialog's button row: the action button and the dialog model and item it shows. Five observed
 * fields of the model.
 */
public abstract class ButtonBinding extends ViewDataBinding {
    public final Button actionButton;
    public DialogModel model;
    public DialogBinding itemModel;

    public ButtonBinding(DataBindingComponent component, View root, Button actionButton) {
        super(5, root, component);
        this.actionButton = actionButton;
    }
}
