/*
 * Inflates a toolbar layout and keeps its ConstraintLayout root, a title TextView and a nested
 * PanelBinding. inflate looks up the title and then the toolbar child. It wraps the toolbar child
 * in its own binding before returning, and throws naming the first missing child.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
    // Inflated without a parent and unattached, so the caller supplies layout params when adding
    // the root.
    View rootView = inflater.inflate(2131623969, null, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = 2131427596;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, 2131427596);
      if (title == null) {
        break missingId;
      }

      id = 2131428953;
      View toolbar = ViewBindings.findChildViewById(rootView, 2131428953);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar child is the root of an included layout, so PanelBinding.bind resolves that
      // layout's own views from it.
      PanelBinding bindingToolbar = PanelBinding.bind(toolbar);

      return new ToolbarBinding((ConstraintLayout) rootView, title, bindingToolbar);
    }
    // The id holds whichever lookup failed, and getResourceName turns it into a readable name for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
