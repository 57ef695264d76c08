/*
 * Inflates the filter_item layout and resolves an icon, a container, a divider and a title,
 * storing all of them except the container. The two-argument inflate checks children in a fixed
 * order and throws a NullPointerException naming the first missing view's resource. The
 * one-argument form delegates with a null parent.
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
import com.dravelio.glasses.R;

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

  public static ListItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false, so parent only provides layout parameters and the root is not added
    // to it.
    View rootView = inflater.inflate(R.layout.filter_item, parent, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.list_item_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.list_item_icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iconCtn;
      // iconCtn must exist and be a FrameLayout, but it is not kept in the binding.
      FrameLayout iconCtn = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.iconCtn);
      if (iconCtn == null) {
        break missingId;
      }

      id = R.id.list_item_divider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.list_item_divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.list_item_title);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root has another type fails here with
      // ClassCastException.
      return new ListItemBinding2((LinearLayout) rootView, icon, divider, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ListItemBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null);
  }
}
