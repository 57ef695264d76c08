package layoutlistener;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Keeps an overlay drawable the size of the view it is drawn over, after each layout. */
public final class OverlayBoundsUpdater implements View.OnLayoutChangeListener {
    public final Drawable drawable;

    public OverlayBoundsUpdater(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        drawable.setBounds(0, 0, right - left, bottom - top);
    }
}
