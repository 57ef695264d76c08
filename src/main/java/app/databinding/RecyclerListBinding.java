/*
 * Inflates a layout given by a literal resource ID and checks that it contains the recycler view.
 * If the view is missing, it fails with a NullPointerException that names the missing ID. The
 * returned binding holds no view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.dravelio.glasses.R;


public final class RecyclerListBinding {

    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        
        View root = inflater.inflate(2131624354, null, false);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.recycler_list_recycler_view);
        if (recyclerView == null) {
            String missingId = root.getResources().getResourceName(R.id.recycler_list_recycler_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast throws ClassCastException when the inflated root is not a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) root;
        return new RecyclerListBinding();

    }


}
