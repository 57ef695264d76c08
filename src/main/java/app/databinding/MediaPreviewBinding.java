/*
 * Inflates the media preview layout with no parent and checks that a child with id photoView
 * exists, throwing NullPointerException with its resource name otherwise; the returned object
 * keeps no views.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravelio.glasses.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class MediaPreviewBinding {

  public static MediaPreviewBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.media_preview, null, false);
    // The cast throws ClassCastException if the layout root is not a FrameLayout.
    FrameLayout rootView = (FrameLayout) root;
    if ((ShapeableImageView) ViewBindings.findChildViewById(root, R.id.photoView) == null) {
      String resourceName = root.getResources().getResourceName(R.id.photoView);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    return new MediaPreviewBinding();
  }
}
