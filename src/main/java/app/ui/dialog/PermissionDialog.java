/*
 * Rationale dialog for the PermissionX library that shows why each requested permission is needed.
 * The constructor copies the requested permissions, inflates the two-button layout and sets the
 * title. It then maps each permission to a reason string and adds one styled TextView per distinct
 * reason to the content area. The library later reads the permission list through the overridden
 * getters, with the left button as positive and the right as negative.
 */
package app.ui.dialog;

import app.databinding.DialogButtonsBinding;

import android.Manifest;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;

import androidx.core.content.ContextCompat;

import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionDialog extends RationaleDialog {
    public final ArrayList permissions;
    public final DialogButtonsBinding binding;

    public PermissionDialog(Context context, String title, List requested) {
        super(context);
        this.permissions = new ArrayList();
        // A copy of the requested list, returned unchanged by getPermissionsToRequest.
        this.permissions.addAll(requested);
        this.binding = DialogButtonsBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.rootView);
        this.binding.titleText.setText(title);
        // One reason line per distinct reason, in request order
        Set uniqueStringIds = new LinkedHashSet();
        int stringId;
        for(Object permission : requested) {
            // Reset for each permission; 0 marks a permission with no reason text, which is still
            // requested but adds no line.
            stringId = 0;
            if(Manifest.permission.READ_SMS.equals(permission)) {
                stringId = R.string.reasons_of_sms_permission;
            } else if(Manifest.permission.READ_CONTACTS.equals(permission)) {
                stringId = R.string.reasons_of_contacts_permission;
            } else if(Manifest.permission.READ_CALL_LOG.equals(permission)) {
                stringId = R.string.reasons_of_call_log_permission;
            } else if(Manifest.permission.CALL_PHONE.equals(permission) ||
                    Manifest.permission.READ_PHONE_STATE.equals(permission) ||
                    Manifest.permission.ANSWER_PHONE_CALLS.equals(permission)) {
                // The three phone permissions share one reason, so requesting both CALL_PHONE and
                // READ_PHONE_STATE gives a single line.
                stringId = R.string.reasons_of_call_phone_permission;
            }

            if(stringId == 0) {
                continue;
            }
            // The LinkedHashSet drops repeats and keeps first-seen order, e.g. [READ_SMS,
            // CALL_PHONE, READ_CONTACTS, ANSWER_PHONE_CALLS] yields the sms, call phone and
            // contacts reasons, in that order.
            uniqueStringIds.add(stringId);
        }

        Iterator iter = uniqueStringIds.iterator();
        while(iter.hasNext()) {
            Object idInt = iter.next();
            ViewGroup layout = binding.contentLayout;
            // The set holds boxed Integers, which are unboxed here to a string resource id.
            String reason = context.getString(((int) (((Integer)idInt))));

            // Converts 28dp of minimum height and 6dp of vertical padding to pixels for the
            // current screen density, rounding each; at density 2.0 this gives 56px and 12px.
            int minHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                    context.getResources().getDisplayMetrics()));
            int viewPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    context.getResources().getDisplayMetrics()));
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setMinHeight(minHeight);
            textView.setGravity(8388627);
            textView.setPadding(0, viewPadding, 0, viewPadding);
            textView.setText(reason);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            textView.setTextColor(ContextCompat.getColor(context, R.color.uiColorPrimary));
            textView.setTextSize(16f);
            // Each reason is appended, so the lines appear in the set's order.
            layout.addView(textView);
        }
    }

    @Override
    public final Button getNegativeButton() {
        return binding.rightButton;
    }

    @Override
    public final List getPermissionsToRequest() {
        return permissions;
    }

    @Override
    public final Button getPositiveButton() {
        return binding.leftButton;
    }
}
