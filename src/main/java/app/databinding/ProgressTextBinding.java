/*
 * Inflates a layout by resource number and checks that it contains the progress bar and the
 * progress text view. If either is missing, it throws with that view's resource name; the returned
 * binding keeps no views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.binding3.ViewBindings;
import com.dravelio.glasses.R;

public final class ProgressTextBinding {
    @NonNull
    public static ProgressTextBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(2131624125, null, false);
        // i tracks the id being checked, so the error names the first missing view. Example: if
        // the bar is found but the text view is absent, i is left at the text view id.
        int i = R.id.video_player_progress_bar;
        if (((ProgressBar) ViewBindings.findChildViewById(rootView, R.id.video_player_progress_bar)) != null) {
            i = R.id.progress_text_text_view;
            if (((TextView) ViewBindings.findChildViewById(rootView, R.id.progress_text_text_view)) != null) {
                // The root must be a LinearLayout, or this cast throws.
                LinearLayout root = (LinearLayout) rootView;
                return new ProgressTextBinding();
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
