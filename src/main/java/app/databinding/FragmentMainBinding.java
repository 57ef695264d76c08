/*
 * Plain view binding for the main fragment layout, with no data-binding variables. inflate
 * inflates the layout with no parent, then looks up required children by id one after another and
 * stops at the first one missing. Only when all fourteen are present does it build the binding.
 * The variable i holds the id currently being looked up, so the exception can name the missing
 * view. One image and four text views must exist but are not kept, and the included bar is wrapped
 * in its own PanelBinding.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class FragmentMainBinding {
    public final Button firstButton;
    public final ImageView imageView;
    public final ConstraintLayout rootView;
    public final Button secondButton;
    public final RecyclerView recyclerView;
    public final Button thirdButton;
    public final TextView titleText;
    public final LinearLayout contentLayout;
    public final PanelBinding includedBar;
    public final RelativeLayout toolbarLayout;

    /**
     * Keeps every reference as given; inflate only reaches this constructor after checking that
     * each view is non-null.
     */
    public FragmentMainBinding(ConstraintLayout rootView, Button button, Button button2, Button button3, ImageView imageView2, LinearLayout linearLayout, RecyclerView recyclerView, RelativeLayout relativeLayout, PanelBinding panelBinding, TextView textView) {
        this.rootView = rootView;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.imageView = imageView2;
        this.contentLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.toolbarLayout = relativeLayout;
        this.includedBar = panelBinding;
        this.titleText = textView;
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToParent false returns the layout's own root, detached from any
        // hierarchy.
        View root = inflater.inflate(2131623977, null, false);
        // i is reassigned to each id just before its lookup, so after a failure it still names the
        // view that was missing.
        int i = 2131427547;
        Button firstButton = (Button) ViewBindings.findChildViewById(root, 2131427547);
        if (firstButton != null) {
            i = 2131427548;
            Button secondButton = (Button) ViewBindings.findChildViewById(root, 2131427548);
            if (secondButton != null) {
                i = 2131427549;
                Button thirdButton = (Button) ViewBindings.findChildViewById(root, 2131427549);
                if (thirdButton != null) {
                    i = 2131428006;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, 2131428006);
                    if (imageView != null) {
                        i = 2131428007;
                        // The second image, not the first, is the one kept in imageView.
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(root, 2131428007);
                        if (imageView2 != null) {
                            // The root is cast here, midway through the checks; a root of another
                            // type throws ClassCastException instead of the missing-view error.
                            ConstraintLayout rootView2 = (ConstraintLayout) root;
                            i = 2131428530;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(root, 2131428530);
                            if (linearLayout != null) {
                                i = 2131428701;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, 2131428701);
                                if (recyclerView != null) {
                                    i = 2131428767;
                                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(root, 2131428767);
                                    if (relativeLayout != null) {
                                        i = 2131428953;
                                        View includedView = ViewBindings.findChildViewById(root, 2131428953);
                                        if (includedView != null) {
                                            // The included view is wrapped by PanelBinding.bind
                                            // into a nested binding, which is exposed as
                                            // includedBar.
                                            PanelBinding includedBar = PanelBinding.bind(includedView);
                                            i = 2131429069;
                                            TextView titleText = (TextView) ViewBindings.findChildViewById(root, 2131429069);
                                            if (titleText != null) {
                                                i = 2131429070;
                                                // These four text views are only checked for
                                                // presence, and the lookup results are not kept.
                                                if (((TextView) ViewBindings.findChildViewById(root, 2131429070)) != null) {
                                                    i = 2131429071;
                                                    if (((TextView) ViewBindings.findChildViewById(root, 2131429071)) != null) {
                                                        i = 2131429072;
                                                        if (((TextView) ViewBindings.findChildViewById(root, 2131429072)) != null) {
                                                            i = 2131429073;
                                                            if (((TextView) ViewBindings.findChildViewById(root, 2131429073)) != null) {
                                                                return new FragmentMainBinding(rootView2, firstButton, secondButton, thirdButton, imageView2, linearLayout, recyclerView, relativeLayout, includedBar, titleText);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns i into a readable
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(i)));
    }
}
