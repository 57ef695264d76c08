package app.firmware.ota;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.ParserException;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File checks by name and content (images, videos, firmware images, durations, MD5), argument and
 * state preconditions, and the start drawable that animates while its text view is attached.
 */
public abstract class ImageFileChecker {
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".heic", ".heif", ".bmp", ".gif"};
    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".avi", ".mov", ".3gp", ".mkv", ".m4v"};
    public static final String[] FIRMWARE_EXTENSIONS = {".bin", ".img", ".ufw"};

    public static boolean hasExtension(File file, String[] extensions) {
        if (file == null) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(File file) {
        return hasExtension(file, IMAGE_EXTENSIONS);
    }

    public static boolean isImage(File file) {
        return isImageFile(file);
    }

    public static boolean isVideoFile(File file) {
        return hasExtension(file, VIDEO_EXTENSIONS);
    }

    public static boolean isSupportedFile(File file) {
        return isImageFile(file) || isVideoFile(file);
    }

    public static boolean isFirmwareFile(File file) {
        return hasExtension(file, FIRMWARE_EXTENSIONS);
    }

    public static boolean isReadableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean isReadableImage(File file) {
        return isReadableFile(file) && isImageFile(file);
    }

    /** The file's length in bytes, 0 when it is missing. */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : 0L;
    }

    /** A media file's duration in milliseconds, 0 when it cannot be read. */
    public static long getDurationMs(File file) {
        if (!isReadableFile(file)) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getVideoDuration(File file) {
        return getDurationMs(file);
    }

    public static long getFileSize(File file) {
        return getFileLength(file);
    }

    /** The file's MD5 as lower-case hex, "" when it cannot be read. */
    public static String computeMd5(String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        try (InputStream input = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The key a record is stored under: its file path, "" for none. */
    public static String resolveKey(String path) {
        return path == null ? "" : path;
    }

    /** The road name after the last "进入" of a navigation instruction, "" when there is none. */
    public static String sanitize(String instruction) {
        if (instruction == null) {
            return "";
        }
        int index = instruction.lastIndexOf("\u8fdb\u5165");
        if (index < 0) {
            return "";
        }
        String road = instruction.substring(index + 2);
        int end = 0;
        while (end < road.length() && "，,。;；".indexOf(road.charAt(end)) < 0) {
            end++;
        }
        return road.substring(0, end).trim();
    }

    /** The Bluetooth-off hint: a tap opens the system Bluetooth settings. */
    public static void setup(View hint) {
        hint.setOnClickListener(v -> v.getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
    }

    /** Starts an animated start drawable while its view is attached. */
    public static void attachStartDrawable(TextView view, Drawable drawable) {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public static void detachStartDrawable(TextView view) {
        Drawable drawable = view.getCompoundDrawablesRelative()[0];
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    public static void checkArgument(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    public static void checkArgument(boolean expression, String template, Object arg) {
        Preconditions.checkArgument(expression, template, arg);
    }

    public static void checkState(boolean expression, String template, Object arg) {
        Preconditions.checkState(expression, template, arg);
    }

    public static void checkAdded(boolean added) {
        Preconditions.checkState(added, "surface was not added to the sync group");
    }

    public static int checkIndex(int index, int size) {
        return Preconditions.checkElementIndex(index, size);
    }

    public static void checkRange(int start, int end, int size) {
        Preconditions.checkPositionIndexes(start, end, size);
    }

    /** A malformed container when the condition fails. */
    public static void check(String message, boolean condition) throws ParserException {
        if (!condition) {
            throw ParserException.createForMalformedContainer(message, null);
        }
    }

    public static int hashLong(long value) {
        return Long.hashCode(value);
    }
}
