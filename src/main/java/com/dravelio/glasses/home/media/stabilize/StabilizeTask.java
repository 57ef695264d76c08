/*
 * Holds one stabilize job: fixed id, paths and display name, plus mutable progress fields the
 * pipeline updates. Two tasks are equal exactly when their source paths are equal, so a hash-based
 * set keeps at most one task per source.
 */
package com.dravelio.glasses.home.media.stabilize;

public final class StabilizeTask {
    public final String taskId;
    public final String sourcePath;
    public final String targetPath;
    public final String displayName;
    /**
     * Starts at 1, which isFinished treats as unfinished.
     */
    public int stage = 1;
    public String outputPath;
    public boolean softwareFallback;
    public boolean needsInterpolation;
    public int[] resolution;

    public StabilizeTask(String taskId, String sourcePath, String targetPath, String displayName) {
        this.taskId = taskId;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.displayName = displayName;
        this.softwareFallback = false;
        this.resolution = null;
    }

    // Stages 2 and 3 are terminal
    public final boolean isFinished() {
        return stage == 2 || stage == 3;
    }

    public final String getOutputPath() {
        return outputPath;
    }

    public final void setOutputPath(String outputPath) {
        // An empty string is stored as null; a null argument throws NullPointerException on
        // isEmpty.
        this.outputPath = outputPath.isEmpty() ? null : outputPath;
    }

    public final String getSourcePath() {
        return sourcePath;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || StabilizeTask.class != o.getClass()) {
            return false;
        }
        StabilizeTask other = (StabilizeTask) o;
        // Only sourcePath takes part; taskId and every other field are ignored, consistent with
        // hashCode.
        return sourcePath == null ? other.sourcePath == null : sourcePath.equals(other.sourcePath);
    }

    @Override
    public final int hashCode() {
        return sourcePath != null ? sourcePath.hashCode() : 0;
    }
}
