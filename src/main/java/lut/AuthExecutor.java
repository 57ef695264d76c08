package lut;

import android.content.Context;
import android.text.TextUtils;

import app.glasses.device.TaskDispatcher;
import app.log.AppLog;

import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background executor for the sign-in work (its single thread and the token storage the
 * auth task keeps on it) and the photo LUT sync: the server's photo_lut is downloaded into
 * imageenhance_lut/current.lut, an empty one reverts to the default LUT, and every change makes the
 * image enhancer load the LUT again.
 */
public final class AuthExecutor {
    private static final String TAG = "LutSyncManager";

    /** True while no downloaded LUT is in use. */
    public static volatile boolean usingDefaultLut = true;

    private static final AtomicInteger syncs = new AtomicInteger();
    private static volatile AuthExecutor instance;

    /** Held while current.lut is read or replaced. */
    public final Object lock = new Object();
    /** The single thread the sign-in tasks run on. */
    public final ExecutorService service = Executors.newSingleThreadExecutor();
    /** The auth token storage, created by the first auth task that needs it. */
    public Object storage;

    public static AuthExecutor getInstance() {
        if (instance == null) {
            synchronized (AuthExecutor.class) {
                if (instance == null) {
                    instance = new AuthExecutor();
                }
            }
        }
        return instance;
    }

    /** True while a LUT sync started by updateLut has not finished. */
    public static boolean isRunning() {
        return syncs.get() > 0;
    }

    public static File getLutDir(Context context) {
        File dir = new File(context.getFilesDir(), "imageenhance_lut");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Syncs the LUT the server names for a non-BK device, off the main thread. */
    public void updateLut(Context context, String photoLut) {
        syncs.incrementAndGet();
        Completable.fromAction(new LutSyncTask(this, context, photoLut, false))
                .doFinally(syncs::decrementAndGet)
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncLogTask(0), new TaskDispatcher(1));
    }

    /** Syncs a BK device's LUT at once, on the caller's thread; an empty url reverts to the default. */
    public void update(Context context, String url) {
        new LutSyncTask(this, context, url, true).run();
    }

    /** A BK parameter download that turned out to be a legacy LUT becomes the current LUT. */
    public void applyLegacyLut(Context context, String aiModel, File download) throws IOException {
        synchronized (lock) {
            File current = new File(getLutDir(context), "current.lut");
            applyLut(context, current, download, aiModel, true);
        }
    }

    public static void download(File target, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The download failed: its partial file goes, current.lut stays as it was. */
    public static void onSyncFailed(Context context, File current, File temp, String message, boolean isBK) {
        if (temp.exists()) {
            temp.delete();
        }
        AppLog.logWarn(TAG, message + (isBK ? ", bk" : "") + ", keep " + (current.exists() ? "current LUT" : "default LUT"));
    }

    /** The downloaded file replaces current.lut. */
    public static void applyLut(Context context, File current, File temp, String lutUrl, boolean isBK) {
        clearLut(current);
        if (!temp.renameTo(current)) {
            temp.delete();
            AppLog.logError(TAG, "LUT apply failed: " + lutUrl);
            return;
        }
        usingDefaultLut = false;
        AppLog.logInfo(TAG, "LUT applied: " + lutUrl + (isBK ? ", bk" : ""));
        notifyChanged();
    }

    public static void clearLut(File current) {
        if (current.exists()) {
            current.delete();
        }
    }

    /** The enhancer's LUT package is loaded again on its next use. */
    public static void notifyChanged() {
        LutHelper.clearCache();
        ImageInterpolationHelper.lutInitialized = false;
    }
}
