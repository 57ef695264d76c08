/*
 * Inflates the image panel layout, requires that it contains an icon view, and returns a binding
 * that holds only the RelativeLayout root. inflate is bind with no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.binding3.ViewBindings;
import com.dravelio.glasses.R;

public final class RelativeImageBinding {

    public final RelativeLayout root;

    public RelativeImageBinding(RelativeLayout root) {
        this.root = root;
    }

    public static RelativeImageBinding bind(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.panel_image, container, false);
        // The icon must exist, or the exception below names its resource. It is not kept in the
        // binding.
        ImageView icon = (ImageView) ViewBindings.findChildViewById(v, R.id.icon);
        if (icon == null) {
            String missingId = v.getResources().getResourceName(R.id.icon);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a RelativeLayout, or this cast throws ClassCastException.
        return new RelativeImageBinding((RelativeLayout) v);
    }

    public static RelativeImageBinding inflate(LayoutInflater inflater) {
        return bind(inflater, null);
    }
}
