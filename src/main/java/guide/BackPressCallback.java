package guide;

import androidx.activity.OnBackPressedCallback;

/**
 * Holds back presses on the keep-alive guide screens while enabled, so a guide is left through its
 * own buttons. screen tells the four guide screens apart (0 lock, 1 auto start, 2 battery, 3
 * protection).
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int screen;

    public BackPressCallback(boolean enabled, int screen) {
        super(enabled);
        this.screen = screen;
    }

    @Override
    public final void handleOnBackPressed() {
    }
}
