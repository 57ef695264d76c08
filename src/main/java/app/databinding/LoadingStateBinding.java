/*
 * Inflates layout_loading with no parent and checks that its animation view and two text views
 * exist, throwing a NullPointerException that names the first missing id. After the checks the
 * root is cast to LinearLayout, and the returned instance keeps no references to the views found.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import com.dravelio.glasses.R;

public final class LoadingStateBinding {
    public static LoadingStateBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.layout_loading, null, false);
        LottieAnimationView loadingView =
                (LottieAnimationView) ViewBindings.findChildViewById(root, R.id.loading_view);
        if (loadingView == null) {
            // The appended resource name tells which of the three ids failed.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.loading_view)));
        }
        TextView primaryText =
                (TextView) ViewBindings.findChildViewById(root, R.id.loading_text1);
        if (primaryText == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.loading_text1)));
        }
        TextView secondaryText =
                (TextView) ViewBindings.findChildViewById(root, R.id.loading_text2);
        if (secondaryText == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.loading_text2)));
        }
        // Throws ClassCastException if the layout root is not a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) root;
        return new LoadingStateBinding();
    }
}
