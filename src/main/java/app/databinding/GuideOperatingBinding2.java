/*
 * Inflates a fixed layout with no parent, checks eight child views in a fixed order, and returns a
 * binding over the root and five of those views. If any lookup returns null, inflate throws
 * NullPointerException naming that resource, so callers never receive a partial binding. The
 * constructor only stores the references it is passed.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class GuideOperatingBinding2 {
    public final ConstraintLayout rootView;
    /**
     * Holds the view with ID R.id.leftButton.
     */
    public final Button confirmButton;
    /**
     * Holds the view with ID R.id.rightButton.
     */
    public final Button cancelButton;
    /**
     * Holds the view with ID R.id.guide_operating_linear_layout.
     */
    public final LinearLayout contentLayout;
    /**
     * Holds R.id.button_bar_text_view; subtitleView holds R.id.button_bar_text_view2.
     */
    public final TextView titleView;
    public final TextView subtitleView;

    public static GuideOperatingBinding2 inflate(LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the view is returned detached and the caller
        // must add it to a hierarchy.
        View view = layoutInflater.inflate(2131624126, null, false);
        // i is set to each ID before its lookup, so the exception names the first missing view.
        // The barrier, the button R.id.guide_operating_button and the LinearLayout R.id.button_bar_linear_layout are checked but not
        // kept.
        int i = R.id.button_bar_barrier;
        if (((Barrier) ViewBindings.findChildViewById(view, R.id.button_bar_barrier)) != null) {
            i = R.id.leftButton;
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.leftButton);
            if (button != null) {
                i = R.id.guide_operating_button;
                if (((Button) ViewBindings.findChildViewById(view, R.id.guide_operating_button)) != null) {
                    i = R.id.rightButton;
                    Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.rightButton);
                    if (button2 != null) {
                        i = R.id.guide_operating_linear_layout;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.guide_operating_linear_layout);
                        if (linearLayout != null) {
                            i = R.id.button_bar_text_view;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.button_bar_text_view);
                            if (textView != null) {
                                i = R.id.button_bar_text_view2;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.button_bar_text_view2);
                                if (textView2 != null) {
                                    i = R.id.button_bar_linear_layout;
                                    if (((LinearLayout) ViewBindings.findChildViewById(view, R.id.button_bar_linear_layout)) != null) {
                                        // The root must be a ConstraintLayout. Arguments go in
                                        // this order: left button, right button, content layout,
                                        // then the two text views.
                                        return new GuideOperatingBinding2((ConstraintLayout) view, button, button2, linearLayout, textView, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message carries the full resource name of i, which is the first view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public GuideOperatingBinding2(ConstraintLayout constraintLayout, Button button, Button button2, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.rootView = constraintLayout;
        this.confirmButton = button;
        this.cancelButton = button2;
        this.contentLayout = linearLayout;
        this.titleView = textView;
        this.subtitleView = textView2;
    }
}
