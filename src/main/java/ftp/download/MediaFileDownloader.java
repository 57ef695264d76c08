/*
 * Drives one download session at a time, from address lookup to the final callback. startSession
 * records the start and runs checkMediaAddress, which re-posts itself every second until the peer
 * session yields a live URL or 20 s pass. Once it has a URL, it reports onStart, arms a one-second
 * heartbeat and requests media.config. startDownloads turns a list into a plan and hands the
 * targets to DownloadManager with a SessionCallback. A session counts only while it is
 * currentSession, not failed and not canceled, and each step re-checks this. failSession and
 * finishSuccess end the session, and notifyDownloadedFiles hands the downloaded paths over once
 * before queued follow-up work runs.
 */
package ftp.download;

import okhttp3.Request;
import app.db.dao.AudioConvertCallback;
import app.callback.DeviceCallbacks;
import okhttp3.internal.connection.RealCall;
import okhttp3.OkHttpClient;
import app.net.CallCanceler;
import net.DownloadManager;
import app.net.DownloadTarget;
import auth.BackgroundTask;
import app.p2p.BindingKey;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;

import app.screenshot.ScreenshotResourceException;
import storage.StorageDirs;
import app.avi.util.CommonHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class MediaFileDownloader {

    public Handler handler;

    public volatile DownloadSession currentSession;

    public volatile long timestamp;

    /**
     * checkMediaAddress starts retryCount at 0, so a config request started there is tried at most
     * three times. After failures at 0 and 1 it retries; a failure at 2 fails the session with the
     * given code.
     */
    public static void retryOrFail(MediaFileDownloader downloader, String url, int retryCount, DownloadSession session, int code) {
        if (!downloader.isSessionActive(session)) {
            return;
        }
        if (retryCount < 2) {
            downloader.requestConfig(url, retryCount + 1, session);
            return;
        }
        downloader.failSession(session, code);
    }

    /**
     * Sets failed rather than a success flag so that isSessionValid turns false at once and later
     * fail, timeout or download callbacks return early; onSuccess runs after the lock is released.
     */
    public static void finishSuccess(MediaFileDownloader downloader, DownloadSession session) {
        if (!downloader.isSessionActive(session)) {
            return;
        }
        synchronized (downloader) {
            if (!downloader.isSessionValid(session)) {
                return;
            }
            // ends the session so that later callbacks are ignored
            session.failed = true;
            downloader.clearSession(session);
        }
        session.callback.onSuccess();
    }

    public static void startDownloads(MediaFileDownloader downloader, ArrayList list, DownloadSession session) {
        if (downloader.isSessionActive(session)) {
            String absolutePath = StorageDirs.mediaDirPath();
            File file = new File(absolutePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File muxDir = new File(StorageDirs.rootPath() + File.separator + "wifi" + File.separator + "phmux");
            AudioConvertCallback plan;
            try {
                plan = AudioConvertCallback.buildScreenshotPackages(list, file, muxDir);
            } catch (ScreenshotResourceException e) {
                CommonHelpers.logWarn("MediaFileDownloader AR screenshot package invalid, session=" + sessionId(session) + ", error=" + e.getMessage());
                downloader.failSession(session, 4);
                return;
            }
            // A non-empty third map in the plan marks that AR screenshot packages are present,
            // which turns off per-file remote deletion in SessionCallback.
            boolean hasArScreenshot = !((LinkedHashMap) plan.third).isEmpty();

            List tasks = Collections.unmodifiableList((ArrayList) plan.second);

            if (hasArScreenshot) {
                // Tasks with a request belong to an AR screenshot package, and their local file is
                // deleted first. If an existing file cannot be removed, the session fails with
                // code 4, the same code as an invalid package.
                for (DownloadContext task : (List<DownloadContext>) tasks) {
                    if (task.request != null) {
                        File oldSource = task.localFile;
                        if (oldSource.exists() && !oldSource.delete()) {
                            CommonHelpers.logWarn("MediaFileDownloader delete old AR screenshot source failed: " + oldSource.getAbsolutePath());
                            downloader.failSession(session, 4);
                            return;
                        }
                    }
                }
            }
            ArrayList targets = new ArrayList();
            // Tasks are grouped by absolute local path in plan order, so
            // SessionCallback.onComplete can take them back one per finished file; two tasks
            // writing the same path give a two-entry list.
            HashMap tasksByPath = new HashMap();
            for (DownloadContext task : (List<DownloadContext>) tasks) {
                // mediaAddress is used as a plain prefix, as with media.config, so task.host is
                // appended with no separator.
                String url = session.mediaAddress + task.host;
                File target = task.localFile;
                targets.add(new DownloadTarget(target, url));
                List sameFileTasks = (List) tasksByPath.get(target.getAbsolutePath());
                if (sameFileTasks == null) {
                    sameFileTasks = new ArrayList();
                    tasksByPath.put(target.getAbsolutePath(), sameFileTasks);
                }
                sameFileTasks.add(task);
            }
            int totalCount = ((ArrayList) plan.first).size();
            CommonHelpers.logInfo("MediaFileDownloader download plan ready, session=" + sessionId(session) + ", totalCount=" + totalCount + ", taskCount=" + targets.size() + ", hasArScreenshot=" + hasArScreenshot + ", mediaDir=" + absolutePath);
            // mediaDir is written under the session monitor, where notifyDownloadedFiles reads it,
            // and only if the session is still current; while it stays null the downloaded-files
            // callback is skipped.
            synchronized (session) {
                if (session != downloader.currentSession) {
                    return;
                }
                session.mediaDir = absolutePath;
            }
            SessionCallback callback = new SessionCallback(downloader, session, totalCount, tasksByPath, hasArScreenshot, tasks);
            if (downloader.isSessionActive(session)) {
                CallCanceler cancelToken = session.cancelToken;
                OkHttpClient defaultClient = DownloadManager.defaultClient;
                if (targets.isEmpty()) {
                    callback.onAllSuccess();
                    return;
                }
                DownloadManager.download(targets, 0, 0, callback, cancelToken);
            }
        }
    }

    /**
     * Setting callbacksRun and draining the queue in one locked step means any later
     * notifyDownloadedFiles call runs its runnable itself instead of queuing it.
     */
    public static void runAfterFilesCallbacks(DownloadSession session) {
        ArrayList arrayList;
        synchronized (session) {
            session.callbacksRun = true;
            arrayList = new ArrayList(session.afterFilesCallbacks);
            session.afterFilesCallbacks.clear();
        }

        Error firstError = null;
        RuntimeException firstRuntimeException = null;

        int size = arrayList.size();
        int j = 0;

        // Every callback runs even if an earlier one throws, and each failure is logged.
        // Afterwards the first Error is rethrown in preference to the first RuntimeException, and
        // the rest are dropped.
        while (j < size) {
            Object obj = arrayList.get(j);
            j++;
            Runnable r = (Runnable) obj;
            if (r != null) {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    CommonHelpers.logWarn("MediaFileDownloader after files callback failed: " + e.getMessage());
                    if (firstRuntimeException == null) {
                        firstRuntimeException = e;
                    }
                } catch (Error e) {
                    CommonHelpers.logWarn("MediaFileDownloader after files callback failed: " + e.getMessage());
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
        }

        if (firstError != null) {
            throw firstError;
        }

        if (firstRuntimeException != null) {
            throw firstRuntimeException;
        }
    }

    public static String sessionId(DownloadSession session) {
        return session == null ? "null" : Integer.toHexString(System.identityHashCode(session.cancelToken));
    }

    public static String threadInfo() {
        Thread currentThread = Thread.currentThread();
        return currentThread.getName() + "#" + currentThread.getId() + ",main=" + (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Every caller shown holds the downloader lock, so the removal and the cleared field change
     * together; a later poll or heartbeat also sees timeoutTask as null and stops.
     */
    public final void cancelTimeout(DownloadSession session) {
        Runnable timeoutTask = session.timeoutTask;

        if (timeoutTask != null) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
            }

            session.timeoutTask = null;
        }
    }

    public final void checkMediaAddress(DownloadSession session) {
        if (isSessionActive(session)) {
            String address;
            int timedOut;
            synchronized (this) {
                // Stops if the session ended, polling was cancelled, or an address is already set,
                // so a stray repost cannot start the download twice.
                if (!isSessionValid(session) || session.timeoutTask == null || session.mediaAddress != null) {
                    return;
                }
                P2pAddressSession addressSession = SessionHolder.SESSION;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long startTime = session.startTime;
                long elapsed = elapsedRealtime - startTime;
                BindingKey key = session.addressSource;
                // A URL counts only if the peer session still matches this session's key, is
                // current, and was updated no later than 20000 ms after startTime; e.g. a
                // startTime of 5000 gives a deadline of 25000. An empty URL counts as none.
                long deadline = startTime + 20000L;
                String mediaUrl;
                synchronized (addressSession) {
                    address = null;
                    if (addressSession.matchesKey(key) && addressSession.isSessionCurrent() && addressSession.liveUrlUpdatedAt <= deadline) {
                        mediaUrl = addressSession.liveUrl;
                    } else {
                        mediaUrl = null;
                    }
                }
                if (mediaUrl != null && !mediaUrl.isEmpty()) {
                    cancelTimeout(session);
                    session.mediaAddress = mediaUrl;
                    CommonHelpers.logInfo("MediaFileDownloader media address ready, session=" + sessionId(session) + ", elapsedMs=" + elapsed);
                    address = mediaUrl;
                    timedOut = 0;
                } else {
                    timedOut = 1;
                    // Gives up once the address source is inactive or 20000 ms have passed.
                    // Otherwise the code-2 task is posted again one second later, so with a
                    // startTime of 0 the checks run near 1000 ms, 2000 ms and so on.
                    if (!session.addressSource.active || elapsed >= 20000L) {
                        cancelTimeout(session);
                        CommonHelpers.logInfo("MediaFileDownloader media address wait timeout, session=" + sessionId(session) + ", elapsedMs=" + elapsed);
                    } else {
                        if (!session.addressWaitLogged) {
                            session.addressWaitLogged = true;
                            CommonHelpers.logInfo("MediaFileDownloader waiting for media address, session=" + sessionId(session));
                        }
                        scheduleTimeout(session.timeoutTask);
                        timedOut = 0;
                    }
                }
            }
            // failSession is called after the downloader lock is released because it invokes the
            // client's onFail.
            if (timedOut != 0) {
                failSession(session, 5);
                return;
            }
            // onStart is client code and may end the session, so activity is checked again before
            // the heartbeat and the config request.
            if (address != null && isSessionActive(session)) {
                session.callback.onStart();
                if (isSessionActive(session)) {
                    synchronized (this) {
                        if (!isSessionValid(session)) {
                            return;
                        }
                        // The code-2 poll was already cancelled by cancelTimeout above; a code-3
                        // heartbeat takes its place.
                        session.timeoutTask = new DownloadAction(this, session, 3);
                        scheduleTimeout(session.timeoutTask);
                    }
                    requestConfig(address.concat("media.config"), 0, session);
                }
            }
        }
    }

    public final synchronized void clearSession(DownloadSession session) {
        if (session != null && this.currentSession == session) {
            cancelTimeout(session);
            this.currentSession = null;
        }
    }

    public final boolean isSessionActive(DownloadSession session) {
        if (!isSessionValid(session)) {
            return false;
        }
        // Besides checking validity, this fails the session when the peer session no longer
        // matches its binding key: code 1 once a media address was found, 5 before.
        boolean matchesKey = SessionHolder.SESSION.matchesKey(session.addressSource);

        if (!matchesKey) {
            int i = 1;
            if (session.mediaAddress == null) {
                i = 5;
            }
            failSession(session, i);
            return false;
        }
        return true;
    }

    public final void failSession(DownloadSession session, int code) {
        // The first caller to find the session valid marks it failed, stops its timeout and
        // cancels its calls. Any concurrent or later call sees the session as invalid and returns,
        // so onFail fires once.
        synchronized (this) {
            if (!isSessionValid(session)) {
                return;
            }
            session.failed = true;
            cancelTimeout(session);
            session.cancelToken.cancel();
        }
        try {
            session.callback.onFail(code);
        } finally {
            // The finally block makes sure currentSession is cleared as an after-files callback
            // even if onFail throws; the clearing waits until the downloaded files have been
            // handed over.
            notifyDownloadedFiles(session, new DownloadAction(this, session, 1));
        }
    }

    public final void requestConfig(String url, int retryCount, DownloadSession session) {
        if (!isSessionActive(session)) {
            return;
        }
        CommonHelpers.logInfo("MediaFileDownloader request config, session=" + sessionId(session) + ", retryCount=" + retryCount);
        DeviceCallbacks configCallbacks = new DeviceCallbacks(this, session, url, retryCount);
        CallCanceler cancelToken = session.cancelToken;
        OkHttpClient client = DownloadManager.clientFor("config");
        // The config callbacks are the call's own okhttp3.Callback (response and failure).
        okhttp3.Callback httpCallback = configCallbacks;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // The request is tagged with the session's cancel token and the call is attached to that
        // token, tying it to the token that failSession cancels.
        requestBuilder.tag(CallCanceler.class, cancelToken);
        Request request = requestBuilder.build();
        RealCall call = new RealCall(client, request, false);
        cancelToken.attach(call);
        call.enqueue(httpCallback);
    }

    public final synchronized boolean isSessionValid(DownloadSession session) {
        boolean current = false;
        if (session != null) {
            if (session == this.currentSession) {
                current = true;
            }
        }
        if (!current || session.failed || session.cancelToken.isCanceled()) {
            return false;
        }
        return true;
    }

    public final void notifyDownloadedFiles(DownloadSession session, Runnable runnable) {

        if (session == null) {
            runnable.run();
            return;
        }

        List fileList;
        String mediaDir;
        boolean alreadyNotified;
        boolean callbacksRun;

        // One locked step claims the first notification, snapshots the files and mediaDir, and
        // queues the runnable unless the queued callbacks have already run.
        synchronized (session) {
            alreadyNotified = session.notifyStarted;
            callbacksRun = session.callbacksRun;
            session.notifyStarted = true;
            mediaDir = session.mediaDir;
            if (alreadyNotified) {
                fileList = null;
            } else {
                fileList = new ArrayList<>(session.downloadedFiles);
            }
            if (!callbacksRun) {
                session.afterFilesCallbacks.add(runnable);
            }
        }

        // A later call only adds its runnable: it was queued above if the callbacks are still
        // pending, or it runs now if they already ran. E.g. onAllSuccess queues its success step,
        // and a following failSession queues its clear step behind it.
        if (alreadyNotified) {
            if (callbacksRun) runnable.run();
            return;
        }

        // Without a client callback or a media directory the file list is not delivered, and the
        // queued callbacks run at once on this thread.
        if (session.callback == null || mediaDir == null) {
            CommonHelpers.logInfo("MediaFileDownloader skip downloaded files callback, session=" + sessionId(session) + ", callbackNull=" + (session.callback == null) + ", mediaDirNull=" + (mediaDir == null) + ", fileCount=" + fileList.size() + ", hasAfterNotify=true");
            runAfterFilesCallbacks(session);
            return;
        }

        CommonHelpers.logInfo("MediaFileDownloader notifyDownloadedFiles post delayed, session=" + sessionId(session) + ", fileCount=" + fileList.size() + ", mediaDir=" + mediaDir);

        BackgroundTask backgroundTask = new BackgroundTask(this, session, (ArrayList) fileList, mediaDir);
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.postDelayed(backgroundTask, 500L);
    }

    /**
     * Posts r on the main looper 1000 ms later; the callers shown hold the downloader lock, which
     * also covers the lazy handler creation.
     */
    public final void scheduleTimeout(Runnable r) {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        this.handler.postDelayed(r, 1000L);
    }

    /**
     * started makes the call idempotent for a session. The first address check runs at once on the
     * caller's thread, outside the lock, and later checks come from the posted code-2 task.
     */
    public final void startSession(DownloadSession session) {
        synchronized (this) {
            if (!isSessionValid(session)) {
                CommonHelpers.logInfo("MediaFileDownloader skip start inactive download session, session=" + sessionId(session));
                return;
            }
            if (session.started) {
                return;
            }
            session.started = true;
            session.startTime = SystemClock.elapsedRealtime();
            session.timeoutTask = new DownloadAction(this, session, 2);
        }
        checkMediaAddress(session);
    }
}
