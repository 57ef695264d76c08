package app.transition;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Names the tapped view for the shared-element transition into the screen the caller launches
 * next (the inspiration image screens), so that screen's view of the same name can take it over.
 */
public final class SharedTransition {
    private SharedTransition() {
    }

    public static void start(Activity activity, View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
    }
}
