// Stand-in for the pay-certification SDK's path helper (the SDK is not served by any registry):
// the platform's separator and a folder path without trailing separators, so that the log suffix
// (ConfigHolder.dirSuffix, which starts with one) can be appended to it.
package base;

import java.io.File;

public final class PathUtils {
    public static final char separator = File.separatorChar;

    private PathUtils() {
    }

    public static String normalize(String path) {
        if (path == null) {
            return "";
        }
        String normalized = path.trim();
        while (normalized.length() > 1 && normalized.charAt(normalized.length() - 1) == separator) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
