/*
 * Inflates the fragment_main layout and looks up each required child by id, building a binding of
 * direct view references only if every lookup succeeds. The lookups run in a fixed order inside
 * nested null checks. The variable i holds the id currently being looked up, so on the first
 * missing view control drops to a single throw that names it. Some children are only checked for
 * presence and not kept, and the included top section is wrapped by PanelBinding.bind.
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
import com.dravelio.glasses.R;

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

    public FragmentMainBinding(ConstraintLayout rootView, Button button, Button button2, Button button3, ImageView imageView2, LinearLayout linearLayout, RecyclerView recyclerView, RelativeLayout relativeLayout, PanelBinding panelBinding, TextView textView) {
        this.rootView = rootView;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        // imageView holds the constraint_image_image_view child; the fragment_main_image_view
        // lookup in inflate is only a presence check.
        this.imageView = imageView2;
        this.contentLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.toolbarLayout = relativeLayout;
        this.includedBar = panelBinding;
        this.titleText = textView;
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater) {
        // There is no parent and attachToRoot is false, so the returned root is detached and the
        // caller attaches it.
        View root = inflater.inflate(R.layout.fragment_main, null, false);
        // Set before each lookup so that the exception below names the id that failed. For
        // example, if relativeLayout is absent, i is R.id.relativeLayout when control reaches the
        // throw.
        int i = R.id.fragment_main_first_button;
        Button firstButton = (Button) ViewBindings.findChildViewById(root, R.id.fragment_main_first_button);
        if (firstButton != null) {
            i = R.id.fragment_main_second_button;
            Button secondButton = (Button) ViewBindings.findChildViewById(root, R.id.fragment_main_second_button);
            if (secondButton != null) {
                i = R.id.thirdButton;
                Button thirdButton = (Button) ViewBindings.findChildViewById(root, R.id.thirdButton);
                if (thirdButton != null) {
                    i = R.id.fragment_main_image_view;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, R.id.fragment_main_image_view);
                    if (imageView != null) {
                        i = R.id.constraint_image_image_view;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(root, R.id.constraint_image_image_view);
                        if (imageView2 != null) {
                            // Casting the root throws ClassCastException if the layout's top
                            // element is not a ConstraintLayout. The cast happens after five
                            // lookups, so a missing earlier child is reported first.
                            ConstraintLayout rootView2 = (ConstraintLayout) root;
                            i = R.id.fragment_main_linear_layout;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.fragment_main_linear_layout);
                            if (linearLayout != null) {
                                i = R.id.fragment_main_recycler_view;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.fragment_main_recycler_view);
                                if (recyclerView != null) {
                                    i = R.id.relativeLayout;
                                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(root, R.id.relativeLayout);
                                    if (relativeLayout != null) {
                                        i = R.id.topSection;
                                        // The top section is found as a plain View and handed to
                                        // PanelBinding.bind, whose result becomes includedBar.
                                        View includedView = ViewBindings.findChildViewById(root, R.id.topSection);
                                        if (includedView != null) {
                                            PanelBinding includedBar = PanelBinding.bind(includedView);
                                            i = R.id.fragment_main_title_text;
                                            TextView titleText = (TextView) ViewBindings.findChildViewById(root, R.id.fragment_main_title_text);
                                            if (titleText != null) {
                                                i = R.id.fragment_main_text_view;
                                                // The four text views from here on must exist, but
                                                // they are not stored in the binding.
                                                if (((TextView) ViewBindings.findChildViewById(root, R.id.fragment_main_text_view)) != null) {
                                                    i = R.id.fragment_main_text_view2;
                                                    if (((TextView) ViewBindings.findChildViewById(root, R.id.fragment_main_text_view2)) != null) {
                                                        i = R.id.fragment_main_text_view3;
                                                        if (((TextView) ViewBindings.findChildViewById(root, R.id.fragment_main_text_view3)) != null) {
                                                            i = R.id.constraint_image_text_view;
                                                            if (((TextView) ViewBindings.findChildViewById(root, R.id.constraint_image_text_view)) != null) {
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
        // Reached only when a lookup returns null; getResourceName turns i into a name of the form
        // package:id/entry for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(i)));
    }
}
