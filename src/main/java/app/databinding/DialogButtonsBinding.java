/*
 * Inflates a dialog layout whose root is a LinearLayout, then finds its two buttons, its title
 * text and its content layout and exposes them as final fields. The static inflate method looks
 * the children up in a fixed order and builds the binding only when every one is found. If any
 * lookup fails, it throws with the resource name of the first missing view.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.dravelio.glasses.R;

/**
 * Holds the views that inflate found; the constructor stores them as given, without null checks.
 */
public final class DialogButtonsBinding {
    public final LinearLayout rootView;

    public final Button leftButton;

    public final Button rightButton;

    public final TextView titleText;

    public final LinearLayout contentLayout;

    public DialogButtonsBinding(LinearLayout rootView, Button leftButton,
            Button rightButton, TextView titleText,
            LinearLayout contentLayout) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
    }

    /**
     * The view is inflated with no parent and is not attached, so the caller must add rootView to
     * its own container.
     */
    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(2131624129, null, false);
        // id is updated before each lookup, so when a lookup returns null it still names the view
        // that failed, for example the right button when only the left one was found.
        int id = R.id.leftButton;
        Button leftButton = (Button) ViewBindings.findChildViewById(root, R.id.leftButton);
        if (leftButton != null) {
            id = R.id.rightButton;
            Button rightButton = (Button) ViewBindings.findChildViewById(root, R.id.rightButton);
            if (rightButton != null) {
                id = R.id.dialog_buttons_title_text;
                TextView titleText = (TextView) ViewBindings.findChildViewById(root, R.id.dialog_buttons_title_text);
                if (titleText != null) {
                    id = R.id.contentLayout;
                    LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.contentLayout);
                    if (contentLayout != null) {
                        return new DialogButtonsBinding((LinearLayout) root, leftButton, rightButton, titleText, contentLayout);
                    }
                }
            }
        }
        // The failing id is turned into its resource name for the message; root is cast to
        // LinearLayout only on the success path.
        final String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
