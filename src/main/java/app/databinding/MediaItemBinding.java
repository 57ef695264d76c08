/*
 * Inflates a fixed layout with no parent and checks it before handing out the item view. A missing
 * view ends inflation with a NullPointerException naming its resource, so a returned binding
 * always has a non-null item.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

/**
 * Keeps only the view with ID R.id.itemView. The image and text views must exist but are not stored.
 */
public final class MediaItemBinding {
    /**
     * Typed as View, so any view class with ID R.id.itemView is accepted.
     */
    public final View item;

    public static MediaItemBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624235, null, false);
        int i = R.id.itemView;
        View itemView = ViewBindings.findChildViewById(view, R.id.itemView);
        if (itemView != null) {
            i = R.id.media_item_image_view;
            if (((ImageView) ViewBindings.findChildViewById(view, R.id.media_item_image_view)) != null) {
                i = R.id.prompter_item_title_text;
                if (((TextView) ViewBindings.findChildViewById(view, R.id.prompter_item_title_text)) != null) {
                    // The root must be a LinearLayout, or this cast throws ClassCastException.
                    LinearLayout linearLayout = (LinearLayout) view;
                    return new MediaItemBinding(itemView);
                }
            }
        }
        // i names the first ID not found; for example, if the image is absent it is
        // R.id.media_item_image_view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public MediaItemBinding(View view) {
        this.item = view;
    }
}
