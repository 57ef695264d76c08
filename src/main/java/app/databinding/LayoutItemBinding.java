/*
 * Inflates a layout with no parent and checks that it contains the children ivSet, llLeft and
 * llRight, throwing a NullPointerException that names the first one missing.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.dravelio.glasses.R;

public final class LayoutItemBinding {

    /**
     * The lookups run in the order ivSet, llLeft, llRight, so when several views are absent the
     * message names the earliest.
     */
    public static LayoutItemBinding inflate(LayoutInflater inflater) {
        View rootView_ = inflater.inflate(2131624121, null, false);
        int id;
        // Each failed lookup stores its id and breaks out of this block; the method returns from
        // inside the block only when all three lookups succeed.
        missingId:
        {
            ImageView ivSet = (ImageView) ViewBindings.findChildViewById(rootView_, R.id.ivSet);
            if (ivSet != null) {
                LinearLayout llLeft = (LinearLayout) ViewBindings.findChildViewById(rootView_, R.id.llLeft);
                if (llLeft != null) {
                    LinearLayout llRight = (LinearLayout) ViewBindings.findChildViewById(rootView_, R.id.llRight);
                    if (llRight != null) {
                        LinearLayout rootView = (LinearLayout) rootView_;
                        return new LayoutItemBinding();
                    }
                    id = R.id.llRight;
                    break missingId;
                }
                id = R.id.llLeft;
                break missingId;
            }
            id = R.id.ivSet;
        }
        // Control reaches here only through a break, so id is always assigned; getResourceName
        // turns it into the full resource name for the message.
        String missingId = rootView_.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


}
