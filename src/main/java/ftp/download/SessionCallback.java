/*
 * Listens to one DownloadManager batch for a session and turns its events into client callbacks.
 * Each finished file is matched back to its planned task. Plain files are reported and deleted on
 * the device one by one, while AR screenshot parts are collected until both are present and then
 * reported as one package. Once all succeed, a delete-all command is queued and the file list is
 * handed over before the success step. Each handler first checks isSessionActive, so events after
 * the session ends are ignored.
 */
package ftp.download;

import android.text.TextUtils;

import com.dravelio.glasses.conn.callback.CRPArScreenshotDownloadCallback;
import com.dravelio.glasses.conn.protos.FileDelete;
import com.dravelio.glasses.home.media.DispatchRunnable;

import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import crash.process.PlatformInfoProvider;
import guard.FilterOption;
import app.net.DownloadListener;
import packet.PacketBuilder;
import app.avi.util.CommonHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class SessionCallback implements DownloadListener {

    public final MediaFileDownloader downloader;

    public final DownloadSession session;

    /**
     * Size of the plan's first list: the total that progress and logs count downloaded items
     * against.
     */
    public final int totalCount;

    public final HashMap tasksByPath;

    public final boolean hasArScreenshot;

    public final List tasks;

    /**
     * Items fully downloaded, counted when their RetryCounter reaches zero; read and written under
     * the session monitor.
     */
    public int downloadedCount;

    /**
     * Tasks finished so far, which onFail uses as an index into tasks.
     */
    public int completedTaskCount;

    public SessionCallback(MediaFileDownloader downloader, DownloadSession session, int totalCount, HashMap tasksByPath, boolean hasArScreenshot, List tasks) {
        this.downloader = downloader;
        this.session = session;
        this.totalCount = totalCount;
        this.tasksByPath = tasksByPath;
        this.hasArScreenshot = hasArScreenshot;
        this.tasks = tasks;
        this.downloadedCount = 0;
        this.completedTaskCount = 0;
    }

    public final void onAllSuccess() {
        MediaFileDownloader downloader = this.downloader;
        DownloadSession session = this.session;
        if (!downloader.isSessionActive(session)) {
            return;
        }
        synchronized (downloader) {
            // The completed flag, set under the downloader lock, lets the success path run once
            // even if it is called twice.
            if (downloader.isSessionValid(session) && !session.completed) {
                session.completed = true;
            } else {
                return;
            }
        }
        int fileCount;
        synchronized (session) {
            fileCount = session.downloadedFiles.size();
        }
        CommonHelpers.logInfo("MediaFileDownloader all download tasks success, session=" + MediaFileDownloader.sessionId(session) + ", downloadedFileCount=" + fileCount);
        CommonHelpers.logInfo("MediaFileDownloader delete all remote media files");
        // A single delete-all command for the device is built first but queued only while the
        // session is still active; its send guard carries the downloader and the session.
        byte[] packet = PacketBuilder.build(4, 3, FileDelete.newBuilder().setType(FileDelete.DeleteType.TypeAll).build().toByteArray());
        if (downloader.isSessionActive(session)) {
            BleCommand command = new BleCommand(packet, 0, CommandPriority.HIGH);
            command.sendGuard = new FilterOption(1, downloader, session);
            CommandDispatcher.getInstance().enqueue(command);
        }
        CommonHelpers.logInfo("MediaFileDownloader onAllSuccess notify downloaded files before success, session=" + MediaFileDownloader.sessionId(session));
        // The success step is passed as the after-files runnable, so it runs only after the
        // downloaded paths have been handed over.
        downloader.notifyDownloadedFiles(session, new DispatchRunnable(9, this, session));
    }

    @Override
    public final void onProgress(int progress, int speed) {
        if (!this.downloader.isSessionActive(this.session)) {
            return;
        }
        int done;
        synchronized (this.session) {
            // Only the count is read under the lock; the client callbacks run outside it.
            done = this.downloadedCount;
        }
        this.session.callback.onDownloadSpeed(speed);
        this.session.callback.onProgress(this.totalCount, done, progress);
    }

    @Override
    public final void onComplete(File file) {
        String path;
        String packagePath;
        DownloadContext task;
        int deleteRemote;
        if (this.downloader.isSessionActive(this.session)) {
            path = file.getPath();
            synchronized (this.session) {
                HashMap byPath = this.tasksByPath;
                String absolutePath = file.getAbsolutePath();
                // Tasks for a path are taken in plan order, one per finished file, and the map
                // entry is dropped when its list empties; a file with no waiting task is ignored.
                List sameFileTasks = (List) byPath.get(absolutePath);
                packagePath = null;
                if (sameFileTasks != null && !sameFileTasks.isEmpty()) {
                    task = (DownloadContext) sameFileTasks.remove(0);
                    if (sameFileTasks.isEmpty()) {
                        byPath.remove(absolutePath);
                    }
                } else {
                    task = null;
                }
                if (task == null) {
                    return;
                }
                // A RetryCounter can span several tasks: each completion lowers its count, and the
                // item is counted once when the count reaches zero. E.g. a count of 2 becomes 1,
                // then 0, which sets done and raises downloadedCount by one.
                RetryCounter event = task.counter;
                deleteRemote = 1;
                if (!event.done) {
                    int remaining = event.count - 1;
                    event.count = remaining;
                    if (remaining <= 0) {
                        event.done = true;
                        this.downloadedCount++;
                    }
                }
                this.completedTaskCount++;
                DownloadRequest selection = task.request;
                boolean isArScreenshot = selection != null;
                // For AR screenshot tasks the part is told apart by info.frameworkVersion. The
                // package path is added and reported once both msg_list.bin and photo.jpg are in,
                // guarded by emitted, and the part itself is neither reported nor deleted on the
                // device.
                if (isArScreenshot) {
                    PlatformInfoProvider info = task.session;
                    if ("msg_list.bin".equals(info.frameworkVersion)) {
                        selection.msgListReady = true;
                    } else if ("photo.jpg".equals(info.frameworkVersion)) {
                        selection.photoReady = true;
                    }
                    // the package is reported once both of its parts are on disk
                    if (selection.msgListReady && selection.photoReady && !selection.emitted) {
                        selection.emitted = true;
                        File packageFile = selection.localFile;
                        packagePath = packageFile.getPath();
                        this.session.downloadedFiles.add(packagePath);
                    } else {
                        packagePath = null;
                    }
                    deleteRemote = 0;
                    path = null;
                } else {
                    this.session.downloadedFiles.add(path);
                    // A plain file's remote copy is kept if the session was canceled meanwhile or
                    // the batch contains AR screenshots.
                    if (this.session.cancelToken.isCanceled() || this.hasArScreenshot) {
                        deleteRemote = 0;
                    }
                }
            }
            // Client callbacks and BLE commands run after the session lock is released.
            if (path != null) {
                CommonHelpers.logInfo("MediaFileDownloader file downloaded, session=" + MediaFileDownloader.sessionId(this.session) + ", downloadedCount=" + this.downloadedCount + "/" + this.totalCount + ", path=" + path);
                if (deleteRemote != 0) {
                    String remoteName = task.host;
                    // A task without a remote name gets no delete command.
                    if (!TextUtils.isEmpty(remoteName)) {
                        CommonHelpers.logInfo("MediaFileDownloader delete remote media file: " + remoteName);
                        byte[] packet = PacketBuilder.build(4, 3, FileDelete.newBuilder().setType(FileDelete.DeleteType.TypeByName).setName(remoteName).build().toByteArray());
                        if (this.downloader.isSessionActive(this.session)) {
                            BleCommand command = new BleCommand(packet, 0, CommandPriority.HIGH);
                            command.sendGuard = new FilterOption(1, this.downloader, this.session);
                            CommandDispatcher.getInstance().enqueue(command);
                        }
                    }
                }
                this.session.callback.onFileDownloaded(path);
            }
            if (packagePath != null) {
                CommonHelpers.logInfo("MediaFileDownloader AR screenshot package downloaded, session=" + MediaFileDownloader.sessionId(this.session) + ", downloadedCount=" + this.downloadedCount + "/" + this.totalCount + ", path=" + packagePath);
                this.session.callback.onFileDownloaded(packagePath);
                CRPFileDownloadCallback callback = this.session.callback;
                Object obj = callback;
                // Clients implementing the AR screenshot callback also get the package path
                // separately, after the generic onFileDownloaded.
                if (obj instanceof CRPArScreenshotDownloadCallback) {
                    ((CRPArScreenshotDownloadCallback) obj).onArScreenshotPackageDownloaded(packagePath);
                }
            }
        }
    }

    @Override
    public final void onFail(int code) {
        if (this.downloader.isSessionActive(this.session)) {
            int completed;
            synchronized (this.session) {
                completed = this.completedTaskCount;
            }
            int mappedCode;
            // Code 3 is reported as 4 when the task at index completedTaskCount is an AR
            // screenshot task; e.g. tasks [plain, AR] with one completed and code 3 give 4. An
            // index out of range keeps the code.
            if (code != 3 || completed < 0 || completed >= this.tasks.size() || ((DownloadContext) this.tasks.get(completed)).request == null) {
                mappedCode = code;
            } else {
                mappedCode = 4;
            }
            int fileCount;
            synchronized (this.session) {
                fileCount = this.session.downloadedFiles.size();
            }
            CommonHelpers.logInfo("MediaFileDownloader download failed, session=" + MediaFileDownloader.sessionId(this.session) + ", code=" + code + ", mappedCode=" + mappedCode + ", downloadedTaskCount=" + completed + ", downloadedFileCount=" + fileCount);
            // failSession delivers onFail once and clears the session after the downloaded files
            // are handed over.
            this.downloader.failSession(this.session, mappedCode);
        }
    }
}
