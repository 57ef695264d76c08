/*
 * Runs a media deletion off the main thread and reports its outcome to a MediaDeletionListener.
 * The chain switches threads several times: the BackgroundTask runs on an io thread, its result
 * reaches MediaSnapshotConsumer on the main thread, is mapped to a success flag on io again, and
 * is delivered on the main thread to onFinished or, on error, to ErrorConsumer. Each run gets an
 * increasing id that appears in the logs and is passed to the mapper, the consumer and the error
 * handler.
 */
package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.os.SystemClock;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import callback.ErrorConsumer;

import app.home.BackgroundTask;

import app.log.AppLog;

public abstract class MediaDeletionTask {
    public static final AtomicLong taskIdCounter = new AtomicLong();

    public static void startDeletion(Context context, Set allPaths, int selectedCount, boolean fromGallery, MediaDeletionListener touchListener) {
        Context appContext = context.getApplicationContext();
        // Copies the paths so later changes to the caller's set do not reach the background task;
        // LinkedHashSet keeps their order and drops duplicates.
        Set selectedPaths = new LinkedHashSet<>(allPaths);
        long taskId = taskIdCounter.incrementAndGet();
        // Monotonic start time, passed to the consumer together with the run id.
        long startTimeMs = SystemClock.elapsedRealtime();
        // selectedCount only goes into this log line; the work itself uses selectedPaths.
        AppLog.logDebug("MediaDeletionTask", "start,id=" + taskId + ",selectedCount=" + selectedCount + ",selectedPaths=" + selectedPaths.size() + ",gallery=" + fromGallery);

        BackgroundTask deleteTask = new BackgroundTask(5, appContext, selectedPaths);
        Single source = io.reactivex.rxjava3.core.Single.fromCallable(deleteTask);
        DeletionResultMapper resultMapper = new DeletionResultMapper(appContext, taskId, fromGallery);
        MediaSnapshotConsumer resultConsumer = new MediaSnapshotConsumer(taskId, startTimeMs, touchListener);
        Scheduler ioScheduler = Schedulers.io();
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        io.reactivex.rxjava3.core.Single deleted = source.subscribeOn(ioScheduler).observeOn(mainScheduler);
        // doOnSuccess sits after observeOn(main), so the consumer runs on the main thread, and the
        // following observeOn(io) moves the mapping back off it.
        io.reactivex.rxjava3.core.Single reported = deleted.doOnSuccess(resultConsumer::accept).observeOn(ioScheduler);
        MediaCallbackAdapter mapper = new MediaCallbackAdapter(resultMapper, 1);
        Single mapped = reported.map(mapper::apply).observeOn(mainScheduler);
        MediaCallbackAdapter onSuccess = new MediaCallbackAdapter(touchListener, 0);
        ErrorConsumer onError = new ErrorConsumer(taskId, touchListener, 4);
        // Subscribing starts the chain; no handle to the subscription is kept here.
        mapped.subscribe(new ConsumerSingleObserver(onSuccess, onError));
    }
}
