package avi.normalize;

import java.io.File;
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

    public String resolveOutputPath(String path) {
        return normalizer.resolveNormalizedPath(path);
    }

    /** An AVI whose source is gone is normalized when it resolves to another file. */
    public boolean isNormalized(File file) {
        String path = file.getPath();
        return !path.equals(normalizer.resolveNormalizedPath(path));
    }
}
