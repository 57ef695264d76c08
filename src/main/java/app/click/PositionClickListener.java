/*
 * Turns a view click into a position callback. Each listener is built with one fixed position and
 * passes it unchanged to its callback on every click.
 */
package app.click;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public final ItemClickCallback callback;
    public final int position;

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.callback.onItemClicked(this.position);
    }
}
