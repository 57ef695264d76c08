/*
 * Inflates a header layout and checks that its background, icon and status icon views exist,
 * keeping only the status icon as label. Lookups run in a fixed order, and the first missing view
 * raises a NullPointerException whose message names that view's resource.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class HeaderBinding {
  public final View label;

  public HeaderBinding(View label) {
    this.label = label;
  }

  public static HeaderBinding inflate(LayoutInflater inflater) {
    // The layout is given as a raw resource number and inflated with no parent and without
    // attaching.
    View rootView = inflater.inflate(2131624208, null, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.header_bg;
      ImageView bg = (ImageView) ViewBindings.findChildViewById(rootView, R.id.header_bg);
      if (bg == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.header_icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_status_icon;
      View label = ViewBindings.findChildViewById(rootView, R.id.item_status_icon);
      if (label == null) {
        break missingId;
      }

      ConstraintLayout root = (ConstraintLayout) rootView;

      // The view found under R.id.item_status_icon is stored as label; background and icon are
      // only checked.
      return new HeaderBinding(label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
