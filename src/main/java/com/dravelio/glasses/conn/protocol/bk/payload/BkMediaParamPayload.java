/*
 * Carries camera media parameters in both directions. parseBase reads the glasses' UTF-8 JSON with
 * optional video and photo objects, and parseWithSize and parseVideo add stricter checks on top of
 * it. fromVideoConfig and createThumbnail build outgoing requests. Both sections share the
 * MediaParam shape, whose @SerializedName keys match the keys parseMediaParam reads, so parsed and
 * built values look alike on the wire. Every MediaParam field is a nullable Integer, with null
 * marking an absent key, and isPortrait derives orientation from the output width and height.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.dravelio.glasses.conn.protos.VideoConfig;

import java.nio.charset.StandardCharsets;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class BkMediaParamPayload {
    private static final int DEFAULT_PHOTO_WIDTH = 1600;
    private static final int DEFAULT_PHOTO_HEIGHT = 1200;
    private static final int DEFAULT_VIDEO_WIDTH = 1280;
    private static final int DEFAULT_VIDEO_HEIGHT = 720;
    /**
     * Width of a portrait video request; with the height fixed at 720, the requested output is
     * taller than it is wide.
     */
    private static final int PORTRAIT_VIDEO_WIDTH = 480;
    /**
     * Output widths are rounded down to a multiple of this value.
     */
    private static final int VIDEO_ALIGN = 16;
    /**
     * Thumbnail sizes; the portrait pair is the landscape pair swapped.
     */
    private static final int LANDSCAPE_THUMB_WIDTH = 240;
    private static final int LANDSCAPE_THUMB_HEIGHT = 192;
    private static final int PORTRAIT_THUMB_WIDTH = 192;
    private static final int PORTRAIT_THUMB_HEIGHT = 240;

    /**
     * Either section may be null, but parseBase requires at least one of them.
     */
    @SerializedName("video")
    private final MediaParam video;
    @SerializedName("photo")
    private final MediaParam photo;

    /**
     * Optional duration and size fields for one media type: output width and height, thumbnail
     * size, and camera source size (o_width/o_height). Null fields are omitted when serialized
     * with default Gson.
     */
    public static class MediaParam {
        @SerializedName("time")
        private final Integer time;
        @SerializedName("width")
        private final Integer outputWidth;
        @SerializedName("height")
        private final Integer outputHeight;
        @SerializedName("thumb_w")
        private final Integer thumbWidth;
        @SerializedName("thumb_h")
        private final Integer thumbHeight;
        @SerializedName("o_width")
        private final Integer cameraWidth;
        @SerializedName("o_height")
        private final Integer cameraHeight;

        public MediaParam(Integer time, Integer outputWidth, Integer outputHeight, Integer thumbWidth, Integer thumbHeight, Integer cameraWidth, Integer cameraHeight) {
            this.time = time;
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
            this.thumbWidth = thumbWidth;
            this.thumbHeight = thumbHeight;
            this.cameraWidth = cameraWidth;
            this.cameraHeight = cameraHeight;
        }

        /**
         * These static accessors return boxed values, so callers must check for null before
         * unboxing.
         */
        public static Integer getTime(MediaParam obj) {
            return obj.time;
        }

        public static Integer getOutputWidth(MediaParam obj) {
            return obj.outputWidth;
        }

        public static Integer getOutputHeight(MediaParam obj) {
            return obj.outputHeight;
        }

        public static Integer getCameraWidth(MediaParam obj) {
            return obj.cameraWidth;
        }

        public static Integer getCameraHeight(MediaParam obj) {
            return obj.cameraHeight;
        }
    }

    private BkMediaParamPayload(MediaParam video, MediaParam photo) {
        this.video = video;
        this.photo = photo;
    }

    /**
     * A section that is absent or not a JSON object becomes null. A present section with a
     * non-numeric field throws from optInteger.
     */
    public static BkMediaParamPayload parseBase(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("media param payload empty");
        }
        JSONObject root = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        MediaParam videoParam = parseMediaParam(root.optJSONObject("video"));
        MediaParam photoParam = parseMediaParam(root.optJSONObject("photo"));
        // An empty object such as {} fails here, as does one holding only unrelated keys.
        if (videoParam == null && photoParam == null) {
            throw new JSONException("media param missing");
        }
        return new BkMediaParamPayload(videoParam, photoParam);
    }

    /**
     * Returns the whole payload unchanged if either section has a positive camera width and
     * height, checking video first. For example, video {o_width:0} together with photo
     * {o_width:1600,o_height:1200} passes through the photo check.
     */
    public static BkMediaParamPayload parseWithSize(byte[] payload) throws JSONException {
        BkMediaParamPayload data = parseBase(payload);
        if (data.video != null) {
            Integer width = MediaParam.getCameraWidth(data.video);
            Integer height = MediaParam.getCameraHeight(data.video);
            if (width != null && width > 0 && height != null && height > 0) {
                return data;
            }
        }
        if (data.photo != null) {
            Integer width = MediaParam.getCameraWidth(data.photo);
            Integer height = MediaParam.getCameraHeight(data.photo);
            if (width != null && width > 0 && height != null && height > 0) {
                return data;
            }
        }
        throw new JSONException("media source size missing");
    }

    /**
     * Requires a video section that includes time; a time of 0 passes, because only its presence
     * is checked.
     */
    public static BkMediaParamPayload parseVideo(byte[] payload) throws JSONException {
        BkMediaParamPayload data = parseBase(payload);
        if (data.video == null) {
            throw new JSONException("video missing");
        }
        if (MediaParam.getTime(data.video) == null) {
            throw new JSONException("video time missing");
        }
        return data;
    }

    public Boolean getVideoPortrait() {
        return isPortrait(video);
    }

    public Boolean getPhotoPortrait() {
        return isPortrait(photo);
    }

    /**
     * Returns 0 both when video or its time is missing and when the time really is 0.
     */
    public int getVideoTime() {
        return video == null || MediaParam.getTime(video) == null ? 0 : MediaParam.getTime(video);
    }

    /**
     * Only time is set, taken from maxDuration, so the request carries a video section with time
     * alone and no photo section. A null config gives time 0.
     */
    public static BkMediaParamPayload fromVideoConfig(VideoConfig videoConfig) {
        int time = videoConfig == null ? 0 : videoConfig.getMaxDuration();
        MediaParam param = new MediaParam(time, null, null, null, null, null, null);
        return new BkMediaParamPayload(param, null);
    }

    /**
     * Landscape requests 1280x720 output with a 240x192 thumbnail, and portrait requests 480x720
     * with 192x240. The camera source size is 1280x720 in both cases.
     */
    public static BkMediaParamPayload createThumbnail(boolean portrait) {
        int width = portrait ? PORTRAIT_VIDEO_WIDTH : DEFAULT_VIDEO_WIDTH;
        int height = DEFAULT_VIDEO_HEIGHT;
        // Output width is aligned down to a multiple of VIDEO_ALIGN
        int outputWidth = width / VIDEO_ALIGN * VIDEO_ALIGN;
        // Both 1280 and 480 are already multiples of 16, so alignment leaves them unchanged; the
        // zero guard matters only for widths under 16.
        if (outputWidth <= 0) {
            outputWidth = VIDEO_ALIGN;
        }
        MediaParam param = new MediaParam(
                null,
                outputWidth,
                height,
                portrait ? PORTRAIT_THUMB_WIDTH : LANDSCAPE_THUMB_WIDTH,
                portrait ? PORTRAIT_THUMB_HEIGHT : LANDSCAPE_THUMB_HEIGHT,
                DEFAULT_VIDEO_WIDTH,
                DEFAULT_VIDEO_HEIGHT
        );
        return new BkMediaParamPayload(param, null);
    }

    public static MediaParam parseMediaParam(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        return new MediaParam(
                optInteger(object, "time"),
                optInteger(object, "width"),
                optInteger(object, "height"),
                optInteger(object, "thumb_w"),
                optInteger(object, "thumb_h"),
                optInteger(object, "o_width"),
                optInteger(object, "o_height")
        );
    }

    /**
     * A missing key and a JSON null both give null. getInt throws JSONException for a value that
     * cannot be read as an int, so one bad field fails the whole parse.
     */
    public static Integer optInteger(JSONObject object, String key) throws JSONException {
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.getInt(key);
    }

    /**
     * Three-valued. It returns null when the section or either output dimension is missing or not
     * positive, or when the output is square; otherwise it returns true when height exceeds width.
     * For example, 480 by 720 gives true, 1280 by 720 gives false, and 720 by 720 gives null.
     */
    public static Boolean isPortrait(MediaParam param) {
        if (param == null) {
            return null;
        }
        Integer width = MediaParam.getOutputWidth(param);
        Integer height = MediaParam.getOutputHeight(param);
        if (width == null || width <= 0 || height == null || height <= 0) {
            return null;
        }
        // equals compares the boxed values, whereas == on Integer would compare references outside
        // the small-value cache.
        if (MediaParam.getOutputWidth(param).equals(MediaParam.getOutputHeight(param))) {
            return null;
        }
        return MediaParam.getOutputHeight(param) > MediaParam.getOutputWidth(param);
    }
}
