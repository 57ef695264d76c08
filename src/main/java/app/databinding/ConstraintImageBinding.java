/*
 * View binding for a layout whose root is a ConstraintLayout. inflate checks that the required
 * child views exist, then returns a binding holding the root and its ImageView, or throws naming
 * the first ID it could not find.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
    View rootView = inflater.inflate(2131623978, null, false);
    // id always holds the view being checked, so the exception below names whichever lookup
    // failed; it starts at the ImageView's ID.
    int id = 2131428007;
    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131428007);
    if (imageView != null) {
      ConstraintLayout speedButton = (ConstraintLayout) rootView;
      // The TextView is only checked for presence and is not kept in the binding. If it is absent,
      // id switches to its ID and control falls through to the throw.
      if ((TextView) ViewBindings.findChildViewById(rootView, 2131429073) != null) {
        return new ConstraintImageBinding(speedButton, imageView);
      }
      id = 2131429073;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
