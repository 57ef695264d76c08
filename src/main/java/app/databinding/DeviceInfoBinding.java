/*
 * Inflates the memory_record_item layout and checks that seven required child views exist, in a
 * fixed order, before returning a binding that holds none of them. The labelled block lets any
 * failed check drop out to one shared error path.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class DeviceInfoBinding {

  public static DeviceInfoBinding inflate(LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.memory_record_item, null, false);
    int id;
    // id is set before each lookup, so when a lookup returns null it still holds that view's ID;
    // e.g. if imgLeft and imgRight exist but imgRightForward is missing, the message names
    // imgRightForward.
    missingId:
    {
      id = R.id.imgLeft;
      ImageView imgLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgLeft != null) {
        id = R.id.imgRight;
        ImageView imgRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imgRight != null) {
          id = R.id.imgRightForward;
          ImageView imgRightForward = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (imgRightForward != null) {
            id = R.id.itemContainer;
            LinearLayout itemContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemContainer != null) {
              id = R.id.txtLeft;
              TextView txtLeft = (TextView) ViewBindings.findChildViewById(rootView, id);
              if (txtLeft != null) {
                id = R.id.txtLeftBottom;
                TextView txtLeftBottom = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (txtLeftBottom != null) {
                  id = R.id.txtRight;
                  TextView txtRight = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (txtRight != null) {
                    // The root is cast to LinearLayout, so a different root type throws
                    // ClassCastException even when every child exists.
                    LinearLayout itemTxtLeft = (LinearLayout) rootView;
                    return new DeviceInfoBinding();
                  }
                }
              }
            }
          }
        }
      }
      // Reached only when some lookup returned null, because full success returns from inside the
      // nesting.
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
