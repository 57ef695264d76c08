/*
 * Handles Messenger traffic on both sides of the stabilize worker protocol, with kind choosing the
 * role. Kind 0 runs in the app as the reply handler of WorkerServiceConnection: a what-2 message
 * stores the worker's pid and a what-3 message carries the final result. Kinds 1 and 2 run inside
 * AllwinnerStabilizeService and FfmpegWorkerService: for a what-1 request they first reply with
 * their own pid as what 2, then run the job on the service's executor.
 */
package media.stabilize.worker;

import app.callback.DispatchTask;

import io.reactivex.rxjava3.core.Single;


import app.tasks.ActionEvent;

import app.rx.CallbackObserver;


import app.extract.ExtractTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.dravelio.glasses.home.media.DispatchRunnable;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService;
import com.dravelio.glasses.home.media.stabilize.process.FfmpegWorkerService;


import app.db.dao.TranscriptionApi;




public final class WorkerMessageCallback implements Handler.Callback {
    public final Object target;
    public final int kind;

    public WorkerMessageCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                WorkerServiceConnection workerServiceConnection = (WorkerServiceConnection) target;
                Bundle data = message.getData();
                int what = message.what;
                if (what == 2) {
                    // A missing bundle or key leaves the pid at 0, and WorkerExitRunnable then
                    // skips the exit-record lookup.
                    workerServiceConnection.workerPid = data != null ? data.getInt("worker_pid", 0) : 0;
                } else if (what == 3) {
                    // A result message without data counts as a failure.
                    if (data == null) {
                        workerServiceConnection.failWithReason("allwinner_worker_empty_result");
                    } else if (data.getBoolean("success", false)) {
                        String string = data.getString("target_path", "");
                        if (string == null || string.isEmpty()) {
                            workerServiceConnection.failWithReason("allwinner_worker_target_empty");
                        } else if (workerServiceConnection.finished.compareAndSet(false, true)) {
                            // The connection is unbound before the result is processed, which also
                            // removes the pending bind timeout.
                            workerServiceConnection.disconnect();
                            TranscriptionApi callback = workerServiceConnection.callback;
                            StabilizeManager manager = StabilizeManager.getInstance();
                            StabilizeTask task = (StabilizeTask) callback.primary;
                            // Only the task that is still current gets its result
                            if (manager.currentTask == task) {
                                ExtractTask extractTask = new ExtractTask(callback, task, string, 1);
                                // ExtractTask runs on the IO scheduler, and its result is
                                // delivered to the two handlers on the main thread.
                                Single result = Single.fromCallable(extractTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                ActionEvent actionEvent = new ActionEvent(task, 22);
                                MediaActionHandler actionHandler = new MediaActionHandler(3, task, string);
                                result.subscribe(new CallbackObserver(actionEvent, actionHandler, 1));
                            }
                        }
                    } else {
                        // A failed result carries its reason under failure; without one,
                        // allwinner_worker_failed is used.
                        workerServiceConnection.failWithReason(data.getString("failure", "allwinner_worker_failed"));
                    }
                }
                // Messages with any other what value are consumed and ignored.
                return true;
            }
            case 1: {
                AllwinnerStabilizeService service = (AllwinnerStabilizeService) target;
                if (message.what == 1 && message.getData() != null) {
                    Bundle data = message.getData();
                    Messenger messenger = message.replyTo;
                    // Without a replyTo Messenger the request is dropped, because neither the pid
                    // nor the result could be sent back.
                    if (messenger != null) {
                        Bundle bundle = new Bundle();
                        // The pid is sent before the job starts, so the app can look up this
                        // process's exit record if it dies during the job.
                        bundle.putInt("worker_pid", android.os.Process.myPid());
                        AllwinnerStabilizeService.sendResult(messenger, 2, bundle);
                        // The job runs on the service's executor rather than on the handler
                        // thread.
                        service.executor.execute(new DispatchTask(service, data, messenger, 15));
                    }
                }
                return true;
            }
            case 2: {
                FfmpegWorkerService service = (FfmpegWorkerService) target;
                if (message.what == 1 && message.getData() != null) {
                    Bundle data = message.getData();
                    Messenger messenger = message.replyTo;
                    if (messenger != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("worker_pid", android.os.Process.myPid());
                        FfmpegWorkerService.sendResult(messenger, 2, bundle);
                        // Follows the same protocol as kind 1, with DispatchRunnable doing the
                        // work.
                        service.executor.execute(new DispatchRunnable(service, data, messenger));
                    }
                }
                return true;
            }
            default:
                // The other kinds are library handler callbacks (WorkerMessageCallbackLibraryInternals);
                // the app creates none of them.
                return false;
        }
    }
}
