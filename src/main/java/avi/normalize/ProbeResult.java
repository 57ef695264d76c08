package avi.normalize;

/**
 * What ffprobe reports of a video (VideoNormalizer.probeMedia): whether it is usable, the failure
 * reason otherwise, the container, the first video stream's codec, pixel format and size, the
 * container's and the video stream's durations and whether an audio stream is present.
 */
public final class ProbeResult {
    public final boolean valid;
    public final String container;
    public final String videoCodec;
    public final String pixelFormat;
    public final int width;
    public final int height;
    public final long durationMs;
    public final long videoDurationMs;
    public final boolean hasAudio;
    public final String error;

    public ProbeResult(boolean valid, String container, String videoCodec, String pixelFormat, int width, int height,
                       long durationMs, long videoDurationMs, boolean hasAudio, String error) {
        this.valid = valid;
        this.container = container;
        this.videoCodec = videoCodec;
        this.pixelFormat = pixelFormat;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.videoDurationMs = videoDurationMs;
        this.hasAudio = hasAudio;
        this.error = error;
    }

    public static ProbeResult failure(String reason) {
        return new ProbeResult(false, "", "", "", 0, 0, 0L, 0L, false, reason);
    }
}
