package guide;

import androidx.activity.OnBackPressedCallback;

/**
 * Holds back presses on the keep-alive guide screens and the live stream screen while enabled, so
 * they are left through their own buttons. screen tells them apart (0 lock, 1 auto start, 2
 * battery, 3 protection, 4 live stream).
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
