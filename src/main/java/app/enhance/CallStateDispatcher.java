package app.enhance;

import app.reminder.StateNames;

import com.dravelio.glasses.home.media.utils.CommitCallback;

/**
 * The router's bridge to the interpolation helper: a LUT pass that wrote its output switches the
 * cached path like an enhancement does, and a failed pass goes to the router's listeners. The
 * helper names the two calls the other way round: onFailure carries the output, onSuccess the error.
 */
public final class CallStateDispatcher implements CommitCallback {

    @Override
    public final void onSuccess(String sourcePath, String targetPath, String detail) {
        for (CommitCallback callback : ImageEnhanceRouter.listeners.values()) {
            try {
                callback.onSuccess(sourcePath, targetPath, detail);
            } catch (Exception e) {
                StateNames.logExceptionWithBuilder(e, new StringBuilder("notify failure listener failed: "), "AwImageEnhanceRouter");
            }
        }
    }

    @Override
    public final void onFailure(String sourcePath, String targetPath) {
        ImageEnhanceRouter.switchCachePath(sourcePath, targetPath);
    }
}
