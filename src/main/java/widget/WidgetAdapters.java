package widget;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * The binding adapters of the home screen's widgets.
 */
public final class WidgetAdapters {
    private WidgetAdapters() {
    }

    /** Asks for a fresh insets pass, so the insets listeners below view see the current bars. */
    public static void applyWindowInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Shows the drawable resId, size by size pixels, at the text's start (none for 0). An
     * animated drawable runs while animate is true (the connecting state) and stands still else.
     */
    public static void setDrawableStart(TextView view, int resId, float size, boolean animate) {
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(view.getContext(), resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, Math.round(size), Math.round(size));
            if (drawable instanceof Animatable) {
                if (animate) {
                    ((Animatable) drawable).start();
                } else {
                    ((Animatable) drawable).stop();
                }
            }
        }
        view.setCompoundDrawablesRelative(drawable, null, null, null);
    }
}
