package app.listeners;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.i0_2;

/**
 * Library code that R8 merged into {@link BackPressedCallback}: fragment's own FragmentManager back
 * callback (kind 3) and navigation's own NavController back callback (any other kind), served by
 * androidx fragment and navigation; nothing in the app creates these kinds, so this file stays out
 * of the build (build/excluded.txt).
 */
public final class BackPressedCallbackLibraryInternals extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressedCallbackLibraryInternals(Object target, int kind) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        final Object subject = this.target;
        switch (this.kind) {
            case 3:
                i0_2 fragment = (i0_2) subject;
                fragment.x(true);
                if (fragment.h.isEnabled()) fragment.P();
                else fragment.g.c();
                return;
            default:
                // Any kind not listed above treats target as the nav controller.
                z1.m_2 navController = (z1.m_2) subject;
                navController.d();
        }
    }
}
