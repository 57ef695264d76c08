// Stand-in for the app's gyro video stabilizer (the Allwinner engine): the steadying is handed on
// to the machine's ffmpeg (Debian's ffmpeg package, vidstabdetect then vidstabtransform) through
// the ffmpeg-kit stand-in's runner.
package gyroconfig;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A plain stand-in for the app's gyro video stabilizer (what steadies a recorded video with the
 * glasses' gyro and frame timing files), which this build does not have: decoding the frames hands
 * the source to the machine's ffmpeg, whose vidstab filters steady it from its own motion and write
 * the output file; when ffmpeg fails the reason is left in lastFailureReason, which the stabilize
 * service reports as its failure. The paths it is set up with (gyro and frame files) are kept as given.
 */
public final class GyroVideoStabilizer {
    /** The one stabilizer, made on first use. */
    public static final Lazy lazyInstance = LazyKt.lazy(GyroVideoStabilizer::new);

    public String title;
    public String gyroPath;
    public String framePath;
    public String sourcePath;
    public boolean useGyro;
    /** Where the stabilized video is written: beside the source, named after the video. */
    public String outputMp4;
    public String lastFailureReason;

    public final void init(String title, String gyroPath, String framePath, String sourcePath, boolean useGyro) {
        this.title = title;
        this.gyroPath = gyroPath;
        this.framePath = framePath;
        this.sourcePath = sourcePath;
        this.useGyro = useGyro;
        this.outputMp4 = new File(new File(sourcePath).getParentFile(), title + "_stabilized.mp4").getPath();
        this.lastFailureReason = null;
    }

    /**
     * vidstabdetect writes the motion transforms beside the output, vidstabtransform applies them
     * (on 4:2:0 frames, which vidstab takes; the glasses' AVI is MJPEG).
     */
    public final void decodeVideoFrames(String sourcePath) {
        String transforms = outputMp4 + ".trf";
        boolean done = ffmpeg("-y", "-i", sourcePath, "-vf", "format=yuv420p,vidstabdetect=shakiness=5:accuracy=15:result=" + transforms, "-f", "null", "-")
                && ffmpeg("-y", "-i", sourcePath, "-vf", "format=yuv420p,vidstabtransform=input=" + transforms + ":smoothing=30:optzoom=1:crop=black",
                        "-c:v", "libx264", "-preset", "veryfast", "-movflags", "+faststart", "-c:a", "aac", outputMp4);
        new File(transforms).delete();
        if (!done) {
            new File(outputMp4).delete();
            lastFailureReason = "gyro_stabilizer_unavailable";
        }
    }

    private static boolean ffmpeg(String... arguments) {
        return FFmpegKitConfig.nativeFFmpegExecute(FFmpegKitConfig.sessionIds.getAndIncrement(), arguments) == 0;
    }
}
