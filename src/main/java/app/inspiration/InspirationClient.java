/*
 * Runs one style-transfer job against the server. createTask uploads images and returns a task id.
 * startPolling then asks the server for that task's state on a background scheduled executor, with
 * 10 seconds between runs and a 300-second limit. Results are checked against the local database
 * or downloaded into the media directory. A generation counter in taskState is raised by reset and
 * by each startPolling; downloads, database checks and polls capture it, and pollTaskResult
 * rechecks it, so work from a replaced or cancelled task can be told apart from current work.
 */
package app.inspiration;

import okhttp3.Request;
import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.handler.ConfirmTimeoutTask;

import io.reactivex.rxjava3.core.Single;

import app.reminder.BackgroundWorkTask;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.keepalive.AppUtils;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.net.HttpClientHolder;

import app.task.AiRuntime;
import app.task.TaskRunnable;

import app.device.TaskState;

import app.reminder.DispatchTask;

import app.rx.CallbackObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.db.PooledQuery;
import db.migrations.MigrationConstants;

import app.db.dao.InspirationDaoImpl;
import app.db.dao.InspirationQueryTask;

import app.imaging3.MediaFileUtils;


import app.viewmodel.InspirationListener;

import app.log.AppLog;

import app.util4.ImageBackupUtils;

import json.JsonUtils;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationTaskInfo;

import app.web.ObjectWrapper;

import okhttp3.internal.connection.RealCall;

import lombok.SneakyThrows;

import media.runtime.ColorStops;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * InspirationClient - 风格转换任务客户端
 */
public final class InspirationClient {

    // ==================== 单例 ====================

    public static volatile InspirationClient instance;  // 单例实例

    /** 获取单例实例（线程安全） */
    public static synchronized InspirationClient getInstance() {
        // The first call creates the single instance and every later call returns that same
        // object.
        if (instance == null) {
            synchronized (InspirationClient.class) {
                if (instance == null) {
                    instance = new InspirationClient();
                }
            }
        }
        return instance;
    }

    /**
     * Value of the message sent to the main-thread handler once each time polling starts.
     */
    private static final int MSG_POLL_ONCE = 10;

    // ==================== 核心组件 ====================
    public final TaskState taskState = new TaskState();
    /**
     * Holds the Rx subscriptions from handleResultLocally, so that reset can dispose any database
     * check still pending.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built at construction from ImageBackupUtils.appContext, so that context must be set before
     * the first getInstance call.
     */
    public final MediaGalleryPublisher helper = new MediaGalleryPublisher(ImageBackupUtils.appContext.getApplicationContext());

    // 主线程消息处理
    public final ConfirmTimeoutTask handler = new ConfirmTimeoutTask(this, Looper.getMainLooper(), 2);
    // 轮询任务计数
    public int messageSeq = 0;
    // 停止轮询时移除的回调
    public final TaskRunnable timeoutTask = new TaskRunnable(this, 27);
    // 当前任务的回调
    public app.tasks.TaskRunnable taskAction;
    // 轮询线程池线程容器
    public final ArrayList<ScheduledExecutorService> executors = new ArrayList<>();
    // 轮询总超时任务
    public DispatchTask pollRunnable;
    // 轮询任务-具体某条(用于可取消任务)
    public ScheduledFuture scheduledTask;
    // 最新RequestCall
    public Call activeCall;
    // HttpClient
    public final ObjectWrapper httpClient;
    // 轮询
    public int retryCount = 0;

    public int pollCount = 0;

    public boolean polling = false;
    // web状态码
    public int lastErrorCode = -1;
    // web监听
    public InspirationListener listener;

    // 构造方法
    public InspirationClient() {
        // Starts from the shared client's builder, so the new client keeps that client's settings
        // but uses 60-second connect and read timeouts.
        OkHttpClient.Builder builder = HttpClientHolder.client.newBuilder();
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        httpClient = new ObjectWrapper(new OkHttpClient(builder), false);
    }

    // 重置任务
    public final synchronized void reset() {
        // Raising the generation makes any callback holding the old value fail its
        // isCurrentGeneration check.
        taskState.generation += 1L;
        taskState.activeTaskId = null;
        taskState.lastTaskId = null;
        taskState.retryCount = 0;
        // Cancelling the in-flight poll makes its blocked execute() fail instead of delivering a
        // result for a task that is no longer current.
        if (null != activeCall) {
            ((RealCall) activeCall).cancel();
            activeCall = null;
        }
        // clear() disposes the pending subscriptions but leaves the container usable for the next
        // task, which dispose() would not.
        disposables.clear();
        releaseExecutors();
        stopPolling();
    }

    /**
     * Synchronized so that worker threads read the latest value written by reset or startPolling.
     */
    public final synchronized long getGeneration() {
        return taskState.generation;
    }

