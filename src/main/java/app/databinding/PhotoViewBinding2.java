/*
 * Inflates the photo preview layout and holds its root and its single PhotoView, checking at
 * inflate time that the view exists.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.dravelio.glasses.R;

public final class PhotoViewBinding2 {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final PhotoView photoView;

    public PhotoViewBinding2(@NonNull ConstraintLayout rootView, @NonNull PhotoView photoView) {
        this.rootView = rootView;
        this.photoView = photoView;
    }

    @NonNull
    public static PhotoViewBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The root is not attached here; the parent only supplies layout parameters.
        View root = inflater.inflate(R.layout.photo_preview, parent, false);
        PhotoView photoView = (PhotoView) ViewBindings.findChildViewById(root, R.id.photo_view);
        // A missing photo view fails at once with its resource name, instead of returning a
        // binding with a null field.
        if (photoView == null) {
            String missingId = root.getResources().getResourceName(R.id.photo_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new PhotoViewBinding2((ConstraintLayout) root, photoView);
    }

    @NonNull
    public static PhotoViewBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root takes no layout parameters from a container.
        return inflate(inflater, null);
    }
}
