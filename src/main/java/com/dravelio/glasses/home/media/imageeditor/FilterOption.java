/*
 * Immutable pairing of a display label with a flag saying whether the option is enabled.
 */
package com.dravelio.glasses.home.media.imageeditor;

public final class FilterOption {

    public final boolean enabled;
    public final String label;

    public FilterOption(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }
}
