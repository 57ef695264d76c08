/*
 * Inflates a layout by its numeric resource id without a parent and requires a child with the
 * image_layout_image id, throwing NullPointerException with that id's resource name when it is
 * missing. The root must be a LinearLayout, and the returned object keeps no view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.dravelio.glasses.R;

public final class ImageLayoutBinding {
    public static ImageLayoutBinding inflate(LayoutInflater inflater) {
        View view;
        view = inflater.inflate(2131624120, null, false);
        ImageView _image = (ImageView) ViewBindings.findChildViewById(view, R.id.image_layout_image);
        if (_image == null) {
            String missingId = view.getResources().getResourceName(R.id.image_layout_image);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        LinearLayout root = (LinearLayout) view;
        return new ImageLayoutBinding();
    }
}
