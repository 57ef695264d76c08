/*
 * Holds one shared TaggedHandler in a static final field, created once when the class loads.
 */
package app.binding;

import app.device.net.TaggedHandler;

public abstract class BindingExecutors {
    public static final TaggedHandler executor = new TaggedHandler(4);
}
