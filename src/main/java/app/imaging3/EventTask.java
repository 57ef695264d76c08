package app.imaging3;

/**
 * One inspiration collage template: its name, the asset JSON holding its viewBox and four slot
 * paths, the mask drawn over the slots, and the slots' outline width (0 for none).
 */
public final class EventTask {
    public final String name;
    public final String assetPath;
    public final int maskResId;
    public final float outlineWidth;

    public EventTask(String name, String assetPath, int maskResId, float outlineWidth) {
        this.name = name;
        this.assetPath = assetPath;
        this.maskResId = maskResId;
        this.outlineWidth = outlineWidth;
    }
}
