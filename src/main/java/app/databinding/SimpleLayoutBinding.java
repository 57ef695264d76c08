/*
 * Inflates a layout whose root must be a LinearLayout and returns a binding that holds no views.
 * It throws if inflation yields no root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class SimpleLayoutBinding {

  public static SimpleLayoutBinding inflate(LayoutInflater inflater) {
    View rootView = inflater.inflate(2131624252, null, false);
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    LinearLayout simpleLayout = (LinearLayout) rootView;
    return new SimpleLayoutBinding();
  }
}
