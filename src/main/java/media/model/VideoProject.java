/*
 * Gathers what one render needs: the segments, filter chain, background, music path, audio
 * settings, output target and size, and encoder settings. The constructor copies the segments into
 * a read-only list and sums their durations once into totalDuration, so the total matches the
 * stored list.
 */
package media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频项目（不可变）
 */
public final class VideoProject {
    public final List<RenderSegment> segments;
    public final String filterChain;
    public final String background;
    public final String bgmPath;
    public final Sticker audio;
    public final String outputPath;
    public final boolean preview;
    public final int width;
    public final int height;
    public final String tag;
    public final float totalDuration;
    public final EncodeConfig encodeConfig;

    public VideoProject(List<RenderSegment> segments, String filterChain, String background, String bgmPath,
                        Sticker audio, String outputPath, boolean preview, int width,
                        int height, String tag, EncodeConfig encodeConfig) {
        // A null list becomes an empty list, which gives a total duration of 0.
        this.segments = segments != null ? Collections.unmodifiableList(new ArrayList<>(segments)) : Collections.emptyList();
        this.filterChain = filterChain;
        this.background = background;
        this.bgmPath = bgmPath;
        this.audio = audio;
        this.outputPath = outputPath;
        this.preview = preview;
        this.width = width;
        this.height = height;
        this.tag = tag;
        // A null encoder config is replaced by the default one, so encodeConfig is never null.
        this.encodeConfig = encodeConfig != null ? encodeConfig : EncodeConfig.createDefault();

        // 计算总时长
        float total = 0f;
        for (RenderSegment group : this.segments) {
            // For example, segment durations 1.5 and 2.25 give a total of 3.75.
            total += group.duration;
        }
        this.totalDuration = total;
    }

    /**
     * 验证项目配置
     */
    public boolean isValid() {
        // Valid only with a non-empty bgmPath and an audio config; no other field is checked.
        return bgmPath != null && !bgmPath.isEmpty() &&
                audio != null;
    }

}
