package app.player;

import android.view.View;

import java.util.HashMap;

/**
 * The dialogue player's show/hide binding: the visibility-animation callback bound to each player
 * container, which the expand and collapse animations report to.
 */
public final class PlayerBindingAdapter {
    public static final HashMap<View, Object> animationListeners = new HashMap<>();
}
