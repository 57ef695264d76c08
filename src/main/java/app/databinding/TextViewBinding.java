/*
 * Wraps a layout whose root is a single TextView and exposes that view through two fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TextViewBinding {

    public final TextView firstText;
    public final TextView secondText;

    public TextViewBinding(TextView firstText, TextView secondText) {
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static TextViewBinding inflate(LayoutInflater inflater) {
        // Same as inflateWithParent with a null parent.
        return inflateWithParent(inflater, null);
    }

    public static TextViewBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, a non-null parent only supplies layout parameters, and the view
        // is not added to it.
        View rootView_ = inflater.inflate(2131624198, parent, false);
        TextView rootView;
        missingId:
        {
            if (rootView_ != null) {
                // The root is cast directly, so a root that is not a TextView throws
                // ClassCastException.
                rootView = (TextView) rootView_;
            } else {
                break missingId;
            }
            // Both fields refer to the same root TextView.
            return new TextViewBinding(rootView, rootView);
        }
        // Reached only when inflate returned null.
        throw new NullPointerException("rootView");
    }


}
