/*
 * Converts between JSON and AtomicBoolean or AtomicInteger, with the type fixed per instance by
 * kind. Reading and writing switch on the same kind, so one instance handles just one atomic type.
 */
package app.json.typeadapters;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import m6.t_2;
import m6.z_2;

// Kind 0 handles AtomicBoolean, any other kind AtomicInteger.
public final class AtomicTypeAdapter extends z_2 {
    public final int kind;

    public AtomicTypeAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a(t6.a_2 jsonReader) {
        switch (kind) {
            case 0:
                return new AtomicBoolean(jsonReader.G());
            default:
                try {
                    return new AtomicInteger(jsonReader.I());
                } catch (NumberFormatException e) {
                    // A NumberFormatException from I() is rethrown inside a t_2 built with 12 and
                    // the original cause.
                    throw new t_2(12, e);
                }
        }
    }

    @Override
    public final void b(t6.b_2 jsonWriter, Object obj) {
        switch (kind) {
            case 0:
                // The cast must match kind: an AtomicInteger passed to a kind 0 instance throws
                // ClassCastException.
                jsonWriter.K(((AtomicBoolean) obj).get());
                return;
            default:
                jsonWriter.H(((AtomicInteger) obj).get());
                return;
        }
    }
}
