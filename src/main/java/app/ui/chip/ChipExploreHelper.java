/*
 * Accessibility helper for a material Chip that exposes at most two virtual views: id 0 for the
 * chip body and id 1 for its close icon. Id 1 is listed only when chip.c() is true, the delegate e
 * reports a visible close icon, and h is non-null. Populating id 1 gives it a description, bounds
 * from Chip.a, a click action and the chip's enabled state. Every other id gets empty values.
 */
package app.ui.chip;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import explore.TouchExploreHelper;

import java.util.ArrayList;

public final class ChipExploreHelper extends TouchExploreHelper {
    public final Chip chip;

    public ChipExploreHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override // explore.TouchExploreHelper
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // Virtual view 0 is added on every call, before any close-icon check.
        arrayList.add(0);
        Rect rect = Chip.w;
        Chip chip = this.chip;
        if (chip.c()) {
            CodeCallback chipDelegate = chip.e;
            if (chipDelegate != null && chipDelegate.closeIconVisible && chip.h != null) {
                arrayList.add(1);
            }
        }
    }

    @Override // explore.TouchExploreHelper
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoWrapper nodeInfo) {
        CharSequence concat;
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.info;
        if (virtualViewId == 1) {
            CharSequence empty = "";
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                concat = closeIconContentDescription;
            } else {
                CharSequence textStartPadding = chip.getText();
                Context context = chip.getContext();
                // When no close-icon description is set, this string resource is formatted with
                // the chip text, or with "" when that text is empty, and the result is trimmed.
                int resId = 2132084209;
                Object[] objArr = new Object[1];
                if (!TextUtils.isEmpty(textStartPadding)) {
                    empty = textStartPadding;
                }
                objArr[0] = empty;
                concat = context.getString(resId, objArr).trim();
            }
            accessibilityNodeInfo.setContentDescription(concat);
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
            nodeInfo.addAction(NodeAction.CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Any other id, including 0, gets an empty description and the Chip.w rectangle as its
        // bounds.
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.w);
    }
}
