package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.glasses.R;

/**
 * View holder for item_text: a list row that is one text view (an interpretation session's
 * abstract, tagged with the row it was loaded for).
 */
public final class ItemTextBinding {
    public final TextView textView;

    public ItemTextBinding(TextView textView) {
        this.textView = textView;
    }

    public static ItemTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToParent is false, so the caller adds the root to the parent itself.
        return new ItemTextBinding((TextView) inflater.inflate(R.layout.item_text, parent, false));
    }
}
