package launch;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import app.log.AppLog;
import app.util4.ImageBackupUtils;

/**
 * Runs the app's idle cleanup once work that filled the memory caches has ended (a media
 * download): a later request replaces a pending one, and the cleanup runs on the main thread after
 * the given delay, releasing Glide's memory cache of the thumbnails and previews the work loaded.
 */
public final class AppLaunchCoordinator {
    public static final AppLaunchCoordinator INSTANCE = new AppLaunchCoordinator();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cleanup = this::runIdleCleanup;
    private String pendingReason;

    public synchronized void scheduleIdleCleanup(long delayMs, String reason) {
        pendingReason = reason;
        handler.removeCallbacks(cleanup);
        handler.postDelayed(cleanup, delayMs);
    }

    private void runIdleCleanup() {
        String reason;
        synchronized (this) {
            reason = pendingReason;
            pendingReason = null;
        }
        AppLog.logMessage("idle cleanup, reason = " + reason);
        Glide.get(ImageBackupUtils.appContext).clearMemory();
    }
}
