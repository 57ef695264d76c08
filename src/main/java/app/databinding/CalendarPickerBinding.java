/*
 * Inflates a fixed layout with no parent and checks, one ID at a time, that each expected child
 * view exists, failing on the first one that is absent. Only the last two views looked up are kept
 * in the returned binding. The earlier lookups serve only as presence checks, and their results
 * are dropped after the null test.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.widget.wheelpicker.WheelPicker;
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

        // Set by whichever branch finds the first absent child. The checks run in a fixed order,
        // so when several children are missing only the earliest in that order is named.
        final int viewId;
        // With a null parent and attachToRoot false, inflate returns the inflated layout's own
        // root, which is then searched for children.
        View root = inflater.inflate(2131624132, null, false);
        if (((TextView) ViewBindings.findChildViewById(root, 2131427569)) == null) {
            viewId = 2131427569;
        } else if (((ImageView) ViewBindings.findChildViewById(root, 2131427595)) == null) {
            viewId = 2131427595;
        } else if (((ImageView) ViewBindings.findChildViewById(root, 2131427598)) == null) {
            viewId = 2131427598;
        } else if (((CalendarGridView) ViewBindings.findChildViewById(root, 2131427625)) == null) {
            viewId = 2131427625;
        } else if (((WheelPicker) ViewBindings.findChildViewById(root, 2131427948)) == null) {
            viewId = 2131427948;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, 2131428051)) == null) {
            viewId = 2131428051;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, 2131428053)) == null) {
            viewId = 2131428053;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, 2131428062)) == null) {
            viewId = 2131428062;
        } else if (((LinearLayout) ViewBindings.findChildViewById(root, 2131428063)) == null) {
            viewId = 2131428063;
        } else if (((WheelPicker) ViewBindings.findChildViewById(root, 2131428207)) == null) {
            viewId = 2131428207;
        } else if (((TextView) ViewBindings.findChildViewById(root, 2131429026)) == null) {
            viewId = 2131429026;
        } else if (((TextView) ViewBindings.findChildViewById(root, 2131429138)) == null) {
            viewId = 2131429138;
        } else {
            // Reached only after all twelve earlier children were found. These last two lookups
            // are the ones whose views the binding keeps.
            final View toolbar = ViewBindings.findChildViewById(root, 2131429226);
            if (toolbar != null) {
                final View toolbarContent = ViewBindings.findChildViewById(root, 2131429227);
                if (toolbarContent != null) {
                    // The root must be a LinearLayout, or this cast throws ClassCastException
                    // before any binding is returned.
                    LinearLayout layout = (LinearLayout) root;
                    return new CalendarPickerBinding(toolbar, toolbarContent);
                } else {
                    viewId = 2131429227;
                }
            } else {
                viewId = 2131429226;
            }
        }

        // getResourceName turns the numeric ID into its full resource name, so the exception
        // message names the absent view.
        String missingId = root.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
