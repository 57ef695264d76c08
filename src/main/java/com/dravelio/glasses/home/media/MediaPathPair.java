/*
 * Immutable pair holding a media path as first and its optimized path as second.
 */
package com.dravelio.glasses.home.media;

public final class MediaPathPair {
        public final String first;
        public final String second;

        public MediaPathPair(String path, String optimizedPath) {
            this.first = path;
            this.second = optimizedPath;
        }

    }