    /* 把结果图片下载到本地 */
    public final void downloadImageToLocal(InspirationResultInfo.DataBean body) {
        // The generation is captured before the slow work starts, so the download callback can
        // later tell whether a reset happened meanwhile.
        final long subGeneration = getGeneration();
        AppLog.logMessage("InspirationClient downloadImage2Local start");

        handler.sendEmptyMessage(85);

        String imageUrl = body.resultImageUrl;
        // The file name comes only from completedAt, so two results with the same formatted time
        // map to the same file.
        File downloadFile = new File(MediaFileUtils.mediaDirectory, "inspiration_" + AppUtils.formatTime(body.completedAt) + ".jpg");
        File downloadFileParent = downloadFile.getParentFile();
        if(null != downloadFileParent && !downloadFileParent.exists() && !downloadFileParent.mkdirs()){
            AppLog.logTrace("InspirationClient downloadImage2Local, mkdirs failure : " + downloadFileParent.getAbsolutePath());
            return;
        }
        // An existing file ends the method before any download starts, so a result that is
        // reported again is not fetched twice.
        if (downloadFile.exists()){
            AppLog.logMessage("InspirationClient downloadImage2Local downloadFile exist!!!");
            return;
        }
        Context appContext = ImageBackupUtils.appContext.getApplicationContext();
        ImageDownloadHandler downloadHandler = new ImageDownloadHandler(this, subGeneration, body);
        // Each download gets its own single-thread executor, and that executor is handed to the
        // task together with the handler.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new BackgroundWorkTask(appContext, imageUrl, downloadFile, downloadHandler, executor, 1));
    }

    // ================================
    // HTTP 工具
    // ================================
    @SneakyThrows
    public final String executeRequest(Request confirmCallback) {
        // try-with-resources closes the response on every path. @SneakyThrows lets an IOException
        // from execute() escape unchecked.
        try (Response response = httpClient.newCall(confirmCallback).execute()) {
            String responseBody = null;
            int code = response.code();
            if (!response.isSuccessful()) {
                AppLog.logTrace("request failure : " + code + " - " + response.message());
                // A failed status resets the whole client before the code is stored; reset does
                // not touch lastErrorCode, so callers can still read the code.
                reset();
                lastErrorCode = code;
                return null;
            }
            ResponseBody body = response.body();
            if (null != body) {
                responseBody = body.string();
            }
            AppLog.logMessage("request success : " + code + " - " + responseBody);
            return responseBody;
        }
    }

    /**
     * Starts a style-transfer task from the chosen images (POST api/v3/style-transfer/task, each
     * image an "images" part) and gives the new task's id, or null when the server refuses (its
     * code stays in lastErrorCode) or names no task.
     */
    public final String createTask(java.util.List<String> imagePaths) {
        // Clearing the code first means a non-minus-one value after this call comes from this
        // request, not from an earlier one.
        lastErrorCode = -1;
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        for (String path : imagePaths) {
            File image = new File(path);
            body.addFormDataPart("images", image.getName(), okhttp3.RequestBody.create(image, okhttp3.MediaType.parse("image/jpeg")));
        }
        Request request = new Request.Builder()
                .url(AiRuntime.controller.config.getBaseUrl() + "api/v3/style-transfer/task")
                .post(body.build())
                .build();
        InspirationTaskInfo info = JsonUtils.fromJson(InspirationTaskInfo.class, executeRequest(request));
        // Gives null when the JSON is missing, has no data, or has an empty taskId.
        return info == null || info.data == null || android.text.TextUtils.isEmpty(info.data.taskId) ? null : info.data.taskId;
    }

