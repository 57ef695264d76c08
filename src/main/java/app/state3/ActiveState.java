/*
 * BindingAdapters subclass with no members and no shared instance.
 */
package app.state3;

import remote.BindingAdapters;

public final class ActiveState extends BindingAdapters {
}
