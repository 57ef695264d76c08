/*
 * Empty BindingAdapters subclass; callers create instances since none is shared.
 */
package app.state3;

import remote.BindingAdapters;

public final class SkippedState extends BindingAdapters {
}
