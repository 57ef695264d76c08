/*
 * Inflates the empty-messages layout without a parent and returns a binding that keeps no view
 * references; the root must be a LinearLayout or the cast throws.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import com.dravelio.glasses.R;

public final class LinearLayoutBinding {
    @NonNull
    public static LinearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.translation_empty_messages, null, false);
        // A null inflate result is reported as a NullPointerException named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        LinearLayout root = (LinearLayout) rootView;
        return new LinearLayoutBinding();
    }
}
