/*
 * Declares nothing beyond BindingAdapters; it has no static instance.
 */
package app.state3;

import remote.BindingAdapters;

public final class PendingState extends BindingAdapters {
}
