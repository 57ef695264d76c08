/*
 * BindingAdapters subclass with no members and no static INSTANCE.
 */
package app.state3;

import remote.BindingAdapters;

public final class WaitingState extends BindingAdapters {
}
