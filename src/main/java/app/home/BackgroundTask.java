/*
 * Runs one of several background jobs, chosen by an integer mode, from a Callable that carries a
 * target object and an argument whose types each mode casts to. The jobs are: deduplicating
 * scanned media and filling durations for the first visible videos, deleting recordings and their
 * transcription rows, replacing notification settings and publishing a versioned snapshot, copying
 * imported files or exported videos into the gallery or app media folder, deleting edited images
 * after invalidating their caches, and reading a small text file from a content Uri. Each case
 * finishes with its own return value. Any throwable escapes call unchanged through rethrow.
 */
package app.home;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import media.info.MediaItemDedupe;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.base.utils.PublishResult;
import app.audio.record.RecordManager;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaSelectionState;
import com.dravelio.glasses.home.media.MediaFilterPredicate;
import com.dravelio.glasses.home.media.MediaPathCache;
import com.dravelio.glasses.home.media.MediaShowActivity;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.utils.ImageInterpolationGalleryCommitter;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderExportSuccessActivity;

import app.bridge3.CallbackHub;
import db.migrations.MigrationConstants;
import app.enhance.ImageEnhanceRouter;
import app.firmware.ota.ImageFileChecker;
import app.log.AppLog;
import app.notify.NotificationState;
import app.notify.NotificationStateHolder;
import app.notify.NotificationStore;
import storage.StorageDirs;
import app.galroza.FileImportError;
import app.galroza.ImportResult;
import app.util4.ImageBackupUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Callers choose the job with mode and must pass a target and argument of the types that case
 * casts to; a mismatched type fails with ClassCastException, which reaches the caller unchanged.
 */
public final class BackgroundTask implements Callable {
    /**
     * Selects the case in call; a value with no case of its own, 3 included, runs the default
     * text-import branch.
     */
    public final int mode;
    public final Object target;
    public final Object argument;

