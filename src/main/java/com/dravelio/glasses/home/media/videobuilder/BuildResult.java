/*
 * Immutable holder of two strings; the constructor takes path first, unlike the field order.
 */
package com.dravelio.glasses.home.media.videobuilder;

public final class BuildResult {
    public final String description;
    public final String path;

    public BuildResult(String path, String description) {
        this.path = path;
        this.description = description;
    }
}
