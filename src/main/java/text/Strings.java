package text;

/**
 * Small shared helpers: joining strings, an ffmpeg scale filter, and the linear steps that the
 * progress bar and the crop view use.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /** prefix + width + separator + height + suffix, as in "scale=1920:1080:flags=lanczos,setsar=1". */
    public static String buildScale(int width, int height, String prefix, String separator, String suffix) {
        return prefix + width + separator + height + suffix;
    }

    /** (end - start) * fraction + offset: the value at fraction of the way from start to end. */
    public static float lerp(float end, float start, float fraction, float offset) {
        return (end - start) * fraction + offset;
    }

    /** Moves value away from (or towards) the focus by scale, then back by offset. */
    public static float scaleAround(float value, float focus, float scale, float offset) {
        return (value - focus) * scale + offset;
    }

    /** An FFmpeg session state for the log: 1 CREATED, 2 RUNNING, 3 FAILED, 4 COMPLETED. */
    public static String stateName(int state) {
        switch (state) {
            case 1: return "CREATED";
            case 2: return "RUNNING";
            case 3: return "FAILED";
            case 4: return "COMPLETED";
            default: return "null";
        }
    }
}
