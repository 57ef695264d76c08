/*
 * Carries no data beyond its type; exposes a static INSTANCE.
 */
package app.state3;

import remote.BindingAdapters;

public final class PausedState extends BindingAdapters {
    public static final PausedState INSTANCE = new PausedState();
}
