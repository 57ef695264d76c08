/*
 * Runnable that carries five untyped values and, by kind, runs one of three jobs. Kind 0 hands a
 * batch of records to a BatchCallback's processor along with a follow-up task. Kind 1 downloads a
 * URL into a file through Glide and reports to an ImageDownloadHandler. Every other kind passes
 * its values to OpusManager.c. Each branch casts the fields back to the types it expects, so the
 * constructor arguments must match the kind that will run.
 */
package app.reminder;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OggConfigure;

import app.db.dao.BatchCallback;
import app.media.tasks.SessionTask;
import app.imaging3.MediaFileUtils;
import app.inspiration.ImageDownloadHandler;
import auth.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public final class BackgroundWorkTask implements Runnable {

    /**
     * Each field's type depends on kind; a mismatch shows up as ClassCastException only when run
     * executes.
     */
    public final Object context;
    public final int kind;
    public final String path;
    public final Object payload;
    public final Object callback;
    public final Object executor;

    public BackgroundWorkTask(Object context, String path, Object payload, Object callback, Object executor, int kind) {
        this.kind = kind;
        this.context = context;
        this.path = path;
        this.payload = payload;
        this.callback = callback;
        this.executor = executor;
    }

    /**
     * Shortcut for kind 0. The DispatchTask is stored in executor and the SessionTask in callback,
     * which is where case 0 reads them.
     */
    public BackgroundWorkTask(BatchCallback owner, List records, SessionTask task, String path, DispatchTask callback) {
        this.kind = 0;
        this.context = owner;
        this.payload = records;
        this.callback = task;
        this.path = path;
        this.executor = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BatchCallback owner = (BatchCallback) context;
                // Throws NullPointerException here if owner is null, before any work starts.
                owner.getClass();
                // The timestamp is taken when the task runs, not when it was built, so any
                // queueing delay shifts it.
                long completionTime = System.currentTimeMillis();
                SessionTask task = (SessionTask) callback;
                DispatchTask completionCallback = (DispatchTask) executor;
                BackgroundTask backgroundTask = new BackgroundTask(owner, task, path, completionCallback, 6);
                List records = (List) payload;
                owner.processor.processRecords(records, 3, completionTime, null, backgroundTask);
                return;
            }
            case 1: {
                Context context = (Context) this.context;
                String url = path;
                File targetFile = (File) payload;
                ImageDownloadHandler callback = (ImageDownloadHandler) this.callback;
                ExecutorService executorService = (ExecutorService) executor;
                FutureTarget downloadRequest = null;
                // Set once the result has been delivered; the target is then released through the retriever.
                boolean completed = false;
                try {
                    FutureTarget futureTarget = Glide.with(context).downloadOnly().load(url).submit();
                    downloadRequest = futureTarget;
                    // Blocks until the download finishes or fails, so this branch must run off the
                    // main thread; a failed download arrives as ExecutionException.
                    File file = (File) futureTarget.get();
                    if (file != null && file.exists()) {
                        // An IOException from the copy lands in the catch below, so the handler
                        // gets onDownloadFailed instead of onDownloaded.
                        MediaFileUtils.copyFile(file, targetFile);
                        callback.onDownloaded(targetFile);
                    } else {
                        callback.onDownloadFailed(new Exception("下载失败，文件为空"));
                    }
                    completed = true;
                } catch (ExecutionException | InterruptedException | IOException e) {
                    e.printStackTrace();
                    callback.onDownloadFailed(e);
                } finally {
                    // A created target is cleared whether or not it completed. If no target was
                    // ever created, nothing is released.
                    if (completed) {
                        Glide.with(context).clear(downloadRequest);
                    } else if (downloadRequest != null) {
                        Glide.with(context).clear(downloadRequest);
                    }
                    // Shut down after the single download, so the executor that was passed in
                    // accepts no further tasks once this one ends.
                    executorService.shutdown();
                }
                return;
            }
            default:
                // Kinds other than 0 and 1 end here, and the five fields are passed in their
                // stored order.
                OpusManager.c((OpusManager) context, path, (String) payload, (OggConfigure) callback, (OnStateCallback) executor);
                return;
        }
    }
}
