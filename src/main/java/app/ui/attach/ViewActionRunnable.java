package app.ui.attach;

import android.view.View;

/**
 * The end action of a press highlight's fade-out (kind 1 the media row's divider, kind 2 a
 * button's overlay): the faded view is hidden, keeping its place in the layout, until the next
 * press shows it again.
 */
public final class ViewActionRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewActionRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.setVisibility(View.INVISIBLE);
    }
}
