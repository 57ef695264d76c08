package media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Equality and hash use only name, category and version, so templates matching on those compare
 * equal whatever their scenes or stickers.
 */
public final class VideoTemplate {

    public final String name;
    public final String category;           // 模板分类
    public final int version;               // 模板版本
    public final String aspectRatio;        // 视频比例（默认 16:9）
    public final String previewPath;        // 预览图文件路径
    public final String musicPath;          // 背景音乐文件路径
    public final String fontName;           // 字体名称（可选）
    public final List<TrackItem> scenes; // 场景
    public final Sticker watermark;         // 水印
    public final List<Transition> transitions;
    public final List<Sticker> stickers;
    public final long durationMs;
    public final EncodeConfig encodeConfig;

    public VideoTemplate(String name, String category, int version,
                         String aspectRatio, String previewPath,
                         String musicPath, String fontName,
                         ArrayList<TrackItem> scenes,
                         Sticker watermark, ArrayList<Transition> transitions,
                         ArrayList<Sticker> stickers,
                         long durationMs, EncodeConfig encodeConfig) {
        this.name = name;
        this.category = category;
        this.version = version;
        this.aspectRatio = aspectRatio != null ? aspectRatio : "16:9";
        this.previewPath = previewPath != null ? previewPath : "";
        this.musicPath = musicPath != null ? musicPath : "";
        this.fontName = fontName != null ? fontName : "";
        // Scenes, transitions and stickers must not be null, or the copy throws
        // NullPointerException; copying keeps caller changes out, and the lists are read-only.
        this.scenes = Collections.unmodifiableList(new ArrayList<>(scenes));
        this.watermark = watermark;
        this.transitions = Collections.unmodifiableList(new ArrayList<>(transitions));
        this.stickers = Collections.unmodifiableList(new ArrayList<>(stickers));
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
                Objects.equals(name, template.name) &&
                Objects.equals(category, template.category);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, category, version);
    }

}
