package media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频项目（不可变）
 */
public final class VideoProject {
    public final List<EditViewHolder> clips;
    public final String title;
    public final String coverPath;
    public final String outputPath;
    public final Sticker watermark;
    public final String bgmPath;
    public final boolean looping;
    public final int frameRate;
    public final int durationSec;
    public final String theme;
    public final float totalDuration;
    public final EncodeConfig encodeConfig;

    public VideoProject(List<EditViewHolder> clips, String title, String coverPath, String outputPath,
                        Sticker watermark, String bgmPath, boolean looping, int frameRate,
                        int durationSec, String theme, EncodeConfig encodeConfig) {
        // A null list becomes empty; otherwise a copy is wrapped read-only, so later changes to
        // the caller's list do not reach this project.
        this.clips = clips != null ? Collections.unmodifiableList(new ArrayList<>(clips)) : Collections.emptyList();
        this.title = title;
        this.coverPath = coverPath;
        this.outputPath = outputPath;
        this.watermark = watermark;
        this.bgmPath = bgmPath;
        this.looping = looping;
        this.frameRate = frameRate;
        this.durationSec = durationSec;
        this.theme = theme;
        this.encodeConfig = encodeConfig != null ? encodeConfig : EncodeConfig.createDefault();

        // 计算总时长
        float total = 0f;
        // totalDuration is fixed here from each holder's duration field and is not recomputed
        // later.
        for (EditViewHolder group : this.clips) {
            total += group.duration;
        }
        this.totalDuration = total;
    }

    /**
     * 验证项目配置
     */
    public boolean isValid() {
        // Valid only with a non-empty outputPath and a watermark; no other field is checked.
        return outputPath != null && !outputPath.isEmpty() &&
                watermark != null;
    }

}
