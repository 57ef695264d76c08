/*
 * Stateless BindingAdapters subclass with a shared static INSTANCE field.
 */
package app.state3;

import remote.BindingAdapters;

public final class IdleState extends BindingAdapters {
    public static final IdleState INSTANCE = new IdleState();
}
