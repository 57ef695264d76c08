/*
 * View binding for one image pair row. inflate creates the layout and looks up its two required
 * image views by id. It then either wraps them with the ConstraintLayout root or throws, naming
 * the first id that was not found.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;


public final class ImagePairItemBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgPost;

    @NonNull
    public final ImageView imgPre;

    public ImagePairItemBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ImageView imgPost,
                                @NonNull ImageView imgPre) {
        this.rootView = rootView;
        this.imgPost = imgPost;
        this.imgPre = imgPre;
    }

    @NonNull
    public static ImagePairItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout parameters and the row is not
        // added to it.
        View rootView = inflater.inflate(R.layout.image_pair_item, parent, false);
        // Id of the view being looked up, reported if it is missing.
        int id = R.id.imgPost;
        ImageView imgPost = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgPost);
        if (imgPost != null) {
            // id is updated before each lookup so the exception names the view that failed.
            // Example: if imgPost is found but imgPre is missing, id holds imgPre when the throw
            // runs.
            id = R.id.imgPre;
            ImageView imgPre = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imgPre);
            if (imgPre != null) {
                // The cast assumes the layout's root is a ConstraintLayout.
                return new ImagePairItemBinding((ConstraintLayout) rootView, imgPost, imgPre);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    @NonNull
    public static ImagePairItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the root gets no layout parameters from a parent.
        return inflate(inflater, null);
    }
}
