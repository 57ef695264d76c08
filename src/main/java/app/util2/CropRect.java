package app.util2;

/**
 * Mutable rectangle stored as four edges; nothing keeps left at or below right, or top at or below
 * bottom.
 */
public final class CropRect {

    public int left, top;
    public int right, bottom;
    // A crop area's size, read with left and top.
    public int width, height;

    public CropRect() {}

    public CropRect(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
}
