package app.util2;

/**
 * Mutable rectangle stored as four edges; nothing keeps left at or below right, or top at or below
 * bottom.
 */
public final class Rect2 {

    public int left, top;
    public int right, bottom;
    // A crop area's size, read with left and top.
    public int width, height;

    public Rect2() {}

    public Rect2(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
}
