package app.enhance;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.log.AppLog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * The photo enhancement config (photo_cfg) of the glasses' current firmware. updateConfig downloads
 * the config the server names for a firmware version into the files folder (FileTask kind 0) and
 * applies it once the download for the wanted key lands (DispatchTask kind 0); an empty address
 * clears it. awaitConfigFile waits up to the given time for a running download and gives the
 * applied file, or null.
 */
public final class EnhanceConfigManager {
    public static final EnhanceConfigManager INSTANCE = new EnhanceConfigManager();

    public final Object lock = new Object();
    public String configKey;
    public String pendingKey;
    public File configFile;

    public void updateConfig(Context context, String url, String version) {
        if (TextUtils.isEmpty(url)) {
            reset();
            return;
        }
        String key = (version == null ? "" : version) + "|" + url;
        synchronized (lock) {
            if (key.equals(configKey) && (configFile != null || key.equals(pendingKey))) {
                return;
            }
            configKey = key;
            pendingKey = key;
            configFile = null;
        }
        String name = "photo_cfg_" + Integer.toHexString(key.hashCode());
        File file = new File(new File(context.getFilesDir(), "photo_cfg"), name + ".cfg");
        Completable.fromAction(new FileTask(this, context, url, name, file))
                .andThen(Completable.fromAction(new DispatchTask(0, this, file, key)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> {
                    synchronized (lock) {
                        if (key.equals(pendingKey)) {
                            pendingKey = null;
                        }
                        lock.notifyAll();
                    }
                    AppLog.logError("AwImageEnhanceConfig", "photo cfg download failed, key=" + key + ", " + error.getMessage());
                });
    }

    /** Called with the lock held once the download for key has landed in file. */
    public void applyConfigFile(File file, String key) {
        if (key.equals(configKey)) {
            configFile = file;
        }
    }

    public void reset() {
        synchronized (lock) {
            configKey = null;
            pendingKey = null;
            configFile = null;
            lock.notifyAll();
        }
    }

    public File awaitConfigFile(long timeoutMs) {
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        synchronized (lock) {
            while (pendingKey != null) {
                long left = deadline - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return configFile;
        }
    }
}
