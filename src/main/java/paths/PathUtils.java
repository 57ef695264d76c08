package paths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Path helpers for downloaded media.
 */
public final class PathUtils {
    /** The paths, in order, that name an existing file. */
    public static List<String> filterExisting(List<String> paths) {
        ArrayList<String> existing = new ArrayList<>();
        for (String path : paths) {
            if (path != null && new File(path).isFile()) {
                existing.add(path);
            }
        }
        return existing;
    }
}
