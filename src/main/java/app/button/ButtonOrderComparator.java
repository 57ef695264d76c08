/*
 * Orders the buttons of one toggle group: unchecked before checked, then unpressed before pressed,
 * then by child index, so buttons with equal states keep their layout order.
 */
package app.button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrderComparator
implements Comparator {
    public final MaterialButtonToggleGroup group;

    public ButtonOrderComparator(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this.group = materialButtonToggleGroup;
    }

    @Override
    public final int compare(Object first, Object second) {
        MaterialButton materialButton = (MaterialButton) first;
        MaterialButton materialButton2 = (MaterialButton) second;
        // Boolean.compareTo ranks false below true, so an unchecked button against a checked one
        // gives a negative result and ends the comparison.
        int result = Boolean.valueOf(materialButton.isChecked()).compareTo(materialButton2.isChecked());
        if (result != 0) {
            return result;
        }
        result = Boolean.valueOf(materialButton.isPressed()).compareTo(materialButton2.isPressed());
        if (result != 0) {
            return result;
        }
        // Ties fall back to indexOfChild: indices 0 and 3 compare as negative. A button outside
        // the group has index -1 and sorts first.
        return Integer.valueOf(this.group.indexOfChild(materialButton)).compareTo(this.group.indexOfChild(materialButton2));
    }
}
