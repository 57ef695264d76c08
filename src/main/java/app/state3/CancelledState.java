/*
 * BindingAdapters subclass without state, shared through its static INSTANCE.
 */
package app.state3;

import remote.BindingAdapters;

public final class CancelledState extends BindingAdapters {
    public static final CancelledState INSTANCE = new CancelledState();
}