    public BackgroundTask(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final Object call() {
        try {
            switch (this.mode) {
                case 0: {
                    HomeViewModel homeViewModel = (HomeViewModel) this.target;
                    List items = (List) this.argument;
                    AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
                    // getClass throws NullPointerException for a null view model, so a null target
                    // fails here before any work starts.
                    homeViewModel.getClass();
                    long startTime = SystemClock.elapsedRealtime();
                    AppLog.logDebug(homeViewModel.tag,
                            "filterStabilizedMediaItems: mediaItems.size() = " + items.size());
                    // Dedupe runs on the full input; every later step, the duration lookup
                    // included, works only on its output.
                    ArrayList dedupedItems = MediaItemDedupe.dedupe(items);
                    List result = dedupedItems;
                    AppLog.logDebug(homeViewModel.tag,
                            "prepareScannedItems: dedupeMs=" + (SystemClock.elapsedRealtime() - startTime)
                                    + ", count=" + dedupedItems.size());
                    // This timer covers both the path collection and the duration lookup, so the
                    // durationMs log includes both.
                    long durationStart = SystemClock.elapsedRealtime();
                    ArrayList<String> videoPaths = new ArrayList<>();
                    // Only the first 8 items with a non-zero type are inspected for video paths
                    int visibleCount = 0;
                    for (Object obj : dedupedItems) {
                        MediaItem mediaItem = (MediaItem) obj;
                        if (mediaItem == null || mediaItem.getType() == 0) {
                            continue;
                        }
                        // The limit is checked after type-0 items are skipped, so those items
                        // never use up one of the 8 slots; with types [0,1,2,…] counting starts at
                        // the type-1 item.
                        if (visibleCount >= 8) {
                            break;
                        }
                        // Only type 2 is treated as a video here; other non-zero types still
                        // consume a slot without adding a path.
                        if (mediaItem.getType() == 2) {
                            String path = mediaItem.getPath();
                            if (path != null && !path.isEmpty()) {
                                videoPaths.add(mediaItem.getPath());
                            }
                        }
                        // A type-2 item with a null or empty path is counted too, so it can push a
                        // later video past the 8-item limit, as can a ninth video after eight
                        // photos.
                        visibleCount++;
                    }
                    // When none of the first 8 counted items is a video with a path, the duration
                    // lookup is skipped and result stays the deduped list.
                    if (!videoPaths.isEmpty()) {
                        long lookupStart = SystemClock.elapsedRealtime();
                        // Durations are looked up only for the collected paths, and result is
                        // replaced by whatever applyDurations returns for the deduped list and
                        // that map.
                        HashMap durations = HomeViewModel.readFileMap(videoPaths);
                        result = com.bumptech.glide.MediaExportHelpers.applyDurations(result, durations);
                        AppLog.logDebug(homeViewModel.tag,
                                "fillVisibleVideoDurations: count=" + durations.size() + ", costMs="
                                        + (SystemClock.elapsedRealtime() - lookupStart));
                    }
                    AppLog.logDebug(homeViewModel.tag,
                            "prepareScannedItems: durationMs=" + (SystemClock.elapsedRealtime() - durationStart));
                    AppLog.logDebug(homeViewModel.tag,
                            "media scan stage: items=" + (result == null ? -1 : result.size()) + ", scanMs="
                                    + (SystemClock.elapsedRealtime() - homeViewModel.lastScanTime));
                    return result;
                }
                case 1: {
                    RecordManager recordManager = (RecordManager) this.target;
                    recordManager.getClass();
                    ArrayList records = (ArrayList) this.argument;
                    for (Object obj : records) {
                        Record record = (Record) obj;
                        // The transcription row is deleted only for a ready record with a file; it is
                        // keyed by the file's MD5, read before the file goes. Every record, null
                        // included, is still passed to deleteRecord.
                        if (record != null && record.isReady() && !TextUtils.isEmpty(record.getFilePath())) {
                            // The hash must be taken before deleteRecord, since it is computed
                            // from the file on disk.
                            String fileMd5 = ImageFileChecker.computeMd5(record.getFilePath());
                            if (!TextUtils.isEmpty(fileMd5)) {
                                ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getRecordDao()
                                        .executeStatement(fileMd5);
                            }
                        }
                        recordManager.repository.deleteRecord(record);
                    }
                    // TRUE is returned once the loop ends; individual deletions do not change it,
                    // and an exception instead propagates through rethrow.
                    return Boolean.TRUE;
                }
                case 2: {
                    CallbackHub spec = MigrationConstants.DEFAULT_SPEC;
                    ((AppDatabase) spec.target).notificationConfigDao().deleteRows();
                    MsgNotifyConfig msgNotifyConfig = (MsgNotifyConfig) this.target;
                    AppLog.logMessage("onNotificationConfig: 1" + msgNotifyConfig);
                    ArrayList list6 = (ArrayList) this.argument;
                    ((AppDatabase) spec.target).notificationConfigDao().insertAll(list6);
                    AppLog.logMessage("onNotificationConfig: 2" + msgNotifyConfig);
                    NotificationStore.update(list6);
                    NotificationState nState = NotificationStateHolder.state;
                    // The version bump and the items swap happen under one lock, so a reader
                    // synchronizing on the same state never sees a new version paired with old
                    // items; for example version 4 becomes 5 together with the new list.
                    synchronized (nState) {
                        nState.version += 1L;
                        // An empty input shares the immutable EMPTY_LIST; otherwise a copy is
                        // wrapped, so later changes to the argument list do not alter the
                        // published snapshot.
                        if (list6.isEmpty()) {
                            nState.items = Collections.EMPTY_LIST;
                        } else {
                            nState.items = Collections.unmodifiableList(new ArrayList<>(list6));
                        }
                    }
                    return Boolean.TRUE;
                }
                case 4: {
                    MediaGalleryPublisher mediaGalleryPublisher = (MediaGalleryPublisher) this.target;
                    mediaGalleryPublisher.getClass();
                    ArrayList arrayList = new ArrayList<>();
                    // The file array is copied into a list; a null array throws from Arrays.asList
                    // and leaves call through rethrow.
                    ArrayList files = new ArrayList<>(Arrays.asList((File[]) this.argument));
                    int savedCount = 0;
                    for (Object obj : files) {
                        File file = (File) obj;
                        try {
                            // Saved images add nothing to the returned list and only raise
                            // savedCount; files that are neither image nor video are skipped
                            // without a log.
                            if (MediaGalleryPublisher.isImageFile(file)) {
                                if (!mediaGalleryPublisher.saveImageToGallery(file)) {
                                    continue;
                                }
                            } else {
                                if (!MediaGalleryPublisher.isVideoFile(file)) {
                                    continue;
                                }
                                // Every video result is kept, successful or not, so callers can
                                // inspect failures and duplicates.
                                PublishResult publishResult = mediaGalleryPublisher.saveVideoToGallery(file,
                                        file.getName(), "Da Echo", true);
                                arrayList.add(publishResult);
                                // A failed or duplicate video is in the results but not in
                                // savedCount; two saved images plus one duplicate video give count
                                // 2 and one result.
                                if (!publishResult.success || publishResult.duplicate) {
                                    continue;
                                }
                            }
                            savedCount++;
                        } catch (Exception e) {
                            AppLog.logError("c", "saveImportMediaToGalleryWithResultsAsync failed: "
                                    + file.getAbsolutePath() + ", " + e.getMessage());
                        }
                    }
                    StringBuilder stringBuilder8 = new StringBuilder();
                    stringBuilder8.append("Saved import media files to gallery, count: ");
                    stringBuilder8.append(savedCount);
                    stringBuilder8.append(", videoResults = ");
                    stringBuilder8.append(arrayList.size());
                    AppLog.logDebug("c", stringBuilder8.toString());
                    // Only video results are returned; the total saved count appears just in the
                    // log.
                    return arrayList;
                }
                case 5: {
                    Context context = (Context) this.target;
                    Set changedPaths = (LinkedHashSet) this.argument;
                    // The deletion set starts as a copy of the input and grows with related paths,
                    // so the caller's set is not modified.
                    LinkedHashSet linkedHashSet2 = new LinkedHashSet<>(changedPaths);
                    MediaSelectionState deleteResult;
                    // writeLock is held over all cache invalidation and the deletion itself, so
                    // other holders of this lock cannot interleave stamp changes with a
                    // half-finished delete.
                    synchronized (ImageStampCache.writeLock) {
                        for (String path : (Set<String>) changedPaths) {
                            String name = new File(path).getName().toLowerCase(Locale.ROOT);
                            // By Java precedence this is (not jpg and not jpeg and not png) or
                            // edited_ prefix; such paths skip cache cleanup but stay in the
                            // deletion set. Names are lowercased first, so IMG.PNG qualifies while
                            // edited_a.jpg does not.
                            if (!name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png")
                                    || name.startsWith("edited_")) {
                                continue;
                            }
                            // Related paths are added to the deletion set, and their temporary
                            // files are removed first.
                            Set relatedPaths = ImageStampCache.relatedPaths(path);
                            linkedHashSet2.addAll(relatedPaths);
                            for (String relatedPath : (Set<String>) relatedPaths) {
                                ImageBackupUtils.deleteTempFiles(new File(relatedPath));
                            }
                            // The stamp is keyed by the canonical path and starts from 0, so the
                            // first change stores 1 and each later one adds 1; stampLock nests
                            // inside writeLock here.
                            String key = ImageStampCache.canonicalPath(path);
                            synchronized (ImageStampCache.stampLock) {
                                HashMap stamps = ImageStampCache.stampsByPath;
                                stamps.put(key, (Long) stamps.getOrDefault(key, 0L) + 1L);
                            }
                            ImageEnhanceRouter.removePending(path);
                            ImageInterpolationGalleryCommitter.cancelMatching(context, path);
                            MediaPathCache mediaPathCache = MediaPathCache.INSTANCE;
                            synchronized (mediaPathCache) {
                                // Cached entries matched by the predicate for this path are
                                // removed while the cache object's own lock is held.
                                mediaPathCache.pathCache.entrySet().removeIf(new MediaFilterPredicate(path, 0));
                            }
                        }
                        // Deletion covers the original paths plus every related path, resolved
                        // against the app media directory.
                        deleteResult = app.media.util.MediaUtils.deleteImages(linkedHashSet2, StorageDirs.getAppMediaDir());
                    }
                    return deleteResult;
                }
                case 6: {
                    ArrayList pendingItems = MediaShowActivity.pendingItems;
                    // Here the argument is a path string, not a File; the gallery result is
                    // returned as is, duplicates included.
                    File source = new File((String) this.argument);
                    return ((MediaGalleryPublisher) this.target).saveVideoToGallery(source, source.getName(),
                            "Da Echo", true);
                }
                case 7: {
                    AtomicInteger atomicInteger = MediaViewModel.COUNTER;
                    ((MediaViewModel) this.target).getClass();
                    // Only dedupes; no durations are filled, unlike mode 0.
                    return MediaItemDedupe.dedupe((List) this.argument);
                }
                case 8: {
                    VideoBuilderExportSuccessActivity activity = (VideoBuilderExportSuccessActivity) this.target;
                    activity.getClass();
                    MediaGalleryPublisher publisher = new MediaGalleryPublisher(activity.getApplicationContext());
                    File source = (File) this.argument;
                    PublishResult publishResult = publisher.saveVideoToGallery(source, source.getName(),
                            "Da Echo", false);
                    // A duplicate counts as not saved even when success is true.
                    boolean savedToGallery = publishResult.success && !publishResult.duplicate;
                    AppLog.logDebug("ExportSuccess", "Save to system gallery: " + savedToGallery);
                    boolean savedToAlbum = false;
                    try {
                        File mediaDir = new File(StorageDirs.getAppMediaDir());
                        // A missing directory that cannot be created is only logged, leaving
                        // savedToAlbum false without throwing.
                        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
                            AppLog.logError("ExportSuccess", "Cannot create app media directory");
                        } else {
                            File copy = new File(mediaDir, source.getName());
                            // An existing file with the same name is left as it is and still
                            // counts as saved to the album.
                            if (!copy.exists()) {
                                try (FileInputStream inputStream = new FileInputStream(source);
                                        FileOutputStream outputStream = new FileOutputStream(copy);
                                        FileChannel inputChannel = inputStream.getChannel();
                                        FileChannel outputChannel = outputStream.getChannel()) {
                                    long position = 0L;
                                    long total = inputChannel.size();
                                    // transferTo may move fewer bytes than requested, so the loop
                                    // advances position until the whole size is copied.
                                    while (position < total) {
                                        long transferred = inputChannel.transferTo(position, total - position,
                                                outputChannel);
                                        // A zero or negative transfer stops the loop instead of
                                        // spinning forever on a stalled channel.
                                        if (transferred <= 0L) {
                                            break;
                                        }
                                        position += transferred;
                                    }
                                    // A short copy, say 8 MB of 10 MB, deletes the partial file
                                    // and throws; the catch below logs it and savedToAlbum stays
                                    // false.
                                    if (position < total) {
                                        copy.delete();
                                        throw new IOException("Incomplete copy: " + position + " of " + total);
                                    }
                                }
                            }
                            savedToAlbum = true;
                        }
                    } catch (IOException e) {
                        AppLog.logError("ExportSuccess", "Copy to app media dir failed: " + e.getMessage());
                    }
                    AppLog.logDebug("ExportSuccess", "Save to app album: " + savedToAlbum);
                    // The export counts as saved if either destination succeeded.
                    return savedToGallery || savedToAlbum;
                }
                default: {
                    FileImportError ioError = FileImportError.IO_ERROR;
                    ContentResolver contentResolver = (ContentResolver) this.target;
                    Uri uri = (Uri) this.argument;
                    // A null Uri fails as an IO error before any query is made.
                    if (uri == null) {
                        return ImportResult.failure(ioError);
                    }
                    String displayName = null;
                    try {
                        String queriedName = null;
                        // The display name is looked up from the first row only; a null cursor, no
                        // rows or an exception leaves it null, and a query failure is only logged.
                        try (Cursor cursor = contentResolver.query(uri, new String[]{"_display_name"}, null, null,
                                null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                queriedName = cursor.getString(0);
                            }
                        }
                        displayName = queriedName;
                    } catch (Exception e) {
                        AppLog.logError("ZalvalixImportReader", "queryDisplayName failed: " + e.getMessage());
                    }
                    String type;
                    try {
                        // getType failures are logged and treated as an unknown type, which then
                        // fails the type check if no display name is usable.
                        type = contentResolver.getType(uri);
                    } catch (Exception e) {
                        AppLog.logError("ZalvalixImportReader", "getType failed: " + e.getMessage());
                        type = null;
                    }
                    // When isEmpty finds the display name non-empty, the name alone decides and
                    // must end in .txt in any case; otherwise the MIME type must be text/plain.
                    // Notes.TXT passes with any type; a nameless Uri passes only as text/plain.
                    if (!MediaStabilizeUtils.isEmpty(displayName)
                            ? !displayName.toLowerCase().endsWith(".txt")
                            : !"text/plain".equalsIgnoreCase(type)) {
                        return ImportResult.failure(FileImportError.INVALID_TYPE);
                    }
                    // -1 means the size is unknown; it is not above the limit, so reading goes
                    // ahead.
                    long size = -1L;
                    try {
                        long queriedSize = -1L;
                        try (Cursor cursor = contentResolver.query(uri, new String[]{"_size"}, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("_size");
                                if (columnIndex >= 0) {
                                    queriedSize = cursor.getLong(columnIndex);
                                }
                            }
                        }
                        size = queriedSize;
                    } catch (Exception e) {
                        AppLog.logError("ZalvalixImportReader", "queryFileSize failed: " + e.getMessage());
                    }
                    // The limit is 61440 bytes (60 KiB); a reported size above it is rejected
                    // before any content is read.
                    if (size > 61440L) {
                        return ImportResult.failure(FileImportError.TOO_LARGE);
                    }
                    ImportResult importResult;
                    try {
                        byte[] bytes = MediaStabilizeUtils.readBytes(contentResolver, uri);
                        // Checked again after reading because the reported size may be missing or
                        // differ from the bytes actually read.
                        if (bytes.length > 61440L) {
                            importResult = ImportResult.failure(FileImportError.TOO_LARGE);
                        } else {
                            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
                            // REPORT makes invalid bytes throw instead of being replaced, which is
                            // what triggers the GBK fallback below.
                            CodingErrorAction action = CodingErrorAction.REPORT;
                            decoder.onMalformedInput(action);
                            decoder.onUnmappableCharacter(action);
                            String text;
                            try {
                                text = decoder.decode(ByteBuffer.wrap(bytes)).toString();
                            } catch (CharacterCodingException e) {
                                // Not valid UTF-8, fall back to GBK
                                text = new String(bytes, Charset.forName("GBK"));
                            }
                            // Content that is empty or only whitespace fails as EMPTY.
                            if (MediaStabilizeUtils.isEmpty(text.trim())) {
                                importResult = ImportResult.failure(FileImportError.EMPTY);
                            } else {
                                // The success result carries a title built from the display name
                                // and the text, plus the full decoded text.
                                String title = MediaStabilizeUtils.buildTitle(displayName, text);
                                importResult = new ImportResult(true, title, text, null);
                            }
                        }
                    } catch (IOException e) {
                        // Only IOException from the read becomes an IO error result; other
                        // exceptions leave call through rethrow.
                        AppLog.logError("ZalvalixImportReader", "read failed: " + e.getMessage());
                        importResult = ImportResult.failure(ioError);
                    }
                    return importResult;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable itself is thrown; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
