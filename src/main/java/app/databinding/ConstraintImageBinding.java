/*
 * View binding for a ConstraintLayout root that requires both an image view and a text view child
 * but keeps only the image view, failing fast when either child is missing.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ConstraintImageBinding {

  /**
   * The root view.
   */
  public final ConstraintLayout rootView;

  public final ImageView imageView;

  public ConstraintImageBinding(ConstraintLayout rootView, ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  public static ConstraintImageBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent, so the caller must attach rootView itself.
    View rootView = inflater.inflate(2131623978, null, false);
    int id = R.id.constraint_image_image_view;
    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.constraint_image_image_view);
    // Checks run image first, then text, and id tracks the one being checked, so the exception
    // names the first missing view; e.g. a present image with an absent text view reports
    // constraint_image_text_view.
    if (imageView != null) {
      ConstraintLayout speedButton = (ConstraintLayout) rootView;
      if ((TextView) ViewBindings.findChildViewById(rootView, R.id.constraint_image_text_view) != null) {
        return new ConstraintImageBinding(speedButton, imageView);
      }
      id = R.id.constraint_image_text_view;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
