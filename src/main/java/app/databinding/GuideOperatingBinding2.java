/*
 * Inflates a guide layout, checks eight child views by id in a fixed order, and keeps the root,
 * two buttons, a LinearLayout and two text views. Variable i holds the id of the check currently
 * running, so the NullPointerException names the first missing view. Views that are only checked
 * for presence, namely a Barrier, one button and a second LinearLayout, are not stored.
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

public final class GuideOperatingBinding2 {
    /**
     * The inflated root; the caller must attach it, because inflate passes no parent.
     */
    public final ConstraintLayout rootView;
    public final Button confirmButton;
    public final Button cancelButton;
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final TextView subtitleView;

    public static GuideOperatingBinding2 inflate(LayoutInflater layoutInflater) {
        // A null parent with attachToRoot false returns the layout detached.
        View view = layoutInflater.inflate(2131624126, null, false);
        // i is reassigned before each lookup so that a failure at any depth leaves that id in i
        // for the exception.
        int i = 2131427527;
        if (((Barrier) ViewBindings.findChildViewById(view, 2131427527)) != null) {
            i = 2131427712;
            // The view found here becomes confirmButton.
            Button button = (Button) ViewBindings.findChildViewById(view, 2131427712);
            if (button != null) {
                i = 2131427714;
                // This button is required but not kept.
                if (((Button) ViewBindings.findChildViewById(view, 2131427714)) != null) {
                    i = 2131427716;
                    // The view found here becomes cancelButton, even though it is the third button
                    // id checked.
                    Button button2 = (Button) ViewBindings.findChildViewById(view, 2131427716);
                    if (button2 != null) {
                        i = 2131427718;
                        // Kept as contentLayout; the later LinearLayout lookup is only a presence
                        // check.
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131427718);
                        if (linearLayout != null) {
                            i = 2131427719;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131427719);
                            if (textView != null) {
                                i = 2131427720;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 2131427720);
                                if (textView2 != null) {
                                    i = 2131427721;
                                    if (((LinearLayout) ViewBindings.findChildViewById(view, 2131427721)) != null) {
                                        // The arguments follow the constructor order root,
                                        // confirm, cancel, content, title, subtitle; the root must
                                        // be a ConstraintLayout or the cast throws.
                                        return new GuideOperatingBinding2((ConstraintLayout) view, button, button2, linearLayout, textView, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a null lookup; getResourceName turns the id in i into its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Stores the six references as given, with no null checks.
     */
    public GuideOperatingBinding2(ConstraintLayout constraintLayout, Button button, Button button2, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.rootView = constraintLayout;
        this.confirmButton = button;
        this.cancelButton = button2;
        this.contentLayout = linearLayout;
        this.titleView = textView;
        this.subtitleView = textView2;
    }
}
