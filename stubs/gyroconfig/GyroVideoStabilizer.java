// Stand-in for the app's gyro video stabilizer (the Allwinner engine; no served package does its work).
package gyroconfig;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A plain stand-in for the app's gyro video stabilizer (what steadies a recorded video with the
 * glasses' gyro and frame timing files), which this build does not have: decoding the frames never
 * writes the output file and leaves the reason in lastFailureReason, which the stabilize service
 * reports as its failure. The paths it is set up with are kept as given.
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

    public final void decodeVideoFrames(String sourcePath) {
        lastFailureReason = "gyro_stabilizer_unavailable";
    }
}
