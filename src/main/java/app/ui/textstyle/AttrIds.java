/*
 * Provides one shared table of attribute resource ids. It holds a fixed numeric id first, then the
 * app attributes textStyleAttr01 to textStyleAttr46 in ascending order, 47 entries in all.
 */
package app.ui.textstyle;

import com.dravelio.glasses.R;

/**
 * The class is abstract and has no instance members, so it only holds the static array. An id's
 * position in the array is its index, so inserting or reordering entries shifts every later index.
 */
public abstract class AttrIds {

    // Styleable attribute ids
    public static final int[] attrIds = new int[] {
        16842964,
        R.attr.textStyleAttr01,
        R.attr.textStyleAttr02,
        R.attr.textStyleAttr03,
        R.attr.textStyleAttr04,
        R.attr.textStyleAttr05,
        R.attr.textStyleAttr06,
        R.attr.textStyleAttr07,
        R.attr.textStyleAttr08,
        R.attr.textStyleAttr09,
        R.attr.textStyleAttr10,
        R.attr.textStyleAttr11,
        R.attr.textStyleAttr12,
        R.attr.textStyleAttr13,
        R.attr.textStyleAttr14,
        R.attr.textStyleAttr15,
        R.attr.textStyleAttr16,
        R.attr.textStyleAttr17,
        R.attr.textStyleAttr18,
        R.attr.textStyleAttr19,
        R.attr.textStyleAttr20,
        R.attr.textStyleAttr21,
        R.attr.textStyleAttr22,
        R.attr.textStyleAttr23,
        R.attr.textStyleAttr24,
        R.attr.textStyleAttr25,
        R.attr.textStyleAttr26,
        R.attr.textStyleAttr27,
        R.attr.textStyleAttr28,
        R.attr.textStyleAttr29,
        R.attr.textStyleAttr30,
        R.attr.textStyleAttr31,
        R.attr.textStyleAttr32,
        R.attr.textStyleAttr33,
        R.attr.textStyleAttr34,
        R.attr.textStyleAttr35,
        R.attr.textStyleAttr36,
        R.attr.textStyleAttr37,
        R.attr.textStyleAttr38,
        R.attr.textStyleAttr39,
        R.attr.textStyleAttr40,
        R.attr.textStyleAttr41,
        R.attr.textStyleAttr42,
        R.attr.textStyleAttr43,
        R.attr.textStyleAttr44,
        R.attr.textStyleAttr45,
        R.attr.textStyleAttr46,
    };
}
