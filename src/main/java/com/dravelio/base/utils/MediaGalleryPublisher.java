/*
 * Publishes local image and video files into the device's shared media gallery through MediaStore,
 * and also finds, checks, replaces and deletes them there. On Android Q and later, new rows are
 * inserted with IS_PENDING set, the bytes are streamed into the returned Uri, and the flag is
 * cleared afterwards; on older releases the absolute target path is written to the DATA column
 * instead. Rows are matched by display name, album folder and, where given, byte size. Images are
 * always published from a cache copy whose EXIF dates have been rewritten, so duplicate checks
 * compare against that copy's length and not the source's. Video replacement chains
 * resolveVideoUri, a delete, saveVideoToGallery with replace enabled and, if that fails, a re-save
 * of the original file.
 */
package com.dravelio.base.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.log.AppLog;
import app.reminder.StateNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The static helpers take the resolver or files they need as arguments, while the instance methods
 * read the stored context, for its content resolver or its cache directory, so they need a
 * constructed instance.
 */
public final class MediaGalleryPublisher {
    /**
     * Extensions are compared after lower-casing, so "PHOTO.JPG" counts as an image; a file type
     * that is in neither list is never published or looked up by the gallery methods below.
     */
    public static final List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    public static final List<String> videoExtensions = Arrays.asList("mp4", "avi", "mov", "mkv", "flv", "wmv", "3gp");
    /**
     * Held for the lifetime of the publisher and used only for getContentResolver and getCacheDir.
     */
    public final Context context;

    public MediaGalleryPublisher(Context context) {
        this.context = context;
    }

