/*
 * Inflates a status item layout and confirms that five child views are present, but keeps only the
 * one with ID item_status_icon. Lookups run in a fixed order, and the first missing view raises a
 * NullPointerException naming its resource. The layout is given as a raw resource number and
 * inflated with no parent.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ConstraintItemBinding2 {
  public final View icon;

  public ConstraintItemBinding2(View icon) {
    this.icon = icon;
  }

  public static ConstraintItemBinding2 inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root gets no parent layout parameters and
    // stays detached.
    View rootView = inflater.inflate(2131624240, null, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    // id tracks the current lookup so the message after a break names the view that was missing.
    missingId: {
      id = R.id.item_status_bg;
      ImageView bg = (ImageView) ViewBindings.findChildViewById(rootView, R.id.item_status_bg);
      if (bg == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = (ImageView) ViewBindings.findChildViewById(rootView, R.id.check);
      if (check == null) {
        break missingId;
      }

      id = R.id.item_status_icon;
      View icon = ViewBindings.findChildViewById(rootView, R.id.item_status_icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.constraint_item_text_view;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, R.id.constraint_item_text_view);
      if (label == null) {
        break missingId;
      }

      id = R.id.subLabel;
      TextView subLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.subLabel);
      if (subLabel == null) {
        break missingId;
      }

      ConstraintLayout root = (ConstraintLayout) rootView;

      // Only the item_status_icon view is stored; the other lookups affect the result only by
      // throwing when their view is absent.
      return new ConstraintItemBinding2(icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
