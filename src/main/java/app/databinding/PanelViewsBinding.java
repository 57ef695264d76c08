/*
 * Inflates the two-image panel layout and checks for four child views, one at a time. Each view is
 * looked up in turn, and the first one missing causes an exception naming that view. inflate is
 * bind with no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewBindings;
import com.dravelio.glasses.R;

public final class PanelViewsBinding {

    public final ConstraintLayout root;
    public final View overlayView;
    public final ImageView leftImage;
    public final ImageView rightImage;
    public final View divider;

    public PanelViewsBinding(ConstraintLayout root, View overlayView, ImageView leftImage, ImageView rightImage, View divider) {
        this.root = root;
        this.overlayView = overlayView;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.divider = divider;
    }

    public static PanelViewsBinding bind(LayoutInflater inflater, ViewGroup container) {
        // The container is only used to build layout params, because attachToRoot is false, so the
        // caller still adds the root itself.
        View v = inflater.inflate(R.layout.panel_double, container, false);

        // Always holds the id being looked up, so the exception names the first absent view. If
        // leftImage is missing, the message carries the leftImage resource name.
        int missingViewId = R.id.overlayView;
        View overlayView = ViewBindings.findChildViewById(v, R.id.overlayView);
        if (overlayView != null) {
            missingViewId = R.id.leftImage;
            ImageView leftImage = (ImageView) ViewBindings.findChildViewById(v, R.id.leftImage);
            if (leftImage != null) {
                missingViewId = R.id.sessionStatusView;
                // rightImage comes from R.id.sessionStatusView, and divider from
                // R.id.startedLabel. Renaming either id in the layout breaks these lookups.
                ImageView rightImage = (ImageView) ViewBindings.findChildViewById(v, R.id.sessionStatusView);
                if (rightImage != null) {
                    missingViewId = R.id.startedLabel;
                    View divider = ViewBindings.findChildViewById(v, R.id.startedLabel);
                    if (divider != null) {
                        return new PanelViewsBinding((ConstraintLayout) v, overlayView, leftImage, rightImage, divider);
                    }
                }
            }
        }

        String missingId = v.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PanelViewsBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout is inflated without parent-derived layout params.
        return bind(inflater, null);
    }
}
