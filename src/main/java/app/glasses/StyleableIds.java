package app.glasses;

// Attribute resource ids of a styleable, in id order.
public abstract class StyleableIds {
    /**
     * Eleven ids, kept in ascending order as the class comment states.
     */
    public static final int[] attrIds = {2130969075, 2130969094, 2130969097, 2130969554, 2130969568, 2130970034, 2130970035, 2130970036, 2130970043, 2130970108, 2130970115};
}
