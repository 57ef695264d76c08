package media.model;

import com.dravelio.glasses.home.media.videobuilder.TripleKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从模板与素材构建视频的请求参数（不可变）
 */
public final class ExportRequest {
    public final VideoTemplate template;
    public final List<MediaClip> clips;
    public final TripleKey listener;
    public final boolean preview;
    public final int quality;
    public final int threads;

    public ExportRequest(VideoTemplate template, ArrayList<MediaClip> clips, TripleKey listener,
                         boolean preview,
                         int quality, int threads) {
        this.template = template;
        // A null clips list throws NullPointerException; otherwise it is copied into a read-only
        // list.
        this.clips = Collections.unmodifiableList(new ArrayList<>(clips));
        this.listener = listener;
        this.preview = preview;
        // Quality and threads are stored unchecked, zero and negative included.
        this.quality = quality;
        this.threads = threads;
    }

}
