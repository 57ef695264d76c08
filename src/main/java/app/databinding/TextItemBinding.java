/*
 * Inflates a single-title item layout and exposes its root and title view, throwing at once if the
 * title view is missing.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dravelio.glasses.R;

public final class TextItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    public TextItemBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @NonNull
    public static TextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // With a parent given, its layout parameters are applied to the root, but attachToRoot is
        // false, so the caller must add the view itself.
        View root = inflater.inflate(2131624186, parent, false);

        int id;
        missingId: {
            // If this view is missing, its resource name is reported in the NullPointerException
            // below.
            id = R.id.player_panel_title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }
            return new TextItemBinding((LinearLayout) root, titleText);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TextItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no parent layout parameters are generated for the item's root.
        return inflate(inflater, null);
    }
}
