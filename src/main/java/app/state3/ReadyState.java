/*
 * A type-only BindingAdapters subclass offering a shared static INSTANCE.
 */
package app.state3;

import remote.BindingAdapters;

public final class ReadyState extends BindingAdapters {
    public static final ReadyState INSTANCE = new ReadyState();
}
