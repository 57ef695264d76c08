/*
 * Inflates the toolbar layout and resolves its title text and its top section, which is wrapped in
 * a nested PanelBinding. Lookups run in a fixed order, and the first missing view raises a
 * NullPointerException naming its resource.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ToolbarBinding {
  public final ConstraintLayout rootView;

  public final TextView title;

  public final PanelBinding toolbar;

  public ToolbarBinding(ConstraintLayout rootView, TextView title, PanelBinding toolbar) {
    this.rootView = rootView;
    this.title = title;
    this.toolbar = toolbar;
  }

  public static ToolbarBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent and without attaching, so the root keeps no parent layout
    // parameters.
    View rootView = inflater.inflate(R.layout.toolbar, null, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.toolbar_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.toolbar_title);
      if (title == null) {
        break missingId;
      }

      id = R.id.topSection;
      View toolbar = ViewBindings.findChildViewById(rootView, R.id.topSection);
      if (toolbar == null) {
        break missingId;
      }
      // The view found at R.id.topSection is handed to PanelBinding.bind, so its children are
      // reached through the nested binding.
      PanelBinding bindingToolbar = PanelBinding.bind(toolbar);

      // The root is cast to ConstraintLayout, so a layout whose root has another type fails here
      // with ClassCastException.
      return new ToolbarBinding((ConstraintLayout) rootView, title, bindingToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
