/*
 * Declares two constant arrays of attribute ids, two and seven entries long, as public statics.
 */
package app.styleable;

// Attribute id arrays.
public abstract class StyleableAttrs {
    public static final int[] BASE_ATTRS = {2130969337, 2130969905};
    public static final int[] LAYOUT_ATTRS = {16842931, 2130969354, 2130969355, 2130969356, 2130969405, 2130969415, 2130969416};
}
