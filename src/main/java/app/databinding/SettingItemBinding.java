/*
 * Inflates the setting item layout without a parent and binds it by finding required children in a
 * fixed order. The order is: group, icon, left panel, right panel, the topSection view wrapped as
 * a PanelBinding, a text view and the title. The first id not found ends the search and is named
 * in a NullPointerException; the binding is built only when all seven exist.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import com.dravelio.glasses.R;

/**
 * View binding that looks up the required child views of its layout by id.
 */
public final class SettingItemBinding {
    public final LinearLayout root;
    public final Group group;
    public final ImageView icon;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;
    /**
     * Child binding over the view with id topSection, made by PanelBinding.bind.
     */
    public final PanelBinding bottomBar;
    public final TextView titleText;

    public SettingItemBinding(@NonNull LinearLayout root, @NonNull Group group,
                              @NonNull ImageView icon, @NonNull LinearLayout leftPanel,
                              @NonNull LinearLayout rightPanel,
                              @NonNull PanelBinding bottomBar, @NonNull TextView titleText) {
        this.root = root;
        this.group = group;
        this.icon = icon;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.bottomBar = bottomBar;
        this.titleText = titleText;
    }

    @NonNull
    public static SettingItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attach, the root comes back detached for the caller to add.
        View rootView = inflater.inflate(R.layout.setting_item, null, false);
        // Holds the id to report; each else branch below sets it to the lookup that failed.
        int missing;
        Group group = (Group) ViewBindings.findChildViewById(rootView, R.id.group);
        if (group != null) {
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.setting_item_icon);
            if (icon != null) {
                LinearLayout leftPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.leftPanel);
                if (leftPanel != null) {
                    LinearLayout rightPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.rightPanel);
                    if (rightPanel != null) {
                        View bottomRoot = ViewBindings.findChildViewById(rootView, R.id.topSection);
                        if (bottomRoot != null) {
                            PanelBinding bottomBar = PanelBinding.bind(bottomRoot);
                            // This text view must exist but is not kept in the binding. Example:
                            // if it and the title are both absent, the message names
                            // setting_item_text_view, because it is checked first.
                            if ((TextView) ViewBindings.findChildViewById(rootView, R.id.setting_item_text_view) != null) {
                                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.setting_item_title_text);
                                if (titleText != null) {
                                    // The root cast throws ClassCastException if the layout root
                                    // is not a LinearLayout.
                                    return new SettingItemBinding((LinearLayout) rootView, group, icon, leftPanel, rightPanel, bottomBar, titleText);
                                }
                                missing = R.id.setting_item_title_text;
                            } else {
                                missing = R.id.setting_item_text_view;
                            }
                        } else {
                            missing = R.id.topSection;
                        }
                    } else {
                        missing = R.id.rightPanel;
                    }
                } else {
                    missing = R.id.leftPanel;
                }
            } else {
                missing = R.id.setting_item_icon;
            }
        } else {
            missing = R.id.group;
        }
        // getResourceName turns the numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(missing));
    }

}
