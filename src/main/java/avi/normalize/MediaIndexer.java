package avi.normalize;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.bridge2.VideoNormalizer;

/**
 * The app's entry to AVI normalizing: one normalize coordinator (its retry store and the map of
 * normalized outputs), the downloaded files handed to it, and the path a source now plays from.
 */
public final class MediaIndexer {
    public static final VideoNormalizer normalizer = new VideoNormalizer(5);
    public static final MediaIndexer instance = new MediaIndexer();

    private MediaIndexer() {
    }

    /** Newly downloaded files are fresh candidates: their earlier failed attempts are forgotten. */
    public void indexFiles(List<String> files) {
        normalizer.registerCandidates(files);
    }

    /** Files left to the enhance pipeline are not retried by the normalizer. */
    public void skipNormalize(List<String> files) {
        normalizer.registerCandidates(files);
    }

    /**
     * An imported file's normalize step. A BK AVI is normalized by the BK AVI enhance task that the
     * same import queues next (StabilizeScheduler; its output is registered here on success), so no
     * transcode is queued for it here: like skipNormalize, its earlier failed attempts are forgotten
     * so the playback normalizer does not retry it.
     */
    public void normalize(File file) {
        normalizer.registerCandidates(Collections.singletonList(file.getPath()));
    }

    /**
     * A source that the enhance task takes up, or hands back on failure, exists again: an output it
     * was mapped to no longer stands for it (the lookup drops that entry).
     */
    public void refresh(File source) {
        normalizer.lookupCachedPath(source);
    }

    public String resolveOutputPath(String path) {
        return normalizer.resolveNormalizedPath(path);
    }

    /** An AVI whose source is gone is normalized when it resolves to another file. */
    public boolean isNormalized(File file) {
        String path = file.getPath();
        return !path.equals(normalizer.resolveNormalizedPath(path));
    }
}
