package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util4.ImageBackupUtils;

/**
 * Where the app keeps its files (under its private files directory, in "acmewear"), the dp to
 * pixel conversion of the screens, and the kind of a downloaded parameter file.
 */
public final class StorageDirs {
    private StorageDirs() {
    }

    private static Context context() {
        return ImageBackupUtils.appContext.getApplicationContext();
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The app's storage root. */
    public static String rootPath() {
        return dir(context().getFilesDir(), "acmewear");
    }

    /** The media taken from the glasses (photos, videos, recordings) as the gallery shows them. */
    public static String getMediaDir() {
        return dir(new File(rootPath(), "wifi"), "media");
    }

    public static String mediaDirPath() {
        return getMediaDir();
    }

    public static String getMediaRoot() {
        return getMediaDir();
    }

    public static String getAppMediaDir() {
        return getMediaDir();
    }

    public static String getDirectory() {
        return getMediaDir();
    }

    public static String getImageDir() {
        return getMediaDir();
    }

    public static String getVideoDir() {
        return getMediaDir();
    }

    public static String getRecordingDir() {
        return dir(new File(rootPath()), "record");
    }

    /** Where the glasses' media import lands: the gallery's folder (nothing moves files on from elsewhere). */
    public static String getDownloadPath() {
        return getMediaDir();
    }

    public static String ttsAudioDir() {
        return dir(new File(rootPath()), "tts");
    }

    public static String getCacheDirPath() {
        return dir(context().getCacheDir(), "acmewear");
    }

    /** dp to whole pixels at the context's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 2 for a JSON file (its first non-blank character opens an object or array), 1 for any other
     * non-empty file (a binary table), 0 for a missing or empty one.
     */
    public static int detectFormat(File file) throws IOException {
        if (file == null || !file.isFile() || file.length() == 0) {
            return 0;
        }
        try (InputStream in = new FileInputStream(file)) {
            int c;
            while ((c = in.read()) != -1) {
                if (!Character.isWhitespace(c) && c != 0xEF && c != 0xBB && c != 0xBF) {
                    return c == '{' || c == '[' ? 2 : 1;
                }
            }
        }
        return 1;
    }
}
