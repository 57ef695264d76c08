/*
 * Inflates a layout with no parent and checks, one by one, that seven child views exist, keeping
 * only the four content views in the binding. Each step stores the id it is about to look up in i5
 * before the lookup, so when a lookup returns null the exception names that exact view. The frame
 * layout, card view and icon are required but not kept.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import com.dravelio.glasses.R;

public final class ContentBinding {
    @NonNull
    public final View firstView;
    @NonNull
    public final View secondView;
    @NonNull
    public final View thirdView;
    @NonNull
    public final View fourthView;

    /**
     * Stores the four content views in argument order; it does no checks of its own, so callers
     * must pass views that were already found.
     */
    public ContentBinding(@NonNull View view, @NonNull View view2, @NonNull View view3, @NonNull View view4) {
        this.firstView = view;
        this.secondView = view2;
        this.thirdView = view3;
        this.fourthView = view4;
    }

    @NonNull
    public static ContentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the root comes back unattached and its XML
        // layout parameters are not applied.
        View inflate = layoutInflater.inflate(2131624119, (ViewGroup) null, false);
        // i5 holds the id reported when a required view is missing.
        int i5 = R.id.content_frame_layout;
        if (((FrameLayout) ViewBindings.findChildViewById(inflate, R.id.content_frame_layout)) != null) {
            i5 = R.id.content_card_view;
            if (((CardView) ViewBindings.findChildViewById(inflate, R.id.content_card_view)) != null) {
                i5 = R.id.list_item_icon;
                if (((ImageView) ViewBindings.findChildViewById(inflate, R.id.list_item_icon)) != null) {
                    i5 = R.id.content_view;
                    View findViewByIdRecursive = ViewBindings.findChildViewById(inflate, R.id.content_view);
                    if (findViewByIdRecursive != null) {
                        i5 = R.id.content_view2;
                        View findViewByIdRecursive2 = ViewBindings.findChildViewById(inflate, R.id.content_view2);
                        if (findViewByIdRecursive2 != null) {
                            i5 = R.id.content_view3;
                            View findViewByIdRecursive3 = ViewBindings.findChildViewById(inflate, R.id.content_view3);
                            if (findViewByIdRecursive3 != null) {
                                i5 = R.id.content_view4;
                                View findViewByIdRecursive4 = ViewBindings.findChildViewById(inflate, R.id.content_view4);
                                if (findViewByIdRecursive4 != null) {
                                    // Reached only after all seven lookups succeed; the cast
                                    // throws ClassCastException if the layout root is not a
                                    // RelativeLayout.
                                    RelativeLayout relativeLayout = (RelativeLayout) inflate;
                                    return new ContentBinding(findViewByIdRecursive, findViewByIdRecursive2, findViewByIdRecursive3, findViewByIdRecursive4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id left in i5 into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i5)));
    }
}
