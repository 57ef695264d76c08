/*
 * Inflates a two-text layout, with a title and a detail line under a LinearLayout root. It checks
 * that both text views exist before returning a binding, and it reports a missing one by resource
 * name through a NullPointerException.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.dravelio.glasses.R;

public final class TextPairBinding {
    @NonNull
    public static TextPairBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(2131624130, null, false);
        // id tracks the lookup in progress, so the error names the title when the title is absent
        // and the detail otherwise.
        int id = R.id.viewTitle;
        TextView viewTitle = (TextView) ViewBindings.findChildViewById(root, R.id.viewTitle);
        if (viewTitle != null) {
            id = R.id.viewDetail;
            TextView viewDetail = (TextView) ViewBindings.findChildViewById(root, R.id.viewDetail);
            if (viewDetail != null) {
                LinearLayout rootView = (LinearLayout) root;
                return new TextPairBinding();
            }
        }
        final String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
