/*
 * Runs as an RxJava Action that, while holding the executor's lock, either downloads a LUT into a
 * temporary file and hands it to applyLut as current.lut, or, when no URL is given, marks the
 * default LUT as in use, clears current.lut and calls notifyChanged. Download failures go to
 * onSyncFailed, and non-BK devices drop files detected as the JSON format.
 */
package lut;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;

import storage.StorageDirs;

import util.UrlUtils;

import java.io.File;

/**
 * LUT 同步任务：下载并应用 LUT 文件。
 */
public final class LutSyncTask implements Action {

    public final AuthExecutor manager;
    public final Context context;
    public final String lutUrl;
    public final boolean isBK;

    public LutSyncTask(AuthExecutor manager, Context context, String lutUrl, boolean isBK) {
        this.manager = manager;
        this.context = context;
        this.lutUrl = lutUrl;
        this.isBK = isBK;
    }

    @Override
    public void run() {
        AuthExecutor manager = this.manager;
        Context context = this.context;
        String lutUrl = this.lutUrl;
        boolean isBK = this.isBK;
        Object lock = manager.lock;
        // Synchronizing on manager.lock keeps concurrent runs of this task from interleaving their
        // work on current.lut and the static usingDefaultLut flag.
        synchronized (lock) {
            File dir = AuthExecutor.getLutDir(context);
            File current = new File(dir, "current.lut");
            if (!TextUtils.isEmpty(lutUrl)) {
                if (!isBK) {
                    // Only non-BK syncs clear the default flag; a BK sync leaves it unchanged.
                    AuthExecutor.usingDefaultLut = false;
                }
                String url = UrlUtils.resolve(lutUrl);
                // The download writes only to this temp file, so current.lut is not touched if the
                // transfer throws; onSyncFailed receives both files.
                File temp = new File(dir, ".tmp_current.lut");
                try {
                    AuthExecutor.download(temp, url);
                } catch (Exception e) {
                    AuthExecutor.onSyncFailed(context, current, temp, "LUT download failed: " + e.getMessage(), isBK);
                    return;
                }
                try {
                    // Per the log message, format code 2 is JSON; non-BK devices delete such a
                    // file and return without calling applyLut, leaving current.lut as it was.
                    if (!isBK && StorageDirs.detectFormat(temp) == 2) {
                        if (temp.exists()) {
                            temp.delete();
                        }
                        AppLog.logWarn("LutSyncManager", "ignore JSON photo_lut for non-BK");
                        return;
                    }
                } catch (Exception e) {
                    // format check failed; apply the file anyway
                }
                AuthExecutor.applyLut(context, current, temp, lutUrl, isBK);
                return;
            }
            // Reached when lutUrl is null or empty, since TextUtils.isEmpty covers both.
            AuthExecutor.usingDefaultLut = true;
            AuthExecutor.clearLut(current);
            AuthExecutor.notifyChanged();
        }
    }
}
