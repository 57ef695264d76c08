/*
 * Serves MediaViewModel's RxJava media pipeline as a consumer, a mapper and a filter in one class,
 * with kind choosing the behaviour in accept and apply. As a consumer, kind 0 logs a processing
 * failure and refreshes the model if needed, while other kinds record publish results in the
 * stabilize gallery mapping store. As a mapper, kind 2 swaps a file for its cached path, kind 3
 * builds a media item and other kinds deduplicate a list. test ignores kind and delegates to
 * MediaViewModel.isValidMediaFile. Each stage needs the kind that matches its input type, or a
 * cast fails.
 */
package com.dravelio.glasses.home.media;

import media.info.MediaItemDedupe;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import io.reactivex.rxjava3.functions.Consumer;
import app.func.Filter;
import app.func.Mapper;
import app.log.AppLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class MediaPipelineFunction implements Consumer, Mapper, Filter {
    public final MediaViewModel owner;
    /**
     * Selects the branch in accept and apply. Kind 0 is a consumer value, kinds 2 and 3 are mapper
     * values, and any other value falls to the default branch.
     */
    public final int kind;

    public MediaPipelineFunction(MediaViewModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        final MediaViewModel model = this.owner;
        switch (kind) {
            case 0: {
                Throwable t = (Throwable) value;
                AtomicInteger counter = MediaViewModel.COUNTER;
                // Logs the failure message and then asks the model to refresh only if a refresh is
                // pending.
                AppLog.logError(model.tag, "处理媒体文件失败:" + t.getMessage());
                model.refreshIfPending();
                break;
            }
            default: {
                List mappingResults = (List) value;
                AtomicInteger counter = MediaViewModel.COUNTER;
                // A null or empty result list does nothing, and null entries are skipped.
                if (mappingResults != null && !mappingResults.isEmpty()) {
                    final StabilizeGalleryMappingStore store =
                            StabilizeGalleryMappingStore.getInstance();
                    for (PublishResult mappingResult : (List<PublishResult>) mappingResults) {
                        if (mappingResult != null) {
                            store.recordPublishResult(mappingResult);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public Object apply(Object value) {
        final MediaViewModel model = this.owner;
        switch (kind) {
            case 2: {
                final File path = (File) value;
                AtomicInteger counter = MediaViewModel.COUNTER;
                final MediaPathCache cache = MediaPathCache.INSTANCE;
                // A null input maps to null. The original File is kept when the cache has no entry
                // or returns the same path. Otherwise a new File is made, so a cached "/a/x.jpg" →
                // "/b/x.jpg" yields File("/b/x.jpg").
                if (path == null) return null;
                String pathStr = path.getAbsolutePath();
                String resolved = cache.resolveCachedPath(pathStr);
                if (resolved == null || resolved.equals(pathStr)) return path;
                return new File(resolved);
            }
            case 3: {
                // The file becomes a media item as the local scan makes them.
                final File file = (File) value;
                return com.bumptech.glide.MediaStorageHelpers.buildMediaItem(file, LocalMediaScanController.thumbnailOptions);
            }
            default: {
                final List sources = (List) value;
                AtomicInteger counter = MediaViewModel.COUNTER;
                // Any other kind deduplicates the list of media items using MediaItemDedupe.
                return MediaItemDedupe.dedupe(sources);
            }
        }
    }

    @Override
    public boolean test(Object path) {
        return MediaViewModel.isValidMediaFile(this.owner, (File) path);
    }
}
