/*
 * Mutable holder for display style values: scroll speed, text and background colours, font family,
 * margins and line spacing.
 */
package app.lorromex;

public final class ZalvalixStyle {
    public float scrollSpeed;
    public int textColor;
    public String fontFamily;
    public int backgroundColor;
    public int marginLeft;
    public int marginTop;
    public int lineSpacing;
}
