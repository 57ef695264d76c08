/*
 * Inflates the media activity layout and resolves its four required child views into final fields,
 * so callers get typed access without repeated lookups. The two-argument inflate does the
 * inflation and the lookups together, checking children in a fixed order and throwing on the first
 * one that is absent. The one-argument form delegates with a null parent, and the constructor only
 * stores the references it is given.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityMediaBinding {
  public final RelativeLayout root;

  public final View divider;

  public final LinearLayout content;

  public final ShapeableImageView image;

  public final TextView title;

  public ActivityMediaBinding(RelativeLayout root, View divider, LinearLayout content,
      ShapeableImageView image, TextView title) {
    this.root = root;
    this.divider = divider;
    this.content = content;
    this.image = image;
    this.title = title;
  }

  /**
   * attachToRoot is false, so the new root is never added to parent even when parent is non-null;
   * parent only supplies layout parameters. The casts below assume the root is a RelativeLayout
   * and each child has the declared type, otherwise a ClassCastException is thrown.
   */
  public static ActivityMediaBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.activity_media, parent, false);
    // Look up each required child view; the first missing one is reported.
    int id;
    missingId: {
      // id is updated before each lookup so that after a break it still names the lookup that
      // failed; if content is missing, id equals R.id.content and the exception message carries
      // that resource's name.
      id = R.id.activity_media_divider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.activity_media_divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.activity_media_image;
      ShapeableImageView image = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.activity_media_image);
      if (image == null) {
        break missingId;
      }

      id = R.id.activity_media_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.activity_media_title);
      if (title == null) {
        break missingId;
      }

      return new ActivityMediaBinding((RelativeLayout) rootView, divider, content, image, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Same as the two-argument form with no parent, so the root gets no parent layout parameters.
   */
  public static ActivityMediaBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null);
  }
}
