package util;

/**
 * Download addresses as the server hands them out: trimmed, with a scheme (https when none is given).
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** "//cdn/a.lut" and "cdn/a.lut" give "https://cdn/a.lut"; an address with a scheme stays. */
    public static String resolve(String url) {
        String trimmed = url == null ? "" : url.trim();
        if (trimmed.isEmpty() || trimmed.contains("://")) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        return "https://" + trimmed;
    }
}
