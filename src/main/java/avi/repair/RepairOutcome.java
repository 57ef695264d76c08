package avi.repair;

import java.io.File;

/**
 * The result of rebuilding a damaged AVI (VideoNormalizer.repairAvi): whether the repair produced
 * a file, the failure reason otherwise, the intermediate MJPEG frame file (outputFile) and the
 * rebuilt AVI that normalizing reads (inputFile). The caller deletes both temp files.
 */
public final class RepairOutcome {
    public final boolean fromRepair;
    public final String error;
    public final File outputFile;
    public final File inputFile;

    public RepairOutcome(boolean fromRepair, String error, File outputFile, File inputFile) {
        this.fromRepair = fromRepair;
        this.error = error;
        this.outputFile = outputFile;
        this.inputFile = inputFile;
    }

    public static RepairOutcome failure(String reason) {
        return new RepairOutcome(false, reason, null, null);
    }
}
