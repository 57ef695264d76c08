package app.callback;

import android.view.View;

/**
 * Library code that R8 merged into {@link CallbackAdapter}: material's SideSheetBehavior
 * accessibility action (settle to the given state). material holds it; nothing in the app calls
 * it, so this file stays out of the build (build/excluded.txt).
 */
final class CallbackAdapterLibraryInternals implements Q.r_2 {
    final Object target;
    final int tag;

    CallbackAdapterLibraryInternals(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public boolean g(View view) {
        ((SideSheetBehavior) target).w(tag);
        return true;
    }
}
