package app.task;

import app.firmware.ota.TranslationCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Library code that R8 merged into {@link CallbackRunnable}: a font-callback failure post (kind
 * 2, androidx core's font-retrieval failure), a layout manager's position step (9), material's
 * date picker scroll (10), emoji2's init-callback dispatch (11) and play-services' API client
 * entry told of a suspended connection (8). Those libraries hold them; nothing in the
 * app creates these kinds, so this file stays out of the build (build/excluded.txt).
 */
final class CallbackRunnableLibraryInternals implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public CallbackRunnableLibraryInternals(int state, a2.m_2 binder) {
        this.kind = 9;
        this.value = state;
        this.target = binder;
    }

    public CallbackRunnableLibraryInternals(List list, int type, Throwable cause) {
        this.kind = 11;
        com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils.checkNotNull(list, "initCallbacks cannot be null");
        // The list is checked for null and copied, so later changes to the caller's list do not
        // change which callbacks run.
        this.target = new ArrayList(list);
        this.value = type;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                F.b_2 callback = (F.b_2)((TranslationCallbacks)this.target).target;
                // A null callback is skipped rather than called.
                if (callback == null) return;
                callback.g(this.value);
                return;
            }
            case 8: {
                ((V3.m_2)this.target).h(this.value);
                return;
            }
            case 9: {
                ((a2.m_2)this.target).m0(this.value);
                return;
            }
            case 10: {
                ((com.google.android.material.datepicker.j_2)this.target).h.m0(this.value);
                return;
            }
            case 11: {
                ArrayList arrayList = (ArrayList)this.target;
                int n2 = arrayList.size();
                // A value of 1 calls b() on each callback; any other value calls a().
                if (this.value != 1) {
                    for (int i2 = 0; i2 < n2; ++i2) {
                        ((i0.f_2)arrayList.get(i2)).a();
                    }
                    return;
                }
                for (int i2 = 0; i2 < n2; ++i2) {
                    ((i0.f_2)arrayList.get(i2)).b();
                }
                return;
            }
            default:
                return;
        }
    }
}
