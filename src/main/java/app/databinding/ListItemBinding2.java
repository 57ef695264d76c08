/*
 * Inflates a list-item layout with a LinearLayout root and keeps its icon, divider and title. Four
 * children are looked up in order. Any that is missing stops inflation with a NullPointerException
 * that names the missing child.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListItemBinding2 {
  public final LinearLayout rootView;

  public final ImageView icon;

  public final View divider;

  public final TextView title;

  public ListItemBinding2(LinearLayout rootView, ImageView icon, View divider, TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.divider = divider;
    this.title = title;
  }

  /**
   * With attachToRoot false the parent only provides layout params, and the caller adds the root
   * to it.
   */
  public static ListItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(2131624241, parent, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = 2131428024;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131428024);
      if (icon == null) {
        break missingId;
      }

      id = 2131428671;
      // The FrameLayout is required for inflation to succeed but is not kept in a field.
      FrameLayout iconCtn = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131428671);
      if (iconCtn == null) {
        break missingId;
      }

      id = 2131428797;
      View divider = ViewBindings.findChildViewById(rootView, 2131428797);
      if (divider == null) {
        break missingId;
      }

      id = 2131429060;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, 2131429060);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root type fails here with a
      // ClassCastException.
      return new ListItemBinding2((LinearLayout) rootView, icon, divider, title);
    }
    // The id still holds the child whose lookup failed, and getResourceName turns it into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * With a null parent the root gets no parent layout params.
   */
  public static ListItemBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null);
  }
}
