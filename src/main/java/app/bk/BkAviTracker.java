package app.bk;

import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;

import java.io.File;

/**
 * Tells whether a BK AVI recording is still with the enhance pipeline (running, publishing or
 * waiting to stabilize, the same check the media list makes before queueing one); that pipeline
 * publishes the result itself.
 */
public final class BkAviTracker {
    public static final BkAviTracker INSTANCE = new BkAviTracker();

    public boolean isPending(File file) {
        String path = file.getAbsolutePath();
        if (!AviCoverLoader.isAviPath(path)) {
            return false;
        }
        StabilizeManager manager = StabilizeManager.getInstance();
        return manager.isInProgress(path) || manager.isStabilizingPending(path);
    }
}