    /**
     * Streams in 8 KB chunks; FileOutputStream truncates or creates the target, so an existing
     * target is fully replaced, and both streams close even when read or write throws.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * A null or empty mode uses the resolver's default open mode; overwriteVideoUri passes "wt" so
     * an existing entry is truncated before new bytes are written.
     */
    public static void writeFileToUri(ContentResolver resolver, Uri uri, File file, String mode) throws IOException {
        try (FileInputStream in = new FileInputStream(file);
             OutputStream out = TextUtils.isEmpty(mode) ? resolver.openOutputStream(uri) : resolver.openOutputStream(uri, mode)) {
            // ContentResolver.openOutputStream can return null instead of throwing, and turning
            // that into an IOException lets callers treat it as an ordinary write failure and run
            // their cleanup.
            if (out == null) {
                throw new IOException("openOutputStream return null, uri = " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Builds a hidden-style temporary name beside the final file, for example display name
     * "trip/a.mp4" with suffix ".tmp" gives a name starting ".trip_a.mp4_" followed by random
     * digits and ".tmp"; replacing the separator stops the name from escaping into a subfolder.
     */
    public static File createTempVideoFile(File parentDir, String targetDisplayName, String suffix) throws IOException {
        String safeName = TextUtils.isEmpty(targetDisplayName)
                ? "video"
                : targetDisplayName.replace(File.separatorChar, '_');
        return File.createTempFile("." + safeName + "_", suffix, parentDir);
    }

    /**
     * Does nothing for null or missing files and only logs a warning when deletion fails, so it is
     * fine to call from finally blocks and cleanup paths where the file may already have been
     * renamed away.
     */
    public static void deleteFileQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!file.delete()) {
            AppLog.logWarn("c", "deleteFileQuietly failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Same behaviour as deleteFileQuietly with its own log text; used for the EXIF-stamped cache
     * copies made by copyImageWithExif.
     */
    public static void deleteTempPublishImage(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!file.delete()) {
            AppLog.logWarn("c", "Failed to delete temp publish image: " + file.getAbsolutePath());
        }
    }

    /**
     * Removes every video row in the album with the given display name except the row at
     * excludeUri, so a freshly inserted replacement survives while older entries go. Returns false
     * only when the query or delete throws; zero rows deleted still counts as success.
     */
    public static boolean deleteSameNameVideos(ContentResolver resolver, String displayName, String albumName, Uri excludeUri) {
        // With no name there is nothing to match, so the call is treated as done without touching
        // MediaStore.
        if (TextUtils.isEmpty(displayName)) {
            return true;
        }

        String selection;
        String[] selectionArgs;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The RELATIVE_PATH value is compared exactly and includes the trailing slash, for
                // example album "Trips" gives "Movies/Trips/".
                String relativePath = Environment.DIRECTORY_MOVIES + "/" + albumName + "/";
                selection = MediaStore.Video.Media.DISPLAY_NAME + " = ? AND "
                        + MediaStore.Video.Media.RELATIVE_PATH + " = ?";
                selectionArgs = new String[]{displayName, relativePath};
            } else {
                // Before Q there is no RELATIVE_PATH column, so the album is matched by the
                // absolute DATA path prefix, such as ".../Movies/Trips/%", combined with the exact
                // display name.
                File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), albumName);
                selection = MediaStore.Video.Media.DATA + " LIKE ? AND "
                        + MediaStore.Video.Media.DISPLAY_NAME + " = ?";
                selectionArgs = new String[]{album.getAbsolutePath() + File.separator + "%", displayName};
            }

            // A Uri that cannot be parsed to an id, including a null one, leaves excludeId at -1
            // and then no row is protected from deletion.
            long excludeId = -1L;
            try {
                excludeId = ContentUris.parseId(excludeUri);
            } catch (Exception ignore) {
            }

            // For a keep Uri ending in 42, the clause gains "_id != ?" and the argument array
            // grows by one to hold "42", keeping placeholders and arguments in the same order.
            if (excludeId >= 0) {
                selection += " AND " + MediaStore.Video.Media._ID + " != ?";
                selectionArgs = java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                selectionArgs[selectionArgs.length - 1] = String.valueOf(excludeId);
            }

            int deletedRows = resolver.delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
            );
            AppLog.logDebug("c", "delete same name videos before save, displayName="
                    + displayName + ", keepUri=" + excludeUri + ", rows=" + deletedRows);
            return true;
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e,
                    new StringBuilder("deleteVideosByDisplayName failed: ").append(displayName).append(", "), "c");
            return false;
        }
    }

    /**
     * Returns the text after the last dot, or null when there is no usable one: "clip.mp4" gives
     * "mp4", while ".hidden" (dot at index 0) and "name." (dot at the end) both give null.
     */
    public static String getFileExtension(File file) {
        String fileName = file.getName();
        int lastDotIndex = fileName.lastIndexOf('.');
        return (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1)
                ? fileName.substring(lastDotIndex + 1)
                : null;
    }

    /**
     * Tries to read a capture time from the target display name, then from the source file name,
     * and finally falls back to the current time. Callers treat the result as epoch milliseconds
     * and divide it by 1000 for the second-based date columns.
     */
    public static long resolveTakenTime(File sourceFile, String targetDisplayName) {
        Long timestamp = TimestampParser.parseTimestamp(targetDisplayName);
        // Parsing the source name again is skipped when it equals the display name, because it
        // would give the same null.
        if (timestamp == null && sourceFile != null && !TextUtils.equals(targetDisplayName, sourceFile.getName())) {
            timestamp = TimestampParser.parseTimestamp(sourceFile.getName());
        }
        return timestamp != null ? timestamp : System.currentTimeMillis();
    }

    /**
     * Walks the directory tree depth-first and collects images, videos, and files whose names
     * start with "video-" even when they have no known extension; the input directory itself is
     * never added.
     */
    public static ArrayList<File> listMediaFiles(File dir) {
        ArrayList<File> mediaFiles = new ArrayList<>();
        // listFiles returns null for a non-directory or an unreadable directory, which yields an
        // empty result instead of an exception.
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    mediaFiles.addAll(listMediaFiles(file));
                } else if (isImageFile(file) || isVideoFile(file) || (file.isFile() && file.getName().startsWith("video-"))) {
                    mediaFiles.add(file);
                }
            }
        }

        return mediaFiles;
    }

    /**
     * Files without a usable extension fall back to the generic binary type; otherwise the
     * lower-cased extension is looked up in the platform MimeTypeMap.
     */
    public static String getMimeType(File file) {
        String extension = getFileExtension(file);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return "application/octet-stream";
    }

    public static boolean isImageFile(File file) {
        String extension = getFileExtension(file);
        return extension != null && imageExtensions.contains(extension.toLowerCase());
    }

    /**
     * Reports whether the fixed album folder already holds an image with this exact name and byte
     * size. Query errors are printed and reported as absent, so a failing query never blocks a
     * save.
     */
    public static boolean hasImageInAlbum(ContentResolver resolver, String displayName, long size) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media._ID};
            String selection;
            String[] args;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The relative path is matched as a prefix with LIKE, so subfolders under the
                // album folder also match.
                String relPath = Environment.DIRECTORY_PICTURES + "/Da Echo";
                selection = MediaStore.Images.Media.DISPLAY_NAME + " = ? AND "
                        + MediaStore.Images.Media.RELATIVE_PATH + " LIKE ? AND "
                        + MediaStore.Images.Media.SIZE + " = ?";
                args = new String[]{displayName, relPath + "%", String.valueOf(size)};
            } else {
                // Before Q the row is matched on its exact absolute DATA path plus size, so a
                // same-named file in a subfolder does not count.
                File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Da Echo");
                File fullPath = new File(album, displayName);
                selection = MediaStore.Images.Media.DATA + " = ? AND "
                        + MediaStore.Images.Media.SIZE + " = ?";
                args = new String[]{fullPath.getAbsolutePath(), String.valueOf(size)};
            }

            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
            // Only the row count matters; the cursor is closed in finally whether the query
            // succeeds or throws.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static boolean isVideoFile(File file) {
        String extension = getFileExtension(file);
        return extension != null && videoExtensions.contains(extension.toLowerCase());
    }

    /**
     * Same name, size and album check as hasImageInAlbum but against the video collection, with
     * the album name passed in instead of fixed.
     */
    public static boolean hasVideoInAlbum(ContentResolver resolver, String displayName, long size, String albumName) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Video.Media._ID};
            String selection;
            String[] args;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relPath = Environment.DIRECTORY_MOVIES + "/" + albumName;
                selection = MediaStore.Video.Media.DISPLAY_NAME + " = ? AND "
                        + MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? AND "
                        + MediaStore.Video.Media.SIZE + " = ?";
                args = new String[]{displayName, relPath + "%", String.valueOf(size)};
            } else {
                File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), albumName);
                File fullPath = new File(album, displayName);
                selection = MediaStore.Video.Media.DATA + " = ? AND "
                        + MediaStore.Video.Media.SIZE + " = ?";
                args = new String[]{fullPath.getAbsolutePath(), String.valueOf(size)};
            }

            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A Uri counts as available when it resolves to a row and, from Android R on, that row is not
     * in the trash; any query error counts as unavailable.
     */
    public static boolean isVideoUriAvailable(ContentResolver resolver, Uri uri) {
        String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.IS_TRASHED}
                : new String[]{MediaStore.Video.Media._ID};

        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            // IS_TRASHED exists only from R, so on older releases a found row is always taken as
            // available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int trashedIndex = cursor.getColumnIndex(MediaStore.Video.Media.IS_TRASHED);
                if (trashedIndex >= 0 && cursor.getInt(trashedIndex) != 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e,
                    new StringBuilder("isVideoUriAvailable failed: "), "c");
            return false;
        }
    }

    /**
     * Overwrites the bytes and metadata of an existing video row in place, used when the old row
     * cannot be deleted. On Q and later the row is hidden behind IS_PENDING while it is rewritten
     * and released only once the metadata update succeeds.
     */
    public static boolean overwriteVideoUri(ContentResolver resolver, Uri uri, File source, String targetDisplayName) {
        boolean pendingMode = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues pendingValues = new ContentValues();
                pendingValues.put(MediaStore.Video.Media.IS_PENDING, 1);
                resolver.update(uri, pendingValues, null, null);
                pendingMode = true;
            }

            // The "wt" mode truncates the existing content so a shorter replacement leaves no
            // trailing bytes from the old video.
            writeFileToUri(resolver, uri, source, "wt");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, targetDisplayName);
            values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(source));
            long taken = resolveTakenTime(source, targetDisplayName);
            // DATE_MODIFIED is in seconds while DATE_TAKEN is in milliseconds, for example
            // 1700000000123 ms stores 1700000000 and 1700000000123.
            values.put(MediaStore.Video.Media.DATE_MODIFIED, taken / 1000L);
            values.put(MediaStore.Video.Media.DATE_TAKEN, taken);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
            }
            resolver.update(uri, values, null, null);
            // Cleared after the final update so the catch block knows whether the pending flag was
            // left set by a partial run.
            pendingMode = false;
            return true;
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e,
                    new StringBuilder("overwriteVideoUri failed: "), "c");
            // Clearing IS_PENDING after a failure keeps the row visible to the gallery instead of
            // leaving it hidden; a failure of this reset is logged separately and the method still
            // returns false.
            if (pendingMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ContentValues resetValues = new ContentValues();
                    resetValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(uri, resetValues, null, null);
                } catch (Exception resetException) {
                    StateNames.logExceptionWithBuilder(resetException,
                            new StringBuilder("overwriteVideoUri reset pending failed: "), "c");
                }
            }
            return false;
        }
    }

    /**
     * Puts a renamed-away original back under its final name: the half-written target is deleted
     * first because renameTo onto an existing file may fail. A null or missing backup means there
     * is nothing to restore.
     */
    public static void restoreLegacyVideoBackup(File target, File backup) {
        if (backup == null || !backup.exists()) {
            return;
        }
        deleteFileQuietly(target);
        boolean restored = backup.renameTo(target);
        AppLog.logDebug("c", "restore legacy video backup, restored=" + restored + ", dest=" + target.getAbsolutePath());
    }

    /**
     * A null resolver makes this a no-op; delete errors are logged with the caller's prefix and
     * swallowed so cleanup paths never throw.
     */
    public static void deleteUriWithLog(ContentResolver resolver, Uri uri, String logPrefix) {
        if (resolver == null) {
            return;
        }
        try {
            int rows = resolver.delete(uri, null, null);
            AppLog.logDebug("c", logPrefix + ", deletedRows=" + rows + ", uri=" + uri);
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e,
                    new StringBuilder().append(logPrefix).append(" failed: "), "c");
        }
    }

    /**
     * Pre-Q replacement path. Copies the source into a hidden temp file in the album, moves any
     * existing file aside as a backup, moves the temp into the final name, then updates the
     * matching MediaStore row or inserts one. The backup is deleted only after MediaStore accepts
     * the row; every failure after the move restores it.
     */
    public PublishResult saveVideoFileToAlbum(
            ContentResolver resolver,
            ContentValues values,
            File source,
            String targetDisplayName,
            String albumName,
            String messageSourcePath,
            long messageSourceSize,
            long messageSourceLastModified
    ) throws IOException {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File album = new File(movies, albumName);
        // The album folder must exist before temp files can be created in it; failing to create it
        // returns a failure result without touching any file.
        if (!album.exists() && !album.mkdirs()) {
            return PublishResult.failure(messageSourcePath, targetDisplayName, messageSourceSize, messageSourceLastModified, albumName,
                    "mkdir failed: " + album.getAbsolutePath());
        }

        File finalFile = new File(album, targetDisplayName);
        // The temp file lives in the same folder so the later renameTo stays on one filesystem.
        File tempFile = createTempVideoFile(album, targetDisplayName, ".tmp");

        File backupFile = null;
        try {
            copyFile(source, tempFile);
            // The existing final file is renamed away instead of deleted so it can be put back if
            // the copy or the MediaStore update fails.
            if (finalFile.exists()) {
                backupFile = createTempVideoFile(album, targetDisplayName, ".bak");
                if (!finalFile.renameTo(backupFile)) {
                    deleteFileQuietly(tempFile);
                    return PublishResult.failure(messageSourcePath, targetDisplayName, messageSourceSize, messageSourceLastModified, albumName,
                            "backup old video failed");
                }
            }

            // If the rename fails the bytes are copied instead; the temp file is then removed here
            // and again, harmlessly, in finally.
            if (!tempFile.renameTo(finalFile)) {
                copyFile(tempFile, finalFile);
                deleteFileQuietly(tempFile);
            }

            // The caller-supplied values gain the legacy DATA path so an update or insert points
            // at the file just written.
            values.put(MediaStore.Video.Media.DATA, finalFile.getAbsolutePath());

            // Size -1 matches any size, so an existing row for this name is reused even though the
            // bytes changed.
            Uri existedUri = findVideoUri(-1, targetDisplayName, albumName);
            if (existedUri != null) {
                resolver.update(existedUri, values, null, null);
                deleteFileQuietly(backupFile);
                return new PublishResult(true, false, existedUri.toString(), messageSourcePath, targetDisplayName,
                        messageSourceSize, messageSourceLastModified, albumName, "");
            }

            // Reached only when no row with this name exists in the album; a null insert result
            // restores the backup and reports failure.
            Uri inserted = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (inserted != null) {
                deleteFileQuietly(backupFile);
                return new PublishResult(true, false, inserted.toString(), messageSourcePath, targetDisplayName,
                        messageSourceSize, messageSourceLastModified, albumName, "");
            }

            restoreLegacyVideoBackup(finalFile, backupFile);
            return PublishResult.failure(messageSourcePath, targetDisplayName, messageSourceSize, messageSourceLastModified, albumName,
                    "insert legacy uri is null");
        } catch (Exception e) {
            // Any exception restores the original file, and non-IO exceptions are wrapped so the
            // method only throws IOException.
            restoreLegacyVideoBackup(finalFile, backupFile);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            // After a successful rename the temp file no longer exists, so this only removes
            // leftovers from failed paths.
            deleteFileQuietly(tempFile);
        }
    }

    /**
     * Publishes a video into Movies/<albumName> and describes the outcome as a PublishResult. With
     * replaceIfExists false, an existing video with the same name and size is reported as a
     * duplicate success instead of being written again. With it true, the new entry is written
     * first and older same-name rows are removed afterwards, so a failed write leaves the old
     * video in place.
     */
    public PublishResult saveVideoToGallery(File videoFile, String displayName, String albumName, boolean replaceIfExists) {
        // Size and modification time are read only when the file is non-null, so the failure
        // result stays well formed for a null argument.
        if (videoFile == null || !videoFile.exists() || !videoFile.isFile() || TextUtils.isEmpty(displayName)) {
            AppLog.logTrace("videoFile not exist or invalid !");
            return PublishResult.failure(videoFile != null ? videoFile.getAbsolutePath() : "", displayName,
                    videoFile == null ? 0 : videoFile.length(), videoFile == null ? 0 : videoFile.lastModified(), albumName,
                    "videoFile not exist or invalid");
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String sourcePath = videoFile.getAbsolutePath();
        long sourceSize = videoFile.length();
        long sourceLastModified = videoFile.lastModified();
        // The same taken time feeds the added, modified and taken columns so the gallery sorts the
        // video by its capture time instead of the publish time.
        long takenTime = resolveTakenTime(videoFile, displayName);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(videoFile));
        values.put(MediaStore.Video.Media.DATE_ADDED, takenTime / 1000L);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, takenTime / 1000L);
        values.put(MediaStore.Video.Media.DATE_TAKEN, takenTime);

        Uri uri = null;
        try {
            // Pre-Q replacement needs direct file access to move the old file aside, so it goes
            // through saveVideoFileToAlbum instead of MediaStore inserts.
            if (replaceIfExists && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return saveVideoFileToAlbum(resolver, values, videoFile, displayName, albumName,
                        sourcePath, sourceSize, sourceLastModified);
            }

            // The duplicate check requires name and size to match; a same-named video of a
            // different size is saved as a new entry.
            if (!replaceIfExists && hasVideoInAlbum(resolver, displayName, sourceSize, albumName)) {
                AppLog.logTrace("album exist same video: " + displayName);
                Uri existUri = findVideoUri(sourceSize, displayName, albumName);
                return new PublishResult(true, true, existUri != null ? existUri.toString() : "",
                        sourcePath, displayName, sourceSize, sourceLastModified, albumName, "");
            }

            // The row is inserted pending with RELATIVE_PATH so other apps don't see it until its
            // bytes are written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + albumName);
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                File targetDir = new File(movies, albumName);
                if (!targetDir.exists()) targetDir.mkdirs();
                File targetFile = new File(targetDir, displayName);
                // Before Q an existing target file is reported as a duplicate success regardless
                // of its size, because inserting a second row for the same DATA path would clash.
                if (targetFile.exists()) {
                    AppLog.logTrace("target file exist: " + targetFile.getAbsolutePath());
                    Uri existUri = findVideoUri(sourceSize, displayName, albumName);
                    return new PublishResult(true, true, existUri != null ? existUri.toString() : "",
                            sourcePath, displayName, sourceSize, sourceLastModified, albumName, "");
                }
                values.put(MediaStore.Video.Media.DATA, targetFile.getAbsolutePath());
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (uri == null) {
                return PublishResult.failure(sourcePath, displayName, sourceSize, sourceLastModified, albumName, "insert uri is null");
            }

            // After the insert, uri is non-null, so any failure from here on reaches the catch
            // block, which deletes the incomplete row.
            writeFileToUri(resolver, uri, videoFile, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }

            // Old rows are removed only after the new one is complete and is excluded by its Uri;
            // if removing them fails, the new row is deleted so the album does not keep both
            // versions.
            if (replaceIfExists) {
                boolean deletedOld = deleteSameNameVideos(resolver, displayName, albumName, uri);
                if (!deletedOld) {
                    deleteUriWithLog(resolver, uri, "saveVideoToGalleryWithResult replace cleanup");
                    return PublishResult.failure(sourcePath, displayName, sourceSize, sourceLastModified, albumName,
                            "delete old same name video failed");
                }
            }

            return new PublishResult(true, false, uri.toString(),
                    sourcePath, displayName, sourceSize, sourceLastModified, albumName, "");
        } catch (Exception e) {
            // A row inserted before the exception is deleted so no empty or pending entry is left
            // behind; the exception message becomes the failure reason.
            if (uri != null) {
                deleteUriWithLog(resolver, uri, "saveVideoToGalleryWithResult error cleanup");
            }
            e.printStackTrace();
            return PublishResult.failure(sourcePath, displayName, sourceSize, sourceLastModified, albumName, e.getMessage());
        }
    }

    /**
     * Returns a copy of the source in the cache directory with its EXIF date fields and file
     * modification time set to takenTime. The caller owns the copy and must delete it. EXIF errors
     * are logged only, so an unstamped copy is still returned.
     */
    public File copyImageWithExif(File source, long takenTime) throws IOException {
        String extension = getFileExtension(source);
        // The original extension is kept on the temp name, or ".tmp" when there is none, so the
        // copy keeps the same extension as the source.
        File tempImage = File.createTempFile("gallery_publish_", TextUtils.isEmpty(extension) ? ".tmp" : "." + extension, context.getCacheDir());
        copyFile(source, tempImage);
        if (tempImage != null && tempImage.exists() && tempImage.isFile()) {
            try {
                // EXIF date strings carry no zone; SimpleDateFormat formats in the device's
                // default time zone, so the stamped wall-clock time is local.
                SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String exifTime = exifFormat.format(new Date(takenTime));
                ExifInterface exifInterface = new ExifInterface(tempImage.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifTime);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifTime);
                exifInterface.saveAttributes();
            } catch (Exception e) {
                AppLog.logError("c", "updateImageTakenExif failed: " + tempImage.getName() + ", " + e.getMessage());
            }
        }
        // Applied after saveAttributes, which rewrites the file and would otherwise leave the
        // current time as its modification time.
        tempImage.setLastModified(takenTime);
        return tempImage;
    }

    /**
     * Deletes the gallery rows that match each given path's file name in the fixed album folder.
     * Returns false only when a found row could not be deleted; paths with no matching row, or
     * that are neither image nor video, are counted as missing but do not make the result false.
     */
    public boolean deleteFromGallery(Set<String> mediaPaths) {
        if (mediaPaths == null || mediaPaths.isEmpty()) return true;

        int deletedCount = 0;
        int failedCount = 0;
        int notFoundCount = 0;
        ContentResolver resolver = context.getContentResolver();

        for (String path : mediaPaths) {
            Uri uri = null;
            // Empty entries are skipped without being counted in any of the totals.
            if (TextUtils.isEmpty(path)) continue;
            File file = new File(path);

            if (isImageFile(file)) {
                // 查图片
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
                // The album folder is matched anywhere in RELATIVE_PATH on Q and later, or in DATA
                // before, using a LIKE pattern that surrounds the folder name with wildcards.
                String selection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? MediaStore.Images.Media.RELATIVE_PATH : MediaStore.Images.Media.DATA) + " LIKE ? AND " +
                        MediaStore.Images.Media.DISPLAY_NAME + " = ?";
                String[] selectionArgs = {"%Da Echo%", file.getName()};

                try (Cursor cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null)) {

                    if (cursor != null && cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        long id = cursor.getLong(idIndex);
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (isVideoFile(file)) {
                // Videos reuse findVideoUri with size -1, so only name and album must match.
                uri = findVideoUri(-1, file.getName(), "Da Echo");
            }

            if (uri != null) {
                try {
                    int rows = resolver.delete(uri, null, null);
                    // Rows are summed across paths; a delete that affects 0 rows also counts as
                    // one failure.
                    deletedCount += rows;
                    if (rows == 0) {
                        failedCount++;
                    }
                    AppLog.logDebug("c","Deleted media from gallery, rows affected: " + rows);
                } catch (Exception e) {
                    failedCount++;
                    AppLog.logMessage("Deleted media from gallery failed : "+e.getMessage());
                }
            } else {
                notFoundCount++;
                AppLog.logWarn("c","Media file not found in gallery: " + file.getName());
            }
        }

        StateNames.logIntWithBuilder(notFoundCount, "c",
                new StringBuilder("gallery delete result: deleted=").append(deletedCount)
                        .append(", failed=").append(failedCount).append(", missing="));
        // For example, 3 paths with 2 deleted and 1 not found give failed=0 and return true.
        return failedCount == 0;
    }

    /**
     * Returns the content Uri of the first video in the album with this display name, or null. A
     * negative size means any size; from R on, trashed rows are excluded. Query errors are printed
     * and return null.
     */
    public Uri findVideoUri(long size, String targetName, String albumName) {
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.IS_TRASHED}
                : new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};

        String selection;
        String[] selectionArgs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relPath = Environment.DIRECTORY_MOVIES + "/" + albumName;
            // IS_TRASHED only exists from R, so the filter and the projection column are added
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? AND " +
                        MediaStore.Video.Media.DISPLAY_NAME + " = ? AND " +
                        MediaStore.Video.Media.IS_TRASHED + " = 0";
            } else {
                selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? AND " +
                        MediaStore.Video.Media.DISPLAY_NAME + " = ?";
            }
            // The size clause is appended last, matching the argument array's order: path pattern,
            // name, then size.
            if (size >= 0) {
                selection = selection + " AND " + MediaStore.Video.Media.SIZE + " = ?";
                selectionArgs = new String[]{relPath + "%", targetName, String.valueOf(size)};
            } else {
                selectionArgs = new String[]{relPath + "%", targetName};
            }
        } else {
            // Before Q the album is found as a folder segment anywhere in DATA, for example
            // "%/Trips/%", so it does not depend on the storage root.
            String targetPath = "%" + File.separator + albumName + File.separator + "%";
            if (size >= 0) {
                selection = MediaStore.Video.Media.DATA + " LIKE ? AND " +
                        MediaStore.Video.Media.DISPLAY_NAME + " = ? AND " +
                        MediaStore.Video.Media.SIZE + " = ?";
                selectionArgs = new String[]{targetPath, targetName, String.valueOf(size)};
            } else {
                selection = MediaStore.Video.Media.DATA + " LIKE ? AND " +
                        MediaStore.Video.Media.DISPLAY_NAME + " = ?";
                selectionArgs = new String[]{targetPath, targetName};
            }
        }

        try {
            Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used; with several matches the query's
                    // default order decides which Uri is returned.
                    if (cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        long id = cursor.getLong(idIndex);
                        uri = Uri.withAppendedPath(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Checks whether this local file has already been published. Images are compared using the
     * size their EXIF-stamped copy would have, since that copy is what saveImageToGallery writes;
     * videos use the fixed album and their raw size. Any other file type returns false.
     */
    public boolean isFileInGallery(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        if (isImageFile(file)) {
            File tempCheckFile = null;
            try {
                long takenTime = resolveTakenTime(file, file.getName());
                // The temporary copy reproduces the published bytes, which can differ in length
                // from the source after the EXIF rewrite.
                tempCheckFile = copyImageWithExif(file, takenTime);
                return hasImageInAlbum(resolver, file.getName(), tempCheckFile.length());
            } catch (Exception e) {
                AppLog.logError("c", "isImageExists failed: " + file.getName() + ", " + e.getMessage());
                // If making the copy fails, the raw source length is the fallback, which can miss
                // an image that was published with rewritten EXIF.
                return hasImageInAlbum(resolver, file.getName(), file.length());
            } finally {
                deleteTempPublishImage(tempCheckFile);
            }
        }
        // Videos are copied byte for byte when published, so their raw length matches the gallery
        // entry.
        if (isVideoFile(file)) {
            return hasVideoInAlbum(resolver, file.getName(), file.length(), "Da Echo");
        }
        return false;
    }

    /**
     * Replaces a gallery video with targetFile under targetDisplayName. The source row is found
     * from its stored Uri or by name, size and album. If the source row can't be deleted, its
     * entry is overwritten in place. Otherwise the target is saved with replace enabled. If the
     * target is still missing afterwards, sourceFile is saved again so the gallery is not left
     * without either video. Returns true only when the target ends up present.
     */
    public boolean replaceVideoInGallery(String sourceGalleryUri, String sourceDisplayName, long sourceSize, File sourceFile, File targetFile, String albumName, String targetDisplayName) {
        if (TextUtils.isEmpty(sourceDisplayName) || sourceSize < 0 || TextUtils.isEmpty(targetDisplayName) || !targetFile.exists() || !targetFile.isFile()) {
            AppLog.logError("c", "replaceVideoInGallery invalid args, sourceDisplayName = " + sourceDisplayName
                    + ", sourceSize = " + sourceSize
                    + ", source = " + sourceFile
                    + ", replacement = " + targetFile
                    + ", replacementDisplayName = " + targetDisplayName);
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        // Nothing is deleted or written when the source cannot be found, so the call returns false
        // with the gallery unchanged.
        Uri sourceUri = resolveVideoUri(resolver, sourceGalleryUri, sourceDisplayName, sourceSize, albumName);
        if (sourceUri == null) {
            AppLog.logWarn("c", "replaceVideoInGallery source not found, skip replacement: source = " + sourceDisplayName + ", replacement = " + targetDisplayName);
            return false;
        }

        try {
            int deletedRows = resolver.delete(sourceUri, null, null);
            AppLog.logDebug("c", "replaceVideoInGallery delete source rows = " + deletedRows + ", source = " + sourceDisplayName);
            if (deletedRows <= 0) {
                // The source entry could not be deleted, so overwrite it in place.
                return overwriteVideoUri(resolver, sourceUri, targetFile, targetDisplayName);
            }
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e,
                    new StringBuilder("replaceVideoInGallery delete source failed: "), "c");
            return overwriteVideoUri(resolver, sourceUri, targetFile, targetDisplayName);
        }

        // Runs only after the source row was deleted, so from here a failure to save leaves the
        // gallery without either video unless the restore below succeeds.
        PublishResult result = saveVideoToGallery(targetFile, targetDisplayName, albumName, true);
        // A result flagged as duplicate is not a fresh save. Either way the target counts as
        // present, so the replacement succeeds.
        boolean saved = result.success && !result.duplicate;
        // The extra lookup covers a save that reported failure although the target row was already
        // written.
        boolean targetExists = result.duplicate
                || (!saved && hasVideoInAlbum(resolver, targetDisplayName, targetFile.length(), albumName));

        boolean replaced = saved || targetExists;
        // The restore outcome is only logged; the method still returns false because the
        // replacement itself did not happen.
        if (!replaced) {
            PublishResult restoreResult = saveVideoToGallery(sourceFile, sourceDisplayName, albumName,
                    false);
            boolean restored = restoreResult.success && !restoreResult.duplicate;
            boolean sourceExists = restoreResult.duplicate
                    || (!restored && hasVideoInAlbum(resolver, sourceDisplayName, sourceFile.length(), albumName));
            AppLog.logError("c", "replaceVideoInGallery failed after delete, restore source, restored = "
                    + restored + ", sourceExists = " + sourceExists + ", source = " + sourceDisplayName);
        }

        AppLog.logDebug("c", "replaceVideoInGallery finish, saved = "
                + saved + ", exists = " + targetExists
                + ", source = " + sourceDisplayName + ", replacementName = " + targetDisplayName + ", replacement = " + targetFile.getAbsolutePath());
        return replaced;
    }

    /**
     * Prefers the stored Uri string when it still points at a live, untrashed row, and otherwise
     * queries by name, size and album. A stale or unparseable Uri is logged and also falls back to
     * the query.
     */
    public Uri resolveVideoUri(
            ContentResolver resolver,
            String galleryUri,
            String displayName,
            long size,
            String albumName
    ) {
        if (!TextUtils.isEmpty(galleryUri)) {
            try {
                Uri uri = Uri.parse(galleryUri);
                if (isVideoUriAvailable(resolver, uri)) {
                    return uri;
                }
                AppLog.logWarn("c", "resolveVideoUri galleryUri unavailable, fallback query: " + galleryUri);
            } catch (Exception e) {
                StateNames.logExceptionWithBuilder(e,
                        new StringBuilder("resolveVideoUri parse galleryUri failed: "), "c");
            }
        }
        return findVideoUri(size, displayName, albumName);
    }

    /**
     * Rejects null, empty or missing paths and non-files with an error log before delegating to
     * saveImageToGallery.
     */
    public boolean saveImageToGalleryByPath(String sourcePath) {
        if (sourcePath == null || sourcePath.isEmpty()) {
            AppLog.logError("c", "Image path is null or empty");
            return false;
        }

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            AppLog.logError("c", "Image file does not exist: " + sourcePath);
            return false;
        }

        return saveImageToGallery(sourceFile);
    }

    /**
     * Publishes an image into the fixed album folder under Pictures and returns true only when a
     * new row was inserted and written. Unlike the video path, an existing image with the same
     * name and published size returns false. The EXIF-stamped temp copy is what gets written, and
     * it is always deleted at the end.
     */
    public boolean saveImageToGallery(File imageFile) {
        if (!FileUtils.isValidImage(imageFile,true)){
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = null;
        File tempImage = null;
        try {
            ContentValues values = new ContentValues();
            long takenTime = resolveTakenTime(imageFile, imageFile.getName());
            // The copy is made before the duplicate check because the stored size that
            // hasImageInAlbum compares is the stamped copy's length.
            tempImage = copyImageWithExif(imageFile, takenTime);

            AppLog.logDebug("c", "saveImageToGallery: " + imageFile.getName()
                    + ", source=" + imageFile.getAbsolutePath()
                    + ", sourceSize=" + imageFile.length()
                    + ", publishSize=" + tempImage.length()
                    + ", takenTime=" + takenTime
                    + ", replaceSameName=false");

            if (hasImageInAlbum(resolver, imageFile.getName(), tempImage.length())) {
                AppLog.logError("c", "album exist same image: " + imageFile.getName());
                return false;
            }

            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(imageFile));
            values.put(MediaStore.Images.Media.DATE_ADDED, takenTime / 1000L);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, takenTime / 1000L);
            values.put(MediaStore.Images.Media.DATE_TAKEN, takenTime);

            // On Q and later the row is placed by RELATIVE_PATH and kept pending; before Q the
            // absolute target path is written to DATA and the folder is created if needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Da Echo");
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            } else {
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File albumDir = new File(picturesDir, "Da Echo");
                if (!albumDir.exists()) albumDir.mkdirs();
                File targetFile = new File(albumDir, imageFile.getName());
                values.put(MediaStore.Images.Media.DATA, targetFile.getAbsolutePath());
            }

            // A null Uri from insert means MediaStore refused the row, reported as false with
            // nothing to clean up.
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (imageUri == null) {
                return false;
            }

            // The stamped temp copy is written, not the original, so the gallery entry carries the
            // rewritten EXIF dates.
            writeFileToUri(resolver, imageUri, tempImage, null);
            AppLog.logDebug("c", "saveImageToGallery insert uri: " + imageUri);

            // The dates are put again together with clearing IS_PENDING, so the final row carries
            // the taken time and not times MediaStore may have assigned while it was pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                values.put(MediaStore.Images.Media.DATE_ADDED, takenTime / 1000L);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, takenTime / 1000L);
                values.put(MediaStore.Images.Media.DATE_TAKEN, takenTime);
                resolver.update(imageUri, values, null, null);
            }

            return true;

        } catch (Exception e) {
            // A row inserted before the failure is deleted so the gallery does not keep an empty
            // or pending image.
            e.printStackTrace();
            if (imageUri != null) {
                deleteUriWithLog(resolver, imageUri, "saveImageToGallery error cleanup");
            }
            return false;
        } finally {
            // Runs on every return path, including the duplicate and null-insert returns, so cache
            // copies never pile up.
            deleteTempPublishImage(tempImage);
        }
    }
}
