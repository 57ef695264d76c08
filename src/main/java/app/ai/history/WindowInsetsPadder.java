/*
 * Pads the AI history screen for system bars: the base paddings and margin captured at
 * construction are combined with the current status bar top and navigation bar bottom each time
 * insets are dispatched. Because it always starts from the stored base values, repeated dispatches
 * never add up. The navigation bar height is also stored on the fragment before its decorations
 * are reset.
 */
package app.ai.history;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;
import android.widget.RelativeLayout;

public final class WindowInsetsPadder implements OnApplyWindowInsetsListener {
    /**
     * Base values captured before any insets were applied; the status bar top is added only to the
     * two top paddings.
     */
    public final int containerPaddingLeft;
    public final int containerPaddingTop;
    public final int containerPaddingRight;
    public final int containerPaddingBottom;
    public final int footerPaddingLeft;
    public final int footerPaddingTop;
    public final int footerPaddingRight;
    public final int footerPaddingBottom;
    public final int primaryBottomMargin;
    public final AiHistoryFragment fragment;

    public WindowInsetsPadder(AiHistoryFragment aiHistoryFragment, int containerPaddingLeft, int containerPaddingTop, int containerPaddingRight, int containerPaddingBottom, int footerPaddingLeft, int footerPaddingTop, int footerPaddingRight, int footerPaddingBottom, int primaryBottomMargin) {
        this.fragment = aiHistoryFragment;
        this.containerPaddingLeft = containerPaddingLeft;
        this.containerPaddingTop = containerPaddingTop;
        this.containerPaddingRight = containerPaddingRight;
        this.containerPaddingBottom = containerPaddingBottom;
        this.footerPaddingLeft = footerPaddingLeft;
        this.footerPaddingTop = footerPaddingTop;
        this.footerPaddingRight = footerPaddingRight;
        this.footerPaddingBottom = footerPaddingBottom;
        this.primaryBottomMargin = primaryBottomMargin;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        AiHistoryFragment aiHistoryFragment = this.fragment;
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        // Stored on the fragment so later layout work can read the navigation bar height.
        aiHistoryFragment.bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // Example: a base top padding of 16 with a 24 px status bar gives 40.
        aiHistoryFragment.binding.containerLayout.setPadding(this.containerPaddingLeft, this.containerPaddingTop + top, this.containerPaddingRight, this.containerPaddingBottom);
        aiHistoryFragment.binding.footerLayout.setPadding(this.footerPaddingLeft, top + this.footerPaddingTop, this.footerPaddingRight, this.footerPaddingBottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aiHistoryFragment.binding.primaryLayout.getLayoutParams();
        // The primary layout sits above the navigation bar: a base margin of 20 with a 48 px bar
        // gives 68.
        layoutParams.bottomMargin = this.primaryBottomMargin + aiHistoryFragment.bottomInset;
        aiHistoryFragment.binding.primaryLayout.setLayoutParams(layoutParams);
        aiHistoryFragment.resetDecorations();
        // The insets are returned unchanged.
        return insets;
    }
}
