/*
 * Holds one shared TaggedHandler constant, created once with argument 6.
 */
package app.audio;

import app.device.net.TaggedHandler;

public abstract class DefaultConfig {
    public static final TaggedHandler DEFAULT_CONFIG = new TaggedHandler(6);
}
