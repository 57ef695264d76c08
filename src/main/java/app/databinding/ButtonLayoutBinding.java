package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import com.dravelio.glasses.R;


public final class ButtonLayoutBinding {

    public final LinearLayout rootLayout;
    public final Button actionButton;

    public ButtonLayoutBinding(LinearLayout rootLayout, Button actionButton) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;

    }


    /**
     * The button is required. When it is missing this throws NullPointerException with its resource
     * name. The root must be a LinearLayout, or the cast throws.
     */
    public static ButtonLayoutBinding inflate(LayoutInflater inflater) {
        
        View root = inflater.inflate(R.layout.button_layout, null, false);
        Button actionButton = (Button) ViewBindings.findChildViewById(root, R.id.actionButton);
        if (actionButton == null) {
            String missingId = root.getResources().getResourceName(R.id.actionButton);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ButtonLayoutBinding((LinearLayout) root, actionButton);

    }


}
