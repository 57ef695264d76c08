/*
 * Inflates the simple_layout layout with no parent and returns a binding that keeps no views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.dravelio.glasses.R;

public final class SimpleLayoutBinding {

  public static SimpleLayoutBinding inflate(LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.simple_layout, null, false);
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout simpleLayout = (LinearLayout) rootView;
    return new SimpleLayoutBinding();
  }
}
