/*
 * Declares the view references and the two layout variables for the activity_detail layout as an
 * abstract data binding, and inflate creates an instance through the shared binding machinery. The
 * constructor only stores the views it is handed, while model and presenter stay null until
 * something assigns them.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;
import prompter.PrompterListVm;

public abstract class ActivityDetailBinding extends ViewDataBinding {
    public final LinearLayout actionsLayout;
    public final LinearLayout containerLayout;
    public final ImageView iconView;
    public final TextView subtitleText;
    public final TextView valueText;
    /**
     * These are layout variables rather than views, so the constructor leaves them null and they
     * are not final, which lets them be assigned after construction.
     */
    public PrompterListVm model;
    public AudioState presenter;
    public final ImageView expandIcon;
    public final ImageView closeIcon;
    public final RecyclerView listView;
    public final ConstraintLayout topPanel;
    public final ConstraintLayout bottomPanel;
    public final TextView captionText;
    public final TextView titleText;
    public final TextView footerText;
    public final TextView hintText;

    /**
     * Arguments are matched by position, and the parameter order differs from the field
     * declaration order, so a caller must follow the parameter list (container, subtitle, value,
     * caption, actions and so on) rather than the field list.
     */
    public ActivityDetailBinding(DataBindingComponent component, View root, LinearLayout containerLayout, TextView subtitleText, TextView valueText, TextView captionText, LinearLayout actionsLayout, ImageView iconView, ImageView expandIcon, ImageView closeIcon, RecyclerView listView, ConstraintLayout topPanel, ConstraintLayout bottomPanel, TextView titleText, TextView footerText, TextView hintText) {
        // Passes the fixed value 5 as the base class's first argument, where the sibling abstract
        // bindings forward a value chosen by their subclass.
        super(5, root, component);
        this.containerLayout = containerLayout;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.captionText = captionText;
        this.actionsLayout = actionsLayout;
        this.iconView = iconView;
        this.expandIcon = expandIcon;
        this.closeIcon = closeIcon;
        this.listView = listView;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.titleText = titleText;
        this.footerText = footerText;
        this.hintText = hintText;
    }

    public static ActivityDetailBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the binding utility class is initialised.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and attachToParent false, the root is not attached to any parent and
        // the caller must add it to a hierarchy. The cast throws ClassCastException if the mapper
        // yields another binding type for this layout.
        return (ActivityDetailBinding) inflateInternal(inflater, R.layout.activity_detail, null, false, null);
    }
}
