package app.enhance;

import app.log.AppLog;

import java.io.File;

/**
 * One Runnable for the LUT path of an image and the start-up cache sweep, picked by kind. Kinds 0
 * and 2 end a LUT pass that ran (the router's and the enhancer's), kinds 1 and 3 a pass that was
 * dropped because the device changed while it waited, and kind 4 clears the temp files that an
 * earlier run left in the media cache.
 */
public final class LutFileTask implements Runnable {
    public final File file;
    public final int kind;

    public LutFileTask(File file, int kind) {
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            case 2:
                ImageEnhanceRouter.completePending(this.file.getAbsolutePath(), "LUT task finished");
                return;
            case 1:
            case 3:
                ImageEnhanceRouter.deferPending(this.file.getAbsolutePath(), "device context changed before LUT");
                return;
            default:
                int removed = sweep(this.file);
                AppLog.logDebug("MediaCache", "media cache sweep: removed=" + removed + ", dir=" + this.file.getAbsolutePath());
        }
    }

    /** Deletes the ".tmp_" work files under dir, in every folder below it; the rest stays. */
    public static int sweep(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        int removed = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                removed += sweep(child);
            } else if (child.getName().startsWith(".tmp_") && child.delete()) {
                removed++;
            }
        }
        return removed;
    }
}
