/*
 * Wraps one Z4.Z_2 value taken from an InstanceProvider's source and compares instances by that
 * value alone.
 */
package app.callback;

import java.util.Objects;

public final class Settings2{
    public final Z4.Z_2 params;
    public static final Settings2 DEFAULT;

    static {
        InstanceProvider builder = new InstanceProvider(0);
        builder.source = Z4.Z_2.v(1, 5);
        DEFAULT = new Settings2(builder);
    }

    public Settings2(InstanceProvider builder) {
        // The source is cast without a check, so a builder holding another type fails here with
        // ClassCastException.
        params = (Z4.Z_2) builder.source;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Settings2) {
            return params.equals(((Settings2) obj).params);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Every other argument is a constant, so the hash varies only with params, matching
        // equals.
        return Objects.hash(
                params,
                null,
                null,
                true,
                true,
                true,
                true,
                true);
    }
}
