package com.dravelio.glasses.home.media;

// Library code that R8 merged into com.dravelio.glasses.home.media.MediaTaskCallback and nothing in the app
// creates: firebase-common's component factory for the user-agent publisher (the library-version components
// and the global registrar). The served library holds it; this file is left out of the build
// (build/excluded.txt).
import java.util.Set;

final class MediaTaskCallbackLibraryInternals implements A5.f_2 {

    @Override
    public Object g(n5.n_2 container) {
        Set set = container.g(A5.u_2.a(f6.a_2.class));
        // Lazily created shared instance
        f6.c_2 registrar = f6.c_2.c;
        if (registrar == null) {
            synchronized (f6.c_2.class) {
                // The field is read again inside the lock, so two racing callers do not each
                // create an instance.
                registrar = f6.c_2.c;
                if (registrar == null) {
                    registrar = new f6.c_2(0);
                    f6.c_2.c = registrar;
                }
            }
        }
        return new f6.b_2(set, registrar);
    }
}
