/*
 * Asks each MediaOperations handler it receives to remove the item at the stored path. That path
 * is passed as both arguments to removeItem, and the incoming key is cast to String, as for a map
 * with string keys.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.home.MediaOperations;

import java.util.function.BiConsumer;

public final class ReplaceTaskConsumer implements BiConsumer {
    public final StabilizeTask task;
    public final String path;

    public ReplaceTaskConsumer(StabilizeTask stabilizeTask, String path) {
        this.task = stabilizeTask;
        this.path = path;
    }

    @Override
    public final void accept(Object key, Object handler) {
        String taskKey = (String) key;
        MediaOperations operations = (MediaOperations) handler;
        String taskId = this.task.taskId;
        String path = this.path;
        operations.removeItem(path, path);
    }
}
