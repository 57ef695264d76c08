/*
 * Inflates a layout and confirms that it holds its RecyclerView child, throwing a
 * NullPointerException naming the resource when the child is absent; the returned binding holds no
 * view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;


public final class RecyclerListBinding {

    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        
        View root = inflater.inflate(2131624354, null, false);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, 2131428747);
        if (recyclerView == null) {
            String missingId = root.getResources().getResourceName(2131428747);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Throws ClassCastException if the root is not a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) root;
        return new RecyclerListBinding();

    }


}
