/*
 * No state of its own; reuse the static INSTANCE rather than constructing.
 */
package app.state3;

import remote.BindingAdapters;

public final class FailedState extends BindingAdapters {
    public static final FailedState INSTANCE = new FailedState();
}
