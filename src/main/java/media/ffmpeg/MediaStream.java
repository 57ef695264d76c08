package media.ffmpeg;

import org.json.JSONObject;

/**
 * One stream of a probed file, as FFprobe's JSON describes it.
 */
public final class MediaStream {
    public final JSONObject json;

    public MediaStream(JSONObject json) {
        this.json = json;
    }

    /** The stream's value for key as text, or null when it has none. */
    public String getProperty(String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
