/*
 * Inflates a progress dialog layout and gathers its title, subtitle, progress bar and two action
 * text views into one binding whose fields cannot be reassigned. inflate looks up each view in a
 * fixed order inside a labeled block. The first null result breaks out with id still set to that
 * view's id, and its resource name goes into the thrown NullPointerException. Callers that already
 * hold the views can build the binding directly through the constructor.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class ProgressDialogBinding {
    /**
     * The same object as the inflated root, cast to LinearLayout.
     */
    public final LinearLayout rootView;

    public final TextView cancelView;

    public final TextView confirmView;

    public final ProgressBar progressBar;

    public final TextView subtitleView;

    public final TextView titleView;

    public ProgressDialogBinding(LinearLayout rootView, TextView cancelView,
            TextView confirmView, ProgressBar progressBar,
            TextView subtitleView, TextView titleView) {
        this.rootView = rootView;
        this.cancelView = cancelView;
        this.confirmView = confirmView;
        this.progressBar = progressBar;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    /**
     * The root is inflated without a parent and is not attached. The order of the lookups decides
     * which id is reported when several are missing: if both confirm_view and title_view are
     * absent, confirm_view is named.
     */
    public static ProgressDialogBinding inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(2131624140, null, false);
        int id;
        missingId: {
            id = R.id.cancel_view;
            TextView cancelView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) {
                break missingId;
            }

            id = R.id.confirm_view;
            TextView confirmView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (confirmView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.subtitle_view;
            TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new ProgressDialogBinding((LinearLayout) rootView, cancelView, confirmView,
                    progressBar, subtitleView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
