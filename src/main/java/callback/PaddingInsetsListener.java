package callback;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content below the status bar: the view's top padding becomes its padding as
 * laid out plus the status bar inset, on every inset pass. kind tells the screens apart (3 the
 * memory detail, 4 the button row) and does not change what is done.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int basePaddingTop;
    public final int kind;

    public PaddingInsetsListener(int basePaddingTop, int kind) {
        this.basePaddingTop = basePaddingTop;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(view.getPaddingLeft(), basePaddingTop + top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }
}
