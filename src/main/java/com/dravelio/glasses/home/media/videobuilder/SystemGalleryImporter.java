/*
 * Imports one item returned by the system Photo Picker into the app's cache and turns it into a
 * MediaItem. The extension comes from the display name, with the MIME type checked against it and
 * used as a fallback, and together they decide between image and video. The cached file's name is
 * the SHA-256 of the Uri string, so importing the same Uri again reuses a non-empty copy. Copying
 * goes through a temporary file that is moved into place only after a non-empty write.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import app.firmware.ota.ImageFileChecker;
import app.keepalive.DurationFormatter;
import app.log.AppLog;
import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class SystemGalleryImporter {

    /**
     * Both sets hold lowercase entries, which works because extractExtension and the MIME fallback
     * lowercase before they look anything up.
     */
    public static final HashSet<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "bmp", "webp"));
    public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList("mp4", "avi", "mov", "mkv", "flv", "wmv", "webm", "3gp", "m4v"));

    /**
     * 将系统 Photo Picker 返回的 Uri 复制到应用私有目录，并转换为现有媒体项模型。
     */
    public static MediaItem importFromPicker(Context context, Uri sourceUri) throws IOException {
        if (sourceUri == null) {
            throw new IOException("Picker returned an empty Uri");
        }

        ContentResolver resolver = context.getContentResolver();
        String mimeType = resolver.getType(sourceUri);
        // The display name is "" when it cannot be read, so the extension is "" and the MIME type
        // has to decide.
        String displayName = queryDisplayName(resolver, sourceUri);
        String extension = extractExtension(displayName);

        if (mimeType != null && mimeType.startsWith("image/")) {
            // Example: the name "photo" with image/png has no extension, so MimeTypeMap gives
            // "png", which is accepted. A MIME type whose extension is not in the set throws.
            if (!IMAGE_EXTENSIONS.contains(extension)) {
                String resolvedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (resolvedExtension != null && IMAGE_EXTENSIONS.contains(resolvedExtension.toLowerCase(Locale.US))) {
                    extension = resolvedExtension.toLowerCase(Locale.US);
                } else {
                    throw new IOException("Unsupported image type: " + mimeType);
                }
            }
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            // Videos are never rejected here. An unknown extension is taken from MimeTypeMap
            // (video/quicktime gives "mov"), and if that gives nothing it falls back to "mp4".
            if (!VIDEO_EXTENSIONS.contains(extension)) {
                String resolvedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                extension = resolvedExtension == null || resolvedExtension.isEmpty()
                        ? "mp4"
                        : resolvedExtension.toLowerCase(Locale.US);
            }
        } else if (!IMAGE_EXTENSIONS.contains(extension) && !VIDEO_EXTENSIONS.contains(extension)) {
            throw new IOException("Unsupported media type: " + mimeType);
        }

        // Without an image or video MIME type the extension decides whether this is an image
        boolean isImage = mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))
                ? mimeType.startsWith("image/")
                : IMAGE_EXTENSIONS.contains(extension);

        // The copies live in a subfolder of the cache directory.
        File outputDir = new File(context.getCacheDir(), "video_builder_picker");
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IOException("Cannot create picker cache directory");
        }

        // The name is 64 hex characters, a dot and the extension, so the same Uri string always
        // maps to the same file.
        String outputName = sha256(sourceUri.toString()) + "." + extension;
        File outputFile = new File(outputDir, outputName);
        // A zero-length leftover counts as missing and is copied again.
        if (!outputFile.exists() || outputFile.length() == 0) {
            // The temp file sits in the same directory, so the move stays on one filesystem.
            File tempFile = File.createTempFile(outputFile.getName(), ".tmp", outputFile.getParentFile());
            boolean moved = false;
            try (InputStream inputStream = resolver.openInputStream(sourceUri);
                 FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                // openInputStream can return null, so this is checked inside the try, where the
                // finally still cleans up the temp file.
                if (inputStream == null) {
                    throw new IOException("Cannot open picker Uri");
                }

                byte[] buffer = new byte[64 * 1024];
                int readSize;
                while ((readSize = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readSize);
                }
                outputStream.flush();

                // An empty source throws before the move, so no zero-length file is published
                // under the final name.
                if (tempFile.length() == 0) {
                    throw new IOException("Picker media is empty");
                }

                // REPLACE_EXISTING lets the move overwrite a zero-length file left from an earlier
                // attempt.
                Files.move(
                        tempFile.toPath(),
                        outputFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
                moved = true;
            } finally {
                // On any failure the temp file is deleted. If the delete fails it is only logged,
                // and the original exception still propagates.
                if (!moved && tempFile.exists() && !tempFile.delete()) {
                    AppLog.logWarn("SystemGalleryImporter", "Cannot delete temporary picker file: " + tempFile.getAbsolutePath());
                }
            }
        }

        // The timestamp is the cached file's modification time, which is the time of the first
        // successful copy, not the capture time.
        long createMillis = outputFile.lastModified();
        if (isImage) {
            return new MediaItem(outputFile.getAbsolutePath(), "", createMillis);
        }

        // Only videos get a duration, formatted by DurationFormatter.
        long durationMillis = ImageFileChecker.getVideoDuration(outputFile);
        return new MediaItem(
                outputFile.getAbsolutePath(),
                "",
                DurationFormatter.format(durationMillis),
                createMillis,
                false
        );
    }

    /**
     * Returns "" when the cursor is null or empty, when the column is missing, or when the query
     * throws a RuntimeException. getString may still return null, and extractExtension accepts
     * that.
     */
    private static String queryDisplayName(ContentResolver resolver, Uri sourceUri) {
        try (Cursor cursor = resolver.query(sourceUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (RuntimeException e) {
            AppLog.logWarn("SystemGalleryImporter", "Query picker display name failed: " + e.getMessage());
        }
        return "";
    }

    /**
     * Examples: "Clip.MP4" gives "mp4", while "clip." and "clip" both give "".
     */
    private static String extractExtension(String displayName) {
        if (displayName == null) {
            return "";
        }
        int dotIndex = displayName.lastIndexOf('.');
        if (dotIndex < 0 || dotIndex == displayName.length() - 1) {
            return "";
        }

        return displayName.substring(dotIndex + 1).toLowerCase(Locale.US);
    }

    private static String sha256(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                // Each digest byte becomes two lowercase hex digits, with negative bytes formatted
                // as unsigned, so the 32 bytes give 64 characters.
                builder.append(String.format(Locale.US, "%02x", value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped in IOException so callers handle only one exception
            // type.
            throw new IOException("SHA-256 is unavailable", e);
        }
    }
}
