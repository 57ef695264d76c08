package app.ui.decoration;

import android.view.View;

/**
 * The click presenter that a screen hands to its data binding: each bound view's click reaches
 * onClick, which tells the views apart by id.
 */
public interface AudioState {
    void onClick(View view);
}
