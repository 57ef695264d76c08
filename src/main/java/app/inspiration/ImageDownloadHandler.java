/*
 * Receives the result of downloading the generated image for one request generation. On failure it
 * advances the generation and counts a retry. It then either posts another attempt through the
 * client's handler or, once the limit is reached, resets the client and reports error 1002. On
 * success it records the local path in the database in the background, rewrites the result's image
 * URL and clears the stored task id. It then starts copying the file into the image directory,
 * with ImageCopyListener handling the outcome.
 */
package app.inspiration;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;



import analytics.MediaPeriodState;

import app.ai.history.DelayedTask;
import db.migrations.MigrationConstants;
import app.db.dao.InspirationDaoImpl;
import app.device.TaskState;
import app.format.LogFormatter;
import app.keepalive.FileCopier;
import app.log.AppLog;
import text.StringUtils;
import app.prefs2.PrefsHolder;
import storage.StorageDirs;
import app.task.TaskRunnable;
import app.permission.PermissionUtils;
import app.viewmodel.InspirationListener;
import app.viewmodel.InspirationViewModel;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

import java.io.File;
import java.io.IOException;

public final class ImageDownloadHandler {
    public final InspirationClient client;
    public final long requestId;
    public final InspirationResultInfo.DataBean resultData;

    public ImageDownloadHandler(InspirationClient client, long requestId, InspirationResultInfo.DataBean resultData) {
        this.client = client;
        this.requestId = requestId;
        this.resultData = resultData;
    }

    public final void onDownloadFailed(Exception e) {
        // Holding the client's lock makes the generation check and the state changes below atomic
        // with respect to InspirationPollTask and any other code that synchronizes on the client.
        synchronized (client) {
            TaskState task = client.taskState;
            // A null activeTaskId means no download is outstanding, so a late failure changes
            // nothing.
            if (requestId != task.generation || task.activeTaskId == null) return;

            // Advancing the generation makes any handler or poll task still holding the old id
            // fail its generation comparison, so the failed attempt cannot act again.
            task.generation = task.generation + 1L;
            task.activeTaskId = null;
            task.retryCount = task.retryCount + 1;
            client.stopPolling();

            AppLog.logMessage("comic local download failed, resumable, type=".concat(e.getClass().getSimpleName()));
            InspirationListener listener = client.listener;
            String message = e.getMessage();
            listener.viewModel.getClass();
            String str2 = "onDownloadImageFailure 下载图片到本地目录失败 = " + message;
            AppLog.logMessage(str2);

            // Example: a retryCount of 1 before this failure becomes 2, and a retry may be posted;
            // from 2 it becomes 3 and the client is reset. A retry is posted only when
            // PermissionUtils.canRetry() allows it; otherwise nothing more is scheduled.
            if (client.taskState.retryCount < 3) {
                if (PermissionUtils.canRetry()) {
                    long afterGeneration = client.taskState.generation;
                    TaskRunnable r = client.timeoutTask;
                    client.handler.post(new DelayedTask(this, afterGeneration, r, 6));
                }
            } else {
                client.reset();
                AppLog.logMessage("comic local download ended: retry_exhausted");
                listener.onError(1002);
            }
        }
    }

    public final void onDownloaded(File file) {
        if (client.isCurrentGeneration(requestId)) {
            String absolutePath = file.getAbsolutePath();
            LogFormatter.logPair("InspirationClient downloadImage2Local onSuccess = ", absolutePath);

            InspirationResultInfo.DataBean resultData = this.resultData;
            String taskId = resultData.taskId;

            // Update database with local image path
            long generation = client.getGeneration();
            AppLog.logMessage("updateImageUrl start...");
            InspirationDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
            dao.getClass();
            MediaPeriodState updateTask = new MediaPeriodState(dao, absolutePath, taskId);
            // There is no observeOn, so both callbacks run on the io thread that ran the update.
            Single dbOperation = io.reactivex.rxjava3.core.Single.fromCallable(updateTask).subscribeOn(Schedulers.io());

            // Type 3 reaches InspirationResultCallback's default branch, which clears the client's
            // disposables when the count is positive. Type 0 logs the error and stops polling.
            InspirationResultCallback success = new InspirationResultCallback(client, generation, 3); // type 3
            InspirationResultCallback error = new InspirationResultCallback(client, generation, 0); // type 0

            ConsumerSingleObserver observer = new ConsumerSingleObserver(success, error);
            dbOperation.subscribe(observer);
            // Registering the observer lets the client dispose the pending update together with
            // its other work.
            client.disposables.add(observer);

            // Update DataBean
            resultData.resultImageUrl = absolutePath;

            InspirationViewModel viewModel = client.listener.viewModel;
            viewModel.getClass();
            StringUtils.logConcat(new StringBuilder("onDownloadImageSuccess 下载图片到本地目录成功 = "), resultData.resultImageUrl);

            // Clear persisted task id
            PrefsHolder.prefs.remove("inspiration_task_id");

            // Copy file into the image directory
            File targetFile = new File(StorageDirs.getImageDir(), file.getName());
            long generation2 = client.getGeneration();
            AppLog.logMessage("InspirationClient copyFile start...");
            client.handler.sendEmptyMessage(95);
            try {
                FileCopier copier = FileCopier.getInstance();
                ImageCopyListener callback = new ImageCopyListener(client, generation2, resultData);
                copier.getClass();
                FileCopier.copyFileWithCallback(file, targetFile, callback);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logMessage("InspirationClient copyFile IOException : " + e.getMessage());
                InspirationViewModel vm = client.listener.viewModel;
                String msg = e.getMessage();
                vm.getClass();
                String str3 = "onCopyImageFailure 复制图片失败 = " + msg;
                AppLog.logMessage(str3);
                client.stopPolling();
            }
        }
    }
}
