/*
 * Holds direct references to a panel layout's root, confirm button, title and message views. Each
 * view is found by id once when binding, and a missing view throws at once.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.dravelio.glasses.R;

public final class PanelBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView titleText;

    public PanelBinding(@NonNull RelativeLayout rootView, @NonNull Button confirmButton,
                        @NonNull TextView titleText, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @NonNull
    public static PanelBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and without attaching it, and bind then resolves
        // its children.
        return bind(inflater.inflate(2131624350, null, false));
    }

    @NonNull
    public static PanelBinding bind(@NonNull View rootView) {

        int id;
        // Each lookup stores its id before searching. The first missing view breaks out with that
        // id, and its resource name goes into the exception. Views are checked in the order
        // confirm button, title, message.
        missingId: {
            id = R.id.confirmButton;
            Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.prompter_item_title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws.
            return new PanelBinding((RelativeLayout) rootView, confirmButton, titleText, messageText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
