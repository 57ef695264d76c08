/*
 * Describes a text shown during a start-to-end time span, with its position, kind, font size and
 * color, as a value compared on every field. Each null string and a non-positive font size fall
 * back to a fixed default, so no field is ever null.
 */
package media.model;

import java.util.Objects;

/**
 * 字幕项（时间段内可见）
 */
public final class SubtitleStyle {
    public final String text;
    public final long startMs;
    public final long endMs;
    public final String position;
    public final String kind; // 默认 "subtitle"
    public final int fontSize;
    public final String color;

    /**
     * The arguments come in a different order from the fields: font size first, then the start and
     * end times, then the text. For example, (0, 1000, 2000, "Hi", null, null, null) gives size 24
     * at bottom_center in white.
     */
    public SubtitleStyle(int fontSize, long startMs, long endMs, String text, String position, String kind, String color) {
        this.text = text != null ? text : "";
        this.startMs = startMs;
        this.endMs = endMs;
        this.position = position != null ? position : "bottom_center";
        this.kind = kind != null ? kind : "subtitle";
        this.fontSize = fontSize > 0 ? fontSize : 24;
        this.color = color != null ? color : "white";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubtitleStyle)) return false;
        SubtitleStyle subtitle = (SubtitleStyle) o;
        return startMs == subtitle.startMs &&
                endMs == subtitle.endMs &&
                fontSize == subtitle.fontSize &&
                Objects.equals(text, subtitle.text) &&
                Objects.equals(position, subtitle.position) &&
                Objects.equals(kind, subtitle.kind) &&
                Objects.equals(color, subtitle.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, startMs, endMs, position, kind, fontSize, color);
    }
}
