/*
 * Holds the encoder settings as one read-only value: a frame rate, quality and bitrate strings,
 * and the audio and HDR switches. The constructor replaces a non-positive fps or any null string
 * with a fixed fallback. createDefault passes exactly those fallback values, with both switches
 * on.
 */
package media.model;

import java.util.Objects;

/**
 * 编码配置（不可变）
 */
public final class EncodeConfig {
    public final int fps;
    public final String videoQuality;
    public final String audioQuality;
    public final String videoBitrate;
    public final String maxBitrate;
    public final String minBitrate;
    public final String audioBitrate;
    public final boolean enableAudio;
    public final boolean enableHdr;

    public EncodeConfig(int fps, String videoQuality, String audioQuality,
                        String videoBitrate, String maxBitrate, String minBitrate,
                        String audioBitrate, boolean enableAudio, boolean enableHdr) {
        // A zero or negative fps falls back to 30, so fps is always positive; for example, -1
        // gives 30.
        this.fps = fps > 0 ? fps : 30;
        this.videoQuality = videoQuality != null ? videoQuality : "28";
        this.audioQuality = audioQuality != null ? audioQuality : "22";
        this.videoBitrate = videoBitrate != null ? videoBitrate : "4M";
        this.maxBitrate = maxBitrate != null ? maxBitrate : "8M";
        this.minBitrate = minBitrate != null ? minBitrate : "5M";
        this.audioBitrate = audioBitrate != null ? audioBitrate : "128k";
        this.enableAudio = enableAudio;
        this.enableHdr = enableHdr;
    }

    /**
     * 创建默认配置
     */
    public static EncodeConfig createDefault() {
        // These are the constructor's own fallback values, so this equals new EncodeConfig(0,
        // null, null, null, null, null, null, true, true).
        return new EncodeConfig(30, "28", "22", "4M", "8M", "5M", "128k", true, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EncodeConfig)) return false;
        EncodeConfig that = (EncodeConfig) o;
        // The four bitrate fields are left out of equality and the hash, so configs that differ
        // only in bitrates compare equal.
        return fps == that.fps &&
                enableAudio == that.enableAudio &&
                enableHdr == that.enableHdr &&
                Objects.equals(videoQuality, that.videoQuality) &&
                Objects.equals(audioQuality, that.audioQuality);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fps, videoQuality, audioQuality, enableAudio, enableHdr);
    }
}
