/*
 * Holds attribute id arrays for styled-attribute lookups: a base pair, and a layout set that
 * starts with one raw numeric id.
 */
package app.styleable;

import com.dravelio.glasses.R;

// Attribute id arrays.
public abstract class StyleableAttrs {
    public static final int[] BASE_ATTRS = {R.attr.keylines, R.attr.statusBarBackground};
    public static final int[] LAYOUT_ATTRS = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
}
