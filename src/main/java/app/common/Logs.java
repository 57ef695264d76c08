/*
 * Keeps one shared default TaggedLogger tagged DEFAULT_TAG, created on first use, for the static
 * debug and error calls. Builder makes a separate logger for any other tag.
 */
package app.common;

import app.logger.TaggedLogger;

/* Where AppLog writes: a logger per tag, and a default logger for untagged messages. */
public final class Logs {
    public static final String DEFAULT_TAG = "Glasses";

    public static volatile TaggedLogger defaultLogger;

    private Logs() {
    }

    /**
     * The unlocked check skips the lock once the logger exists. The locked check stops two racing
     * threads from each creating one. volatile lets other threads see the finished logger.
     */
    public static void ensureInitialized() {
        if (defaultLogger == null) {
            synchronized (Logs.class) {
                if (defaultLogger == null) {
                    defaultLogger = new TaggedLogger(DEFAULT_TAG);
                }
            }
        }
    }

    public static Builder tag(String tag) {
        return new Builder(tag);
    }

    public static void debug(String message) {
        ensureInitialized();
        // debug writes at level 3 and error at level 6.
        defaultLogger.log(3, message);
    }

    public static void error(String message) {
        ensureInitialized();
        defaultLogger.log(6, message);
    }

    public static final class Builder {
        private final String tag;

        Builder(String tag) {
            this.tag = tag;
        }

        public TaggedLogger build() {
            // A null or empty tag falls back to DEFAULT_TAG, so tag(null).build() and
            // tag("").build() both give a "Glasses" logger.
            return new TaggedLogger(tag == null || tag.isEmpty() ? DEFAULT_TAG : tag);
        }
    }
}
