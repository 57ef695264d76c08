/*
 * Turns a storage report, a UTF-8 JSON object with byte sizes and media counts, into an immutable
 * value. fromJson is lenient and fills any missing field with 0, while fromJsonStrict first
 * demands the three size fields and checks that they fit together. Both fold the audio-recording
 * and call-recording counts into one audio count. The has flags remember which count keys the JSON
 * carried, so hasAnyCount can tell a report of zero files from one that sent no counts at all.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BkStorageInfoPayload {
    private final long total;
    private final long used;
    private final long available;
    private final int photoCount;
    private final int videoCount;
    private final int audioCount;
    /**
     * These record whether each count key was present, whatever its value; the two record flags
     * stay separate even though their counts are summed.
     */
    private final boolean hasPhotoCount;
    private final boolean hasVideoCount;
    private final boolean hasAudioRecordCount;
    private final boolean hasCallRecordCount;

    /**
     * Instances built through this constructor claim that every count was reported, so hasAnyCount
     * returns true for them.
     */
    public BkStorageInfoPayload(long total, long used, long available, int photoCount, int videoCount, int audioCount) {
        this(total, used, available, photoCount, videoCount, audioCount, true, true, true, true);
    }

    private BkStorageInfoPayload(long total, long used, long available, int photoCount, int videoCount, int audioCount,
                                 boolean hasPhotoCount, boolean hasVideoCount, boolean hasAudioRecordCount, boolean hasCallRecordCount) {
        this.total = total;
        this.used = used;
        this.available = available;
        this.photoCount = photoCount;
        this.videoCount = videoCount;
        this.audioCount = audioCount;
        this.hasPhotoCount = hasPhotoCount;
        this.hasVideoCount = hasVideoCount;
        this.hasAudioRecordCount = hasAudioRecordCount;
        this.hasCallRecordCount = hasCallRecordCount;
    }

    public static BkStorageInfoPayload fromJson(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("storage info payload empty");
        }
        // Malformed text makes the JSONObject constructor throw JSONException, the same type as
        // the empty-payload check.
        JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        long total = json.optLong("total", 0L);
        long used = json.optLong("used", 0L);
        long available = json.optLong("available", 0L);
        int photoCount = json.optInt("photo", 0);
        int videoCount = json.optInt("video", 0);
        int audioRecordCount = json.optInt("aud_rec", 0);
        int callRecordCount = json.optInt("call_rec", 0);
        // The two record counts are added, so {"aud_rec":2,"call_rec":3} gives an audio count of 5
        // with both presence flags true.
        return new BkStorageInfoPayload(
                total,
                used,
                available,
                photoCount,
                videoCount,
                audioRecordCount + callRecordCount,
                json.has("photo"),
                json.has("video"),
                json.has("aud_rec"),
                json.has("call_rec")
        );
    }

    public static BkStorageInfoPayload fromJsonStrict(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("storage info payload empty");
        }
        JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // Presence is checked before getLong, so a missing key fails with the key name followed by
        // " missing".
        requireField(json, "total");
        requireField(json, "used");
        requireField(json, "available");
        long total = json.getLong("total");
        long used = json.getLong("used");
        long available = json.getLong("available");
        // Total must be strictly positive, while used and available may be zero.
        if (total <= 0L) {
            throw new JSONException("total invalid");
        }
        if (used < 0L) {
            throw new JSONException("used invalid");
        }
        if (available < 0L) {
            throw new JSONException("available invalid");
        }
        if (used > total) {
            throw new JSONException("used exceeds total");
        }
        if (available > total) {
            throw new JSONException("available exceeds total");
        }
        // Written as a subtraction because available is already bounded to 0..total, so total -
        // available cannot overflow where used + available could. For example, total 100,
        // available 40 and used 70 fails because 70 > 60.
        if (used > total - available) {
            throw new JSONException("used plus available exceeds total");
        }
        int photoCount = json.optInt("photo", 0);
        int videoCount = json.optInt("video", 0);
        int audioRecordCount = json.optInt("aud_rec", 0);
        int callRecordCount = json.optInt("call_rec", 0);
        return new BkStorageInfoPayload(
                total,
                used,
                available,
                photoCount,
                videoCount,
                audioRecordCount + callRecordCount,
                json.has("photo"),
                json.has("video"),
                json.has("aud_rec"),
                json.has("call_rec")
        );
    }

    /**
     * Throws JSONException with the key followed by " missing" when the key is absent; a key
     * holding JSON null still counts as present.
     */
    public static void requireField(JSONObject json, String name) throws JSONException {
        if (!json.has(name)) {
            throw new JSONException(name.concat(" missing"));
        }
    }

    public final boolean hasAnyCount() {
        return hasPhotoCount || hasVideoCount || hasAudioRecordCount || hasCallRecordCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public long getAvailable() {
        return available;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Sums the three counts; counts that were absent are 0 and add nothing.
     */
    public int getTotalCount() {
        return photoCount + videoCount + audioCount;
    }

    public long getUsed() {
        return used;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