    // 检查本地记录并处理结果
    public final void handleResultLocally(InspirationResultInfo.DataBean body) {
        // The generation is captured now, so the save callback can ignore the existence result if
        // a reset happens while the query runs.
        final long subTask = getGeneration();
        AppLog.logMessage("InspirationClient handle2Local ...");
        InspirationDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
        String taskId = body.taskId;
        PooledQuery query = PooledQuery.obtain(1, "SELECT EXISTS(SELECT 1 FROM InspirationRecord WHERE taskId = ?)");
        // Null and non-null ids need different bind calls on the pooled query.
        if (taskId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, taskId);
        }
        // The existence query runs on the IO scheduler, and its boolean result is delivered on the
        // main thread.
        Single exists = Single.fromCallable(new InspirationQueryTask(dao, query, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        CallbackObserver observer = new CallbackObserver(new InspirationSaveCallback(this, subTask, body, 0), Functions.ON_ERROR_MISSING, 1);
        exists.subscribe(observer);
        // Adding the observer lets reset dispose it before the callback runs.
        disposables.add(observer);
    }

    // ================================
    // 轮询控制
    // ================================
    public final synchronized boolean isCurrentGeneration(long task) {
        return task == getGeneration();
    }

    /**
     * Throws IOException("cancelled") if the generation moved on, ProtocolException("http_<code>")
     * for a non-2xx reply, and ProtocolException("invalid_response") when the body fails
     * validation.
     */
    public final InspirationResultInfo pollTaskResult(long task, String taskId) throws IOException {
        String stat = AiRuntime.controller.config.getBaseUrl();
        String url = stat + "api/v3/style-transfer/task/" + taskId;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        Request confirmCallback = requestBuilder.build();
        RealCall call = httpClient.newCall(confirmCallback);
        // The generation check and the store of activeCall share one lock with reset, so reset
        // either sees this call and cancels it, or this method sees the new generation and never
        // sends the request.
        synchronized (this) {
            if (task != getGeneration()) throw new IOException("cancelled");
            activeCall = call;
        }
        try (Response response = call.execute()) {
            AppLog.logMessage("comic poll HTTP=" + response.code());
            if (!response.isSuccessful()) throw new ProtocolException("http_" + response.code());
            ResponseBody body = response.body();
            InspirationResultInfo result = JsonUtils.fromJson(InspirationResultInfo.class, body == null ? null : body.string());
            // A reply is accepted only with status "success", a data block for the same taskId,
            // and a task status of pending, processing, completed or failed.
            if (result == null || result.status == null || !result.status.equals("success") || result.data == null || !taskId.equals(result.data.taskId) || (!"pending".equals(result.data.status) && !"processing".equals(result.data.status) && !"completed".equals(result.data.status) && !"failed".equals(result.data.status)))
                throw new ProtocolException("invalid_response");
            return result;
        } finally {
            synchronized (this) {
                // The field is cleared only if it still points at this call, so a newer poll's
                // call is not forgotten.
                if (activeCall == call) activeCall = null;
            }
        }
    }

    /* 停止轮询 */
    public final synchronized void stopPolling() {
        polling = false;
        // A null token removes every pending message and callback on the handler, including queued
        // MSG_POLL_ONCE messages.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(timeoutTask);
    }

    // 释放线程池
    public final synchronized void releaseExecutors() {
        if (null != pollRunnable) {
            // Removes the pending 300-second timeout so it cannot fire after polling is torn down.
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
        messageSeq = 0;
        if (null != scheduledTask) {
            // cancel(false) stops future runs but lets a poll already in progress finish.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
        for (int i = 0; i < executors.size(); i++) {
            ExecutorService scheduledExecutorService = executors.get(i);
            if (null != scheduledExecutorService) {
                // shutdownNow interrupts any running poll and ends the executor's thread, so each
                // startPolling executor is freed here.
                scheduledExecutorService.shutdownNow();
            }
        }
        executors.clear();
    }

    /* 开始轮询（每10秒） */
    public final synchronized void startPolling(String taskId, int interval, InspirationListener iclistener) {
        // A different task id replaces the current one through a full reset. The same id falls
        // through to the early return below after the listener is swapped.
        if (taskState.activeTaskId != null && !taskState.activeTaskId.equals(taskId)) reset();
        listener = iclistener;
        if (taskState.activeTaskId != null) return;
        // retryCount is kept when the same task is polled again, and zeroed only for a new id.
        if (!taskId.equals(taskState.lastTaskId)) {
            taskState.lastTaskId = taskId;
            taskState.retryCount = 0;
        }
        taskState.activeTaskId = taskId;
        // The new generation is both stored and captured, so the poll task and the timeout task
        // stop acting once another reset or start raises it.
        long subAction = (taskState.generation = taskState.generation + 1);
        // Absolute deadline on the elapsedRealtime clock, which does not jump when the wall clock
        // is changed.
        long subTimeout = SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(300);
        taskAction = new app.tasks.TaskRunnable(20, this, taskId);
        ColorStops backOff = new ColorStops(3);

        // 启动定时轮询（每10秒）
        Message message = handler.obtainMessage();
        message.what = MSG_POLL_ONCE;
        // messageSeq is post-incremented, so the first start after releaseExecutors carries 0,
        // then 1, and so on.
        message.obj = messageSeq++;
        handler.sendMessage(message);

        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executors.add(executor);
        pollRunnable = new DispatchTask(this, subAction, 4);

        // This posts the 300-second overall timeout to the main-thread handler, alongside the
        // deadline handed to the poll task.
        handler.postDelayed(pollRunnable, TimeUnit.SECONDS.toMillis(300));
        // The first poll waits interval seconds, then there are 10 seconds from the end of one
        // poll to the start of the next. For example, interval 0 polls at 0 s, and a 2-second poll
        // is followed by the next one at about 12 s.
        scheduledTask = executor.scheduleWithFixedDelay(new InspirationPollTask(this, subAction, subTimeout, taskId, backOff, 0), interval, 10, TimeUnit.SECONDS);
    }
}
