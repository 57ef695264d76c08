/*
 * Holds two fixed int arrays of attribute ids: ATTR_IDS with 2 entries and STYLE_IDS with 21. The
 * static initializer fills both once, when the class first loads.
 */
package app.resid;

public abstract class StyleableIds {
    public static final int[] ATTR_IDS;

    private static int[] generateAttrIds() {
        int[] attrIds = new int[2];

        attrIds[0] = 2130969114;
        attrIds[1] = 2130969966;

        return attrIds;
    }

    public static final int[] STYLE_IDS;

    private static int[] generateStyleIds() {
        int[] styleable = new int[21];

        // Each entry is exactly one greater than the one before it.
        styleable[0] = 2130970169;
        styleable[1] = 2130970170;
        styleable[2] = 2130970171;
        styleable[3] = 2130970172;
        styleable[4] = 2130970173;
        styleable[5] = 2130970174;
        styleable[6] = 2130970175;
        styleable[7] = 2130970176;
        styleable[8] = 2130970177;
        styleable[9] = 2130970178;
        styleable[10] = 2130970179;
        styleable[11] = 2130970180;
        styleable[12] = 2130970181;
        styleable[13] = 2130970182;
        styleable[14] = 2130970183;
        styleable[15] = 2130970184;
        styleable[16] = 2130970185;
        styleable[17] = 2130970186;
        styleable[18] = 2130970187;
        styleable[19] = 2130970188;
        styleable[20] = 2130970189;

        return styleable;
    }

    static {
        // The static block runs before any outside access to these fields completes, so readers
        // never see them null.
        ATTR_IDS = generateAttrIds();
        STYLE_IDS = generateStyleIds();
    }
}
