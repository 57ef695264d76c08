package app.db;

/**
 * What a playback normalize ends with: the path to play, whether it is a normalized copy, and the
 * code the normalizer gives it. fromPath plays a file as it is.
 */
public final class PendingNormalize {
    public final String path;
    public final boolean success;
    public final int code;

    public PendingNormalize(String path, boolean success, int code) {
        this.path = path;
        this.success = success;
        this.code = code;
    }

    public static PendingNormalize fromPath(String path) {
        return new PendingNormalize(path, false, 0);
    }
}
