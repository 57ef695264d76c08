package media.info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import media.ffmpeg.MediaStream;

/**
 * A probed file's media information from FFprobe's JSON output: the container ("format") values
 * and its streams.
 */
public final class MediaInfo {
    public final JSONObject format;
    public final ArrayList<MediaStream> streams;

    public MediaInfo(JSONObject format, ArrayList<MediaStream> streams) {
        this.format = format;
        this.streams = streams;
    }

    /**
     * Parses FFprobe's "-print_format json -show_format -show_streams" output; null when it is not
     * such JSON.
     */
    public static MediaInfo from(String ffprobeJson) {
        try {
            JSONObject root = new JSONObject(ffprobeJson);
            ArrayList<MediaStream> streams = new ArrayList<>();
            JSONArray streamArray = root.optJSONArray("streams");
            if (streamArray != null) {
                for (int i = 0; i < streamArray.length(); i++) {
                    JSONObject stream = streamArray.optJSONObject(i);
                    if (stream != null) {
                        streams.add(new MediaStream(stream));
                    }
                }
            }
            JSONObject format = root.optJSONObject("format");
            return new MediaInfo(format != null ? format : new JSONObject(), streams);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The container's value for key as text, or null when it has none. */
    public String getProperty(String key) {
        return format.has(key) ? format.optString(key) : null;
    }
}
