/*
 * Holds no fields; the static INSTANCE serves as the shared value.
 */
package app.state3;

import remote.BindingAdapters;

public final class StoppedState extends BindingAdapters {
    public static final StoppedState INSTANCE = new StoppedState();
}
