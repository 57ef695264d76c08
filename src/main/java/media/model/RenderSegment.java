package media.model;

/**
 * One clip of a render plan (VideoProject.clips), as RenderPlanCompiler makes it from a timeline
 * item: the source file, its video filter, where it starts and how long it lasts (seconds), whether
 * it is a still image, and whether it already matches the output so it can be copied unencoded.
 */
public final class RenderSegment {
    public final String path;
    public final String filter;
    public final float start;
    public final float duration;
    public final boolean isImage;
    public final boolean canCopy;

    public RenderSegment(String path, String filter, float start, float duration, boolean isImage, boolean canCopy) {
        this.path = path;
        this.filter = filter;
        this.start = start;
        this.duration = duration;
        this.isImage = isImage;
        this.canCopy = canCopy;
    }
}
