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
    public final List<TimelineItem> items;
    /** The chosen video filter (key, label, ffmpeg expression); null for none. */
    public final TripleKey filter;
    public final boolean preview;
    public final int width;
    public final int height;

    public ExportRequest(VideoTemplate template, ArrayList<TimelineItem> items, TripleKey filter,
                         boolean preview,
                         int width, int height) {
        this.template = template;
        // A null items list throws NullPointerException; otherwise it is copied into a read-only
        // list.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.filter = filter;
        this.preview = preview;
        // The output size is stored unchecked.
        this.width = width;
        this.height = height;
    }

}
