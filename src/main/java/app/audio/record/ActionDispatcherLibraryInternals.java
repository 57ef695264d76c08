package app.audio.record;

// Library code that R8 merged into app.audio.record.ActionDispatcher and nothing in the app calls:
// firebase-installations' component factory (the registrar's lambda) and a library filter that
// accepts nothing. The libraries hold them; this file is left out of the build
// (build/excluded.txt).
import app.filter.FilterOption;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import n5.n_2;

final class ActionDispatcherLibraryInternals implements FilterOption {
    /**
     * Always returns false, whatever the arguments.
     */
    @Override
    public boolean a(int type, int code, int size, int index, int count) {
        return false;
    }

    @Override
    public Object g(n_2 container) {
        // Delegates to FirebaseInstallationsRegistrar for every action code.
        return FirebaseInstallationsRegistrar.a(container);
    }
}
