package app.text4;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Drawing objects the spans share; spans draw on the main thread only, so one set serves all.
 */
public final class BindingBase {
    public static final Paint PAINT = new Paint();
    public static final Rect RECT = new Rect();
    public static final RectF RECT_F = new RectF();

    private BindingBase() {
    }
}
