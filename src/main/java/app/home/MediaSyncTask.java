/*
 * Pushes a media list into HomeViewModel's observable state when run, but only if the version
 * captured at construction still equals MediaItemCache's current version; a stale task does
 * nothing. Mode 0 resolves the given list's paths and sets folderItems. Any other mode merges the
 * items into the cache, resolves paths, replaces the cache contents and sets mediaItems. It then
 * logs and dispatches up to 8 preview items selected by FilterPredicate(2).
 */
package app.home;

import ai.assistant.FilterPredicate;
import app.log.AppLog;
import auth.ConverterFunction;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaPathCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class MediaSyncTask implements Runnable {
    public final int mode;
    public final HomeViewModel owner;
    public final List mediaItems;
    /**
     * Holds the cache version captured at construction; both branches compare it to
     * MediaItemCache.getVersion().
     */
    public final long timestamp;

    public MediaSyncTask(HomeViewModel homeViewModel, long timestamp, List mediaItems, int mode) {
        this.mode = mode;
        this.owner = homeViewModel;
        this.timestamp = timestamp;
        this.mediaItems = mediaItems;
    }

    private final void updateFolderItems() {
        AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
        HomeViewModel homeViewModel = this.owner;
        homeViewModel.getClass();
        long requestVersion = this.timestamp;
        if (requestVersion == MediaItemCache.getVersion()) {
            List list = this.mediaItems;
            MediaPathCache mediaPathCache = MediaPathCache.INSTANCE;
            // Only folderItems changes in this branch; the cache itself is left as it was.
            List list2 = mediaPathCache.resolveListPaths(list);
            homeViewModel.folderItems.setValue(list2);
        }
    }

    private final void syncPreviewWithAllMediaItems() {
        AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
        HomeViewModel homeViewModel = this.owner;
        homeViewModel.getClass();
        long requestVersion = this.timestamp;
        if (requestVersion == MediaItemCache.getVersion()) {
            List list = MediaPathCache.INSTANCE.resolveListPaths(MediaItemCache.mergeItems(this.mediaItems));
            // The same resolved list goes both to the cache and to mediaItems.
            MediaItemCache.replaceItems(list);
            homeViewModel.mediaItems.setValue(list);
            // The preview is the first 8 items passing FilterPredicate(2), in list order, and
            // fewer matches give a shorter list. ConverterFunction(6) maps only the logged values,
            // while the items themselves are dispatched.
            List previewItems = (List) list.stream().filter(new FilterPredicate(2)).limit(8L)
                    .collect(Collectors.toList());
            List previewPaths = (List) previewItems.stream().map(new ConverterFunction(6))
                    .collect(Collectors.toList());
            AppLog.logDebug(homeViewModel.tag, "syncPreviewWithAllMediaItems: previewPaths=" + previewPaths);
            homeViewModel.dispatchItems(previewItems);
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: 
                this.updateFolderItems();
                break;
            default: 
                this.syncPreviewWithAllMediaItems();
        }
    }
}
