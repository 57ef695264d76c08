package media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A video builder template as its template.json gives it. Equality and hash use only id, name and
 * version, so templates matching on those compare equal whatever their scenes or layers.
 */
public final class VideoTemplate {

    public final String id;
    public final String name;
    public final int version;               // 模板版本
    public final String aspectRatio;        // 视频比例（默认 16:9）
    public final String landscapeBackground; // 横屏遮罩图路径
    public final String portraitBackground;  // 竖屏遮罩图路径
    public final String icon;               // 图标资源名（可选）
    public final List<TrackItem> scenes; // 场景
    public final Sticker audio;             // 音频配置（可为 null）
    public final List<SubtitleStyle> layers; // 文字叠加
    public final List<Long> beatPoints;
    public final long durationMs;
    public final EncodeConfig encodeConfig;

    public VideoTemplate(String id, String name, int version,
                         String aspectRatio, String landscapeBackground,
                         String portraitBackground, String icon,
                         ArrayList<TrackItem> scenes,
                         Sticker audio, ArrayList<SubtitleStyle> layers,
                         ArrayList<Long> beatPoints,
                         long durationMs, EncodeConfig encodeConfig) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.aspectRatio = aspectRatio != null ? aspectRatio : "16:9";
        this.landscapeBackground = landscapeBackground != null ? landscapeBackground : "";
        this.portraitBackground = portraitBackground != null ? portraitBackground : "";
        this.icon = icon != null ? icon : "";
        // Scenes, layers and beat points must not be null, or the copy throws
        // NullPointerException; copying keeps caller changes out, and the lists are read-only.
        this.scenes = Collections.unmodifiableList(new ArrayList<>(scenes));
        this.audio = audio;
        this.layers = Collections.unmodifiableList(new ArrayList<>(layers));
        this.beatPoints = Collections.unmodifiableList(new ArrayList<>(beatPoints));
        // Zero or negative durations also fall back to 3000 ms.
        this.durationMs = durationMs > 0 ? durationMs : 3000; // 默认3秒
        // Unlike VideoProject, a null encodeConfig is kept as null here.
        this.encodeConfig = encodeConfig;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoTemplate)) return false;
        VideoTemplate template = (VideoTemplate) o;
        return version == template.version &&
                Objects.equals(id, template.id) &&
                Objects.equals(name, template.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, version);
    }

}
