package avi.normalize;

import java.io.File;
import java.util.function.BiFunction;

/**
 * Points the normalized-path map at a new output (VideoNormalizer.registerNormalizedOutput): the
 * source's own entry, and any entry whose output was that source, now lead to the output file.
 */
public final class CanonicalPathReplacer implements BiFunction<Object, Object, Object> {
    public final File output;
    public final String canonicalPath;

    public CanonicalPathReplacer(File output, String canonicalPath) {
        this.output = output;
        this.canonicalPath = canonicalPath;
    }

    @Override
    public Object apply(Object key, Object value) {
        return canonicalPath.equals(key) || canonicalPath.equals(value) ? output.getAbsolutePath() : value;
    }
}
