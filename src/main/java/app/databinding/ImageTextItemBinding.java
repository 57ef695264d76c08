/*
 * Inflates a list row layout and checks for four required children, two image views and two text
 * views, storing them with the RelativeLayout root. Each id goes into i5 before its lookup, so a
 * missing view is named in the exception. inflate is the parentless shortcut to inflateWithParent.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dravelio.glasses.R;

public final class ImageTextItemBinding {
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView arrowView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final RelativeLayout rootView;

    /**
     * Stores the root and the four child views as given; callers pass views that were already
     * checked for null.
     */
    public ImageTextItemBinding(@NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = relativeLayout;
        this.iconView = imageView;
        this.arrowView = imageView2;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    @NonNull
    public static ImageTextItemBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        // The parent, when given, supplies layout parameters only; attachToRoot false leaves it to
        // the caller to add the view.
        View inflate = layoutInflater.inflate(2131624230, viewGroup, false);
        // i5 holds the id reported when a required view is missing.
        int i5 = R.id.image_text_item_image_view;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.image_text_item_image_view);
        if (imageView != null) {
            i5 = R.id.iconImage;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(inflate, R.id.iconImage);
            if (imageView2 != null) {
                i5 = R.id.image_text_item_text_view;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.image_text_item_text_view);
                if (textView != null) {
                    i5 = R.id.image_text_item_text_view2;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.image_text_item_text_view2);
                    if (textView2 != null) {
                        // Reached only when all four lookups succeed; a root that is not a
                        // RelativeLayout throws ClassCastException here.
                        RelativeLayout relativeLayout = (RelativeLayout) inflate;
                        return new ImageTextItemBinding(relativeLayout, imageView, imageView2, textView, textView2);
                    }
                }
            }
        }
        // Thrown with the resource name of the first id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i5)));
    }

    @NonNull
    public static ImageTextItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's XML layout parameters are not applied.
        return inflateWithParent(layoutInflater, null);
    }
}
