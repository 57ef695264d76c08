/*
 * The select screen's back and start buttons share one click listener class. Kind 0 cancels a
 * running preprocessing task, leaves preview mode and finishes the activity. Any other kind starts
 * preprocessing: it needs at least two selected items, no task already running, and an available
 * network. It then serializes the selected paths to JSON and runs VideoBuilderWorker's render
 * branch on an io thread, with the outcome delivered on the main thread. The processing flag and
 * preprocessTask field hold the shared state between the two actions.
 */
package com.dravelio.glasses.home.media.videobuilder;

import io.reactivex.rxjava3.core.Observable;

import android.os.SystemClock;
import android.view.View;

import callback.ElapsedTimeCallback;
import com.dravelio.glasses.bean.MediaItem;
import com.google.gson.Gson;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.task.AudioTaskDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public final class VideoBuilderClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoBuilderSelectActivity activity;

    public VideoBuilderClickListener(VideoBuilderSelectActivity videoBuilderSelectActivity, int kind) {
        this.kind = kind;
        this.activity = videoBuilderSelectActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                VideoBuilderSelectActivity selectActivity = this.activity;
                // Cancellation is attempted only while processing; the activity finishes either
                // way.
                if (selectActivity.processing) {
                    ConsumerObserver currentTask = selectActivity.preprocessTask;
                    // A task that already finished or was disposed is left alone; the field is
                    // nulled so later taps skip it.
                    if (currentTask != null && !currentTask.isDisposed()) {
                        ConsumerObserver taskToDispose = selectActivity.preprocessTask;
                        DisposableHelper.dispose(taskToDispose);
                        selectActivity.preprocessTask = null;
                    }
                    selectActivity.processing = false;
                    selectActivity.setPreviewMode(false);
                }
                selectActivity.finish();
                return;
            }
            default: {
                VideoBuilderSelectActivity selectActivity = this.activity;
                // The network state is refreshed before networkAvailable is read below.
                selectActivity.updateNetworkState();
                ArrayList selectedItems = selectActivity.selectedItems;
                // With fewer than two items, or a task already running, the tap does nothing.
                if (selectedItems.size() >= 2 && !selectActivity.processing) {
                    if (!selectActivity.networkAvailable) {
                        // When offline, only the empty view is updated and no task starts.
                        selectActivity.updateEmptyView();
                        return;
                    }
                    ArrayList paths = new ArrayList();
                    Iterator it = selectedItems.iterator();
                    while (it.hasNext()) {
                        paths.add(((MediaItem) it.next()).getPath());
                    }
                    // The paths become a JSON array such as ["a.jpg","b.mp4"] and go to the
                    // success callback.
                    String serializedPaths = new Gson().toJson(paths);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // processing is set before subscribing, so a second tap hits the guard above
                    // instead of starting a duplicate task.
                    selectActivity.processing = true;
                    selectActivity.setPreviewMode(true);
                    // Worker kind 1 takes the worker's default branch, which renders the prepared
                    // material and first preview.
                    Observable emitter = Observable.fromCallable(new VideoBuilderWorker(selectActivity, paths, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    ConsumerObserver observer = new ConsumerObserver(new AudioTaskDispatcher(selectActivity, elapsedRealtime, serializedPaths, 8), new ElapsedTimeCallback(selectActivity, elapsedRealtime, 6), Functions.EMPTY_ACTION);
                    emitter.subscribeWith(observer);
                    // The observer is stored so the back button can dispose it mid-run.
                    selectActivity.preprocessTask = observer;
                    selectActivity.addDisposable2(observer);
                    return;
                }
                return;
            }
        }
    }
}
