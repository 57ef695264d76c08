/*
 * Click listener that passes each click on to an AudioState. The id given at construction picks a
 * switch branch, yet every branch, default included, makes the same call, so the id does not
 * change how a click is handled.
 */
package app.databinding;

import android.view.View;

import app.ui.decoration.AudioState;

public final class ClickForwarder implements View.OnClickListener {
    /**
     * Must be set before the first click, since onClick calls it without a null check.
     */
    public AudioState listener;
    public final int id;

    public ClickForwarder(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0:
                listener.onClick(view);
                return;
            case 1:
                listener.onClick(view);
                return;
            case 2:
                listener.onClick(view);
                return;
            case 3:
                listener.onClick(view);
                return;
            case 4:
                listener.onClick(view);
                return;
            case 5:
                listener.onClick(view);
                return;
            case 6:
                listener.onClick(view);
                return;
            case 7:
                listener.onClick(view);
                return;
            default:
                listener.onClick(view);
                return;
        }
    }
}
