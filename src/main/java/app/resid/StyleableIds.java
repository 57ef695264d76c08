/*
 * Holds two fixed arrays of attribute resource ids, filled once in the static initializer: a
 * two-entry set (icon, title) and a 21-entry set of wheel attributes. Each id's position is its
 * index, so any code reading these arrays by index depends on this order.
 */
package app.resid;

import com.dravelio.glasses.R;

public abstract class StyleableIds {
    public static final int[] ATTR_IDS;

    private static int[] generateAttrIds() {
        int[] attrIds = new int[2];

        attrIds[0] = R.attr.dropIcon;
        attrIds[1] = R.attr.dropTitle;

        return attrIds;
    }

    public static final int[] STYLE_IDS;

    private static int[] generateStyleIds() {
        int[] styleable = new int[21];

        // Entries follow alphabetical attribute-name order; inserting one shifts every later
        // index, e.g. wheel_data sits at 5.
        styleable[0] = R.attr.wheel_atmospheric;
        styleable[1] = R.attr.wheel_curtain;
        styleable[2] = R.attr.wheel_curtain_color;
        styleable[3] = R.attr.wheel_curved;
        styleable[4] = R.attr.wheel_cyclic;
        styleable[5] = R.attr.wheel_data;
        styleable[6] = R.attr.wheel_font_path;
        styleable[7] = R.attr.wheel_indicator;
        styleable[8] = R.attr.wheel_indicator_color;
        styleable[9] = R.attr.wheel_indicator_size;
        styleable[10] = R.attr.wheel_item_align;
        styleable[11] = R.attr.wheel_item_space;
        styleable[12] = R.attr.wheel_item_text_color;
        styleable[13] = R.attr.wheel_item_text_size;
        styleable[14] = R.attr.wheel_maximum_width_text;
        styleable[15] = R.attr.wheel_maximum_width_text_position;
        styleable[16] = R.attr.wheel_same_width;
        styleable[17] = R.attr.wheel_selected_item_position;
        styleable[18] = R.attr.wheel_selected_item_text_color;
        styleable[19] = R.attr.wheel_selected_item_text_size;
        styleable[20] = R.attr.wheel_visible_item_count;

        return styleable;
    }

    static {
        // Runs once at class initialization, so every reader shares the same two array instances.
        ATTR_IDS = generateAttrIds();
        STYLE_IDS = generateStyleIds();
    }
}
