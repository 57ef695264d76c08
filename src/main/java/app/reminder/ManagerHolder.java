/*
 * Holds one MediaBatchProcessor, built with argument 2 when this class first loads.
 */
package app.reminder;

import app.background.MediaBatchProcessor;

public abstract class ManagerHolder {
    public static final MediaBatchProcessor instance = new MediaBatchProcessor(2);
}
