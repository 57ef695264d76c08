package app.disposable;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

/* Helpers for a slot holding the current upstream Disposable2; DISPOSED marks a slot as finished for good. */
public final class EmitterUtil {
    public static final Disposable2 DISPOSED = new Disposable2() {
        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return true;
        }
    };

    private EmitterUtil() {
    }

    public static boolean isDisposed(Disposable2 disposable) {
        return disposable == DISPOSED;
    }

    /** Puts next in the slot and disposes what it replaces; next is disposed if the slot is finished. */
    public static boolean set(AtomicReference<Disposable2> slot, Disposable2 next) {
        while (true) {
            Disposable2 current = slot.get();
            if (current == DISPOSED) {
                if (next != null) {
                    next.dispose();
                }
                return false;
            }
            if (slot.compareAndSet(current, next)) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
    }

    /** Sets the slot only while it is empty; a second upstream is disposed and reported. */
    public static boolean setOnce(AtomicReference<Disposable2> slot, Disposable2 next) {
        if (slot.compareAndSet(null, next)) {
            return true;
        }
        next.dispose();
        if (slot.get() != DISPOSED) {
            Log.e("EmitterUtil", "Disposable already set");
        }
        return false;
    }

    /** True when current is empty, so next may become the upstream; otherwise next is disposed. */
    public static boolean replace(Disposable2 current, Disposable2 next) {
        if (next == null) {
            Log.e("EmitterUtil", "next is null");
            return false;
        }
        if (current != null) {
            next.dispose();
            Log.e("EmitterUtil", "Disposable already set");
            return false;
        }
        return true;
    }

    public static boolean dispose(AtomicReference<Disposable2> slot) {
        Disposable2 current = slot.get();
        if (current != DISPOSED) {
            current = slot.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
        return false;
    }

    public static void disposeQuietly(Disposable2 disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
