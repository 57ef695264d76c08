/*
 * Drives one stabilize task in a separate worker service over a bound Messenger channel. Once
 * connected, it links to the binder's death and sends the task as a what-1 message whose replies
 * go to a kind-0 WorkerMessageCallback. The task ends at most once, through the success path,
 * failWithReason or scheduleReconnect, all gated by the finished flag.
 */
package media.stabilize.worker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.db.dao.TranscriptionApi;

import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkerServiceConnection implements ServiceConnection {
    public final Context context;
    public final StabilizeTask task;
    public final boolean useGyro;
    public final TranscriptionApi callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean bound;
    public Messenger serviceMessenger;
    public int workerPid;
    /**
     * This flag is set by whichever ending comes first; later success, failure or reconnect calls
     * then return without effect.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final Messenger replyMessenger;
    /**
     * Mode-1 runnable that fails the task with allwinner_worker_bind_timeout; it is removed on
     * connection and on every disconnect.
     */
    public final WorkerExitRunnable timeoutTask = new WorkerExitRunnable(this, 1);

    public WorkerServiceConnection(Context context, StabilizeTask task, boolean useGyro, TranscriptionApi callback) {
        this.context = context;
        this.task = task;
        this.useGyro = useGyro;
        this.callback = callback;
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), new WorkerMessageCallback(this, 0)));
    }

    public final void disconnect() {
        mainHandler.removeCallbacks(timeoutTask);
        if (bound) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; that case is ignored, so disconnect can be called repeatedly.
                context.unbindService(this);
            } catch (IllegalArgumentException ignored) {
            }
            bound = false;
        }
        serviceMessenger = null;
    }

    public final void failWithReason(String reason) {
        // Returns silently when the task has already ended, so StabilizeManager hears of at most
        // one failure.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        disconnect();
        TranscriptionApi callback = this.callback;
        StabilizeManager.getInstance().onTaskFailure((StabilizeTask) callback.primary, "", reason);
    }

    public final void scheduleReconnect() {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        disconnect();
        // Rather than rebinding, this posts the mode-0 exit check 750 ms later, and that check
        // decides the failure from the worker's exit record.
        mainHandler.postDelayed(new WorkerExitRunnable(this, 0), 750L);
    }

    @Override // android.content.ServiceConnection
    public void onBindingDied(ComponentName componentName) {
        scheduleReconnect();
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A connection that arrives after the task has ended is ignored, and the job is never
        // sent.
        if (finished.get()) {
            return;
        }
        mainHandler.removeCallbacks(timeoutTask);
        try {
            // Linking to death routes the worker process's death to WorkerDeathRecipient; if the
            // binder is already dead, the RemoteException path ends the task through the same
            // reconnect step.
            iBinder.linkToDeath(new WorkerDeathRecipient(this), 0);
        } catch (RemoteException e) {
            scheduleReconnect();
            return;
        }
        serviceMessenger = new Messenger(iBinder);
        Bundle bundle = new Bundle();
        StabilizeTask task = this.task;
        bundle.putString("task_id", task.taskId);
        bundle.putString("video_name", new File(task.sourcePath).getName());
        bundle.putString("source_path", task.sourcePath);
        // Keys are filled from the task's fields as they stand: gyro_path from targetPath and
        // frame_path from displayName.
        bundle.putString("gyro_path", task.targetPath);
        bundle.putString("frame_path", task.displayName);
        bundle.putBoolean("use_gyro", useGyro);
        Message obtain = Message.obtain(null, 1);
        obtain.setData(bundle);
        // replyTo lets the worker answer to replyMessenger, whose kind-0 callback handles the pid
        // and result messages.
        obtain.replyTo = replyMessenger;
        try {
            serviceMessenger.send(obtain);
        } catch (RemoteException e) {
            scheduleReconnect();
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        // An unexpected disconnect is handled the same way as a binding death.
        scheduleReconnect();
    }
}
