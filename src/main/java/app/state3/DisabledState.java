/*
 * Member-free BindingAdapters subclass; each use constructs its own instance.
 */
package app.state3;

import remote.BindingAdapters;

public final class DisabledState extends BindingAdapters {
}
