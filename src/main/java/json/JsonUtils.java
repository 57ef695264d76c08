package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.opencv.android.OpenCVLoader;

import android.text.TextUtils;

import java.io.File;

/**
 * Shared helpers: JSON through Gson, the per-media working folders ("media_cache/KIND" beside the
 * media folder, as the stabilize cache is), small number bounds, and loading OpenCV once.
 */
public final class JsonUtils {
    public static final Gson GSON = new Gson();

    /** An OpenCV load was tried. */
    public static volatile boolean loaded;
    /** OpenCV's native library is loaded. */
    public static volatile boolean initialized;

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** null for an empty or unreadable text. */
    public static <T> T fromJson(Class<T> type, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** "/d/app/media/v.mp4" and "stabilize" give "/d/app/media_cache/stabilize"; null without a grandparent. */
    public static File childDir(File mediaFile, String kind) {
        File mediaDir = mediaFile.getParentFile();
        if (mediaDir == null || mediaDir.getParentFile() == null) {
            return null;
        }
        return new File(mediaDir.getParentFile(), "media_cache/" + kind);
    }

    public static File getOrCreateSubdir(File mediaFile, String kind) {
        File dir = childDir(mediaFile, kind);
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        return dir;
    }

    /** A file of that name in the media's working folder, which is created; null when it cannot be. */
    public static File resolveTempFile(File mediaFile, String kind, String name) {
        File dir = getOrCreateSubdir(mediaFile, kind);
        return dir == null ? null : new File(dir, name);
    }

    public static File createTempFile(File mediaFile, String kind, String name) {
        return resolveTempFile(mediaFile, kind, name);
    }

    public static File createFile(File mediaFile, String kind, String name) {
        return resolveTempFile(mediaFile, kind, name);
    }

    public static File resolveFile(File mediaFile, String kind, String name) {
        return resolveTempFile(mediaFile, kind, name);
    }

    public static File resolveCacheFile(File mediaFile, String kind, String name) {
        return resolveTempFile(mediaFile, kind, name);
    }

    /** The file when it already exists in the media's working folder, else null. */
    public static File findTempFile(File mediaFile, String kind, String name) {
        File dir = childDir(mediaFile, kind);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        return file.exists() ? file : null;
    }

    /** value kept within 0..max. */
    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    public static int coerceAtMost(int value, int max) {
        return Math.min(value, max);
    }

    /** Loads OpenCV's native library; true once it is loaded. */
    public static synchronized boolean initialize() {
        if (!initialized) {
            initialized = OpenCVLoader.initLocal();
        }
        loaded = true;
        return initialized;
    }

    public static void init() {
        initialize();
    }

    public static void prepare() {
        initialize();
    }
}
