/*
 * Inflates a constraint-based item layout and checks that five child views are all present. Only
 * the icon view is kept in the binding. The first child that cannot be found is reported by name
 * through a NullPointerException.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintItemBinding2 {
  public final View icon;

  public ConstraintItemBinding2(View icon) {
    this.icon = icon;
  }

  /**
   * The layout is inflated with no parent and not attached, so the caller must supply layout
   * params when adding the root.
   */
  public static ConstraintItemBinding2 inflate(LayoutInflater inflater) {
    View rootView = inflater.inflate(2131624240, null, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = 2131427977;
      // The children other than icon are looked up so that inflation fails when any one of them is
      // absent, even though they are not stored.
      ImageView bg = (ImageView) ViewBindings.findChildViewById(rootView, 2131427977);
      if (bg == null) {
        break missingId;
      }

      id = 2131427978;
      ImageView check = (ImageView) ViewBindings.findChildViewById(rootView, 2131427978);
      if (check == null) {
        break missingId;
      }

      id = 2131428796;
      View icon = ViewBindings.findChildViewById(rootView, 2131428796);
      if (icon == null) {
        break missingId;
      }

      id = 2131429007;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, 2131429007);
      if (label == null) {
        break missingId;
      }

      id = 2131428999;
      TextView subLabel = (TextView) ViewBindings.findChildViewById(rootView, 2131428999);
      if (subLabel == null) {
        break missingId;
      }

      ConstraintLayout root = (ConstraintLayout) rootView;

      // Only icon is handed to the binding, so callers reach the other children through the root
      // view.
      return new ConstraintItemBinding2(icon);
    }
    // getResourceName turns the failing id into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
