package com.dravelio.glasses.home.media.stabilize;

import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaViewModel;
import app.home.HomeViewModel;
import app.home.MediaOperations;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Multiplexed BiConsumer whose payload type depends on kind: 0 StabilizeTask, 1 String path, 2
 * OkHttp Request.Builder (each entry a header). The last kind, which nothing creates, stands in
 * StabilizeAcceptorUncreatedKinds, out of the build.
 */
public final class StabilizeAcceptor implements BiConsumer {
    /**
     * Selects the branch of accept. Values other than 0, 1 and 2 make accept do nothing, because
     * the switch has no default.
     */
    public final int kind;
    public final Object payload;

    /**
     * Always builds a kind 1 instance; only the path is stored, not the task.
     */
    public StabilizeAcceptor(StabilizeTask stabilizeTask, String str) {
        this.kind = 1;
        this.payload = str;
    }

    /**
     * The payload must match kind, because accept casts it without checking; a mismatch throws
     * ClassCastException when accept runs.
     */
    public StabilizeAcceptor(Object obj, int i10) {
        this.kind = i10;
        this.payload = obj;
    }

    @Override
    public final void accept(Object first, Object second) {
        Object store = this.payload;
        int kind = this.kind;
        // first is cast to String for every kind, but only kind 2 reads it, as the header name.
        String key = (String) first;
        switch (kind) {
            case 0: {
                MediaOperations operations = (MediaOperations) second;
                String sourcePath = ((StabilizeTask) store).sourcePath;
                // Dispatches on the handler's own kind: 0 targets a HomeViewModel, 1 a
                // MediaSelectViewModel and any other value a MediaViewModel. Each is updated for
                // the task's source path with a null value and two false flags.
                switch (operations.kind) {
                    case 0: {
                        AtomicInteger counter = HomeViewModel.instanceCounter;
                        ((HomeViewModel) operations.target).updateMatchingItems(sourcePath, null, false, false);
                        break;
                    }
                    case 1: {
                        MediaSelectViewModel viewModel = (MediaSelectViewModel) operations.target;
                        // The selected items are updated before the full list, with identical
                        // arguments.
                        viewModel.updatePaths(viewModel.selectedItems, sourcePath, null, false, false);
                        viewModel.updatePaths(viewModel.mediaItems, sourcePath, null, false, false);
                        break;
                    }
                    default: {
                        MediaViewModel viewModel = (MediaViewModel) operations.target;
                        viewModel.updateItemsPath(viewModel.filteredItems, sourcePath, null, false, false);
                        viewModel.updateItemsPath(viewModel.mediaItems, sourcePath, null, false, false);
                        break;
                    }
                }
                return;
            }
            case 1: {
                MediaOperations operations = (MediaOperations) second;
                String path = (String) store;
                // This has the same effect as ReplaceTaskConsumer: the path is passed as both
                // arguments.
                operations.removeItem(path, path);
                return;
            }
            case 2: {
                String value = (String) second;
                ((okhttp3.Request.Builder) store).header(key, value);
                return;
            }
        }
    }
}
