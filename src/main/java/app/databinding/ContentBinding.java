/*
 * Inflates a fixed layout and checks, in a fixed order, that seven child views exist, keeping the
 * last four as plain View fields. The first missing view ends the search and is reported by its
 * resource name in a NullPointerException, so a returned binding always holds four non-null views.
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

public final class ContentBinding {
    @NonNull
    public final View firstView;
    @NonNull
    public final View secondView;
    @NonNull
    public final View thirdView;
    @NonNull
    public final View fourthView;

    public ContentBinding(@NonNull View view, @NonNull View view2, @NonNull View view3, @NonNull View view4) {
        this.firstView = view;
        this.secondView = view2;
        this.thirdView = view3;
        this.fourthView = view4;
    }

    @NonNull
    public static ContentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given and attachToRoot is false, so the view comes back detached and
        // without layout params from a container.
        View inflate = layoutInflater.inflate(2131624119, (ViewGroup) null, false);
        // i5 holds the id reported when a required view is missing.
        int i5 = 2131427570;
        // The frame, card and image views are only checked for presence and are not kept in the
        // binding, yet the layout still fails here if any of them is absent.
        if (((FrameLayout) ViewBindings.findChildViewById(inflate, 2131427570)) != null) {
            i5 = 2131427634;
            if (((CardView) ViewBindings.findChildViewById(inflate, 2131427634)) != null) {
                i5 = 2131428024;
                if (((ImageView) ViewBindings.findChildViewById(inflate, 2131428024)) != null) {
                    i5 = 2131429209;
                    // The four views found from here on become firstView to fourthView in lookup
                    // order; their concrete types are not checked.
                    View findViewByIdRecursive = ViewBindings.findChildViewById(inflate, 2131429209);
                    if (findViewByIdRecursive != null) {
                        i5 = 2131429210;
                        View findViewByIdRecursive2 = ViewBindings.findChildViewById(inflate, 2131429210);
                        if (findViewByIdRecursive2 != null) {
                            i5 = 2131429211;
                            View findViewByIdRecursive3 = ViewBindings.findChildViewById(inflate, 2131429211);
                            if (findViewByIdRecursive3 != null) {
                                i5 = 2131429212;
                                View findViewByIdRecursive4 = ViewBindings.findChildViewById(inflate, 2131429212);
                                if (findViewByIdRecursive4 != null) {
                                    // The cast requires the inflated root to be a RelativeLayout;
                                    // any other root type throws ClassCastException before the
                                    // binding is built.
                                    RelativeLayout relativeLayout = (RelativeLayout) inflate;
                                    return new ContentBinding(findViewByIdRecursive, findViewByIdRecursive2, findViewByIdRecursive3, findViewByIdRecursive4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null; i5 then holds the id of the first missing view.
        // For example, if the card view is absent, i5 was set to its id just before that lookup,
        // so that is the name reported.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i5)));
    }
}
