/*
 * Inflates the calendar picker layout and checks, in a fixed order, that twelve named child views
 * and then the toolbar pair exist, throwing for the first one absent. Only the toolbar and its
 * content view are kept, as firstChild and secondChild; the other lookups only confirm the
 * layout's shape.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.widget.wheelpicker.WheelPicker;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.detail.CalendarGridView;

public final class CalendarPickerBinding {

    public final View firstChild;
    public final View secondChild;

    public CalendarPickerBinding(View firstChild, View secondChild) {
        this.firstChild = firstChild;
        this.secondChild = secondChild;
    }

    // Every required child view must be present, otherwise the missing ID is reported.
    public static CalendarPickerBinding inflate(LayoutInflater inflater) {

        final int viewId;
        // The root is inflated without a parent and not attached, so every lookup below searches
        // only this new tree.
        View root = inflater.inflate(2131624132, null, false);
        // The chain stops at the first lookup that returns null, so only one ID is ever reported:
        // if both the title text and the toolbar are absent, the message names the title text.
        if (((TextView) ViewBindings.findChildViewById(root, R.id.player_panel_title_text)) == null) {
            viewId = R.id.player_panel_title_text;
        } else if (((ImageView) ViewBindings.findChildViewById(root, R.id.calendar_picker_image_view)) == null) {
            viewId = R.id.calendar_picker_image_view;
        } else if (((ImageView) ViewBindings.findChildViewById(root, R.id.calendar_picker_image_view2)) == null) {
            viewId = R.id.calendar_picker_image_view2;
        } else if (((CalendarGridView) ViewBindings.findChildViewById(root, R.id.calendar_picker_calendar_grid_view)) == null) {
            viewId = R.id.calendar_picker_calendar_grid_view;
        } else if (((WheelPicker) ViewBindings.findChildViewById(root, R.id.calendar_picker_wheel_picker)) == null) {
            viewId = R.id.calendar_picker_wheel_picker;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, R.id.calendar_picker_linear_layout)) == null) {
            viewId = R.id.calendar_picker_linear_layout;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, R.id.calendar_picker_linear_layout2)) == null) {
            viewId = R.id.calendar_picker_linear_layout2;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, R.id.calendar_picker_linear_layout3)) == null) {
            viewId = R.id.calendar_picker_linear_layout3;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, R.id.calendar_picker_linear_layout4)) == null) {
            viewId = R.id.calendar_picker_linear_layout4;
        } else if (((WheelPicker) ViewBindings.findChildViewById(root, R.id.calendar_picker_wheel_picker2)) == null) {
            viewId = R.id.calendar_picker_wheel_picker2;
        } else if (((TextView) ViewBindings.findChildViewById(root, R.id.calendar_picker_text_view)) == null) {
            viewId = R.id.calendar_picker_text_view;
        } else if (((TextView) ViewBindings.findChildViewById(root, R.id.calendar_picker_text_view2)) == null) {
            viewId = R.id.calendar_picker_text_view2;
        } else {
            // Reached only when all twelve earlier views exist; the toolbar is checked before its
            // content view.
            final View toolbar = ViewBindings.findChildViewById(root, R.id.toolbar);
            if (toolbar != null) {
                final View toolbarContent = ViewBindings.findChildViewById(root, R.id.toolbarContent);
                if (toolbarContent != null) {
                    LinearLayout layout = (LinearLayout) root;
                    // The toolbar becomes firstChild and its content view secondChild.
                    return new CalendarPickerBinding(toolbar, toolbarContent);
                } else {
                    viewId = R.id.toolbarContent;
                }
            } else {
                viewId = R.id.toolbar;
            }
        }

        // getResourceName turns the numeric ID into its full name in the package:type/entry form,
        // so the message is readable; this NullPointerException is the only failure path out of
        // inflate.
        String missingId = root.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
