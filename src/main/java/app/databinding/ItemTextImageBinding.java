/*
 * View binding for item_text_image. It inflates the layout, looks up the icon, divider and label
 * by id, and wraps them with the root LinearLayout in a holder of final fields. The lookups are
 * checked in order, and the first missing view aborts inflation with a NullPointerException naming
 * its id, so a returned binding never has a null field. The one-argument inflate delegates with a
 * null parent.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;

public final class ItemTextImageBinding {
    public final LinearLayout rootView;
    public final ImageView iconView;
    public final View divider;
    public final TextView labelView;

    public ItemTextImageBinding(LinearLayout rootView, ImageView iconView, View divider,
            TextView labelView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.divider = divider;
        this.labelView = labelView;
    }

    public static ItemTextImageBinding inflate(LayoutInflater inflater) {
        // With a null parent, the inflated root gets no layout params generated from a parent.
        return inflate(inflater, null);
    }

    public static ItemTextImageBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToParent is false, so the caller adds rootView to parent itself; parent only
        // supplies layout params here.
        View root = inflater.inflate(R.layout.item_text_image, parent, false);
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(root, R.id.icon_act);
        if (iconView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.icon_act)));
        }
        View divider = ViewBindings.findChildViewById(root, R.id.dividing_line);
        if (divider == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.dividing_line)));
        }
        TextView labelView = (TextView) ViewBindings.findChildViewById(root, R.id.text_act);
        if (labelView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.text_act)));
        }
        // The root cast assumes the layout's top element is a LinearLayout; otherwise
        // ClassCastException is thrown.
        return new ItemTextImageBinding((LinearLayout) root, iconView, divider, labelView);
    }
}
