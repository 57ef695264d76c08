package app.audio.convert;

import java.io.File;

/**
 * One conversion of a recording to a playable file, as the coordinator reports it to listeners:
 * source and target paths, state (0 done, 2 converting, 3 failed), the source's length and
 * modification time when it was taken, and the converted file once there is one.
 */
public final class ConvertTask {
    public final String sourcePath;
    public final String targetPath;
    public final int state;
    public final long sourceLength;
    public final long sourceModified;
    public final File convertedFile;

    public ConvertTask(String sourcePath, String targetPath, int state, long sourceLength, long sourceModified, File convertedFile) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.state = state;
        this.sourceLength = sourceLength;
        this.sourceModified = sourceModified;
        this.convertedFile = convertedFile;
    }
}
