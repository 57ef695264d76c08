/*
 * Adds no fields to BindingAdapters; one shared INSTANCE is exposed statically.
 */
package app.state3;

import remote.BindingAdapters;

public final class CompletedState extends BindingAdapters {
    public static final CompletedState INSTANCE = new CompletedState();
}
