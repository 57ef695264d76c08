package app.theme;

/**
 * The sizes (pixels) the text spans draw with: the block margin, the code block indent, the
 * quote bar width (0: a quarter of the margin), the bullet's ring thickness and the rule's
 * stroke width.
 */
public final class SpanConfig {
    public final int margin;
    public final int indent;
    public final int size;
    public final int thickness;
    public final int strokeWidth;

    public SpanConfig(int margin, int indent, int size, int thickness, int strokeWidth) {
        this.margin = margin;
        this.indent = indent;
        this.size = size;
        this.thickness = thickness;
        this.strokeWidth = strokeWidth;
    }
}
