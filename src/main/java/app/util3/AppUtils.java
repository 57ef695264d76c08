package app.util3;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/* Small shared helpers for file lists and stored names. */
public final class AppUtils {
    private AppUtils() {
    }

    /** The paths in first-seen order, each once, leaving out empty ones and files that no longer exist. */
    public static List<String> distinctExistingFiles(List<?> paths) {
        List<String> result = new ArrayList<>();
        if (paths == null) {
            return result;
        }
        for (Object path : new LinkedHashSet<Object>(paths)) {
            if (path != null && !path.toString().isEmpty() && new File(path.toString()).exists()) {
                result.add(path.toString());
            }
        }
        return result;
    }

    /** True when both names are the same, or when either is not known (null or empty). */
    public static boolean isSameOrUnknown(String stored, String candidate) {
        if (stored == null || stored.isEmpty() || candidate == null || candidate.isEmpty()) {
            return true;
        }
        return stored.equals(candidate);
    }
}
