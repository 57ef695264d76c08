/*
 * Gives each thread its own lazily created helper object, since neither SimpleDateFormat nor Mac
 * may be shared across threads. The kind chosen at construction decides what source is and what
 * gets built: kind 0 builds a date format from a DateTokenFormatter's pattern, and any other kind
 * builds a Mac keyed from a DeviceCallbacks.
 */
package logging.format;

import app.callback.DeviceCallbacks;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.crypto.tink.subtle.EngineFactory;

public final class ThreadLocalFormatterCache extends ThreadLocal {
    public final int kind;
    public final Object source;

    public ThreadLocalFormatterCache(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object initialValue() {
        // kind 0: per-thread date format; otherwise a per-thread initialized Mac
        switch (kind) {
            case 0:
                DateTokenFormatter formatter = (DateTokenFormatter) source;
                // Locale.US keeps month and day names and digits the same whatever the device
                // locale is.
                return new SimpleDateFormat(formatter.pattern, Locale.US);
            default:
                DeviceCallbacks callbacks = (DeviceCallbacks) source;
                try {
                    EngineFactory registry = EngineFactory.MAC;
                    // The pending field supplies the algorithm name and source the key; a
                    // wrong-typed value raises ClassCastException from get().
                    Mac mac = (Mac) registry.getInstance((String) callbacks.pending);
                    mac.init((SecretKeySpec) callbacks.source);
                    return mac;
                } catch (GeneralSecurityException e) {
                    // An unknown algorithm or rejected key surfaces from get() as this unchecked
                    // exception.
                    throw new IllegalStateException(e);
                }
        }
    }
}
