/*
 * Handles a revalidation result delivered as a RunningStatus by StatusHolder's notifier. On the
 * first non-null value it unregisters the observer held in observerHolder[0] and cancels the
 * timeout task in timeoutTasks[0] on the manager's handler, so the timeout does not also act on
 * this job. It then resolves and logs a decision for the job's scene, and acts on it only while
 * the page lifecycle is still active.
 */
package app.status.revalidate;

import app.device.ToastUtils;
import app.session.CalroNexManager;
import app.status.StatusHolder;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.RunningStatus;

import enums.ActionKind;

/**
 * 回调观察者：处理复验结果
 */
public final class RevalidateResultObserver implements Observer {
    public final CalroNexManager manager;
    /**
     * Single-slot arrays whose contents are read only when a value arrives, not when the observer
     * is constructed.
     */
    public final Observer[] observerHolder;
    public final Runnable[] timeoutTasks;
    public final ValidationJob job;
    public final String source;
    public final FragmentActivity fragment;
    public final LifecycleOwner owner;

    public RevalidateResultObserver(
            CalroNexManager manager,
            Observer[] observer,
            Runnable[] timeoutTask,
            ValidationJob job,
            String source,
            FragmentActivity fragment,
            LifecycleOwner owner
    ) {
        this.manager = manager;
        this.observerHolder = observer;
        this.timeoutTasks = timeoutTask;
        this.job = job;
        this.source = source;
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object value) {
        RunningStatus result = (RunningStatus) value;
        // A null value returns early and leaves the observer registered, so a later non-null
        // status is still handled.
        if (result == null) return;

        StatusHolder.instance.notifier.removeObserver(observerHolder[0]);
        ((Handler) manager.handler).removeCallbacks(timeoutTasks[0]);

        int pendingDecision = CalroNexManager.resolveDecision(job.scene, result, source);
        CalroNexManager.logDecision(job, source, "revalidate_result", result, pendingDecision);

        // If the page is no longer active, the dialog is dismissed and the task cleared without
        // acting on the decision, whatever it is.
        if (!CalroNexManager.isActiveLifecycle(fragment, owner)) {
            manager.dismissProcessingDialog();
            manager.clearCurrentTask(job.owner);
            return;
        }

        // Ordinals 0, 2 and 3 each close the dialog and clear the current task before their own
        // step: 0 resumes, 2 shows a toast, and 3 stops there. Any other ordinal goes to
        // handleConflict without either step here.
        switch (ActionKind.ordinal(pendingDecision)) {
            case 0:
                manager.dismissProcessingDialog();
                manager.clearCurrentTask(job.owner);
                CalroNexManager.resumeWithoutShutdown(job, source);
                break;
            case 2:
                manager.dismissProcessingDialog();
                manager.clearCurrentTask(job.owner);
                ToastUtils.showToastRes(fragment, R.string.task_sync_cleared);
                break;
            case 3:
                manager.dismissProcessingDialog();
                manager.clearCurrentTask(job.owner);
                break;
            default:
                manager.handleConflict(fragment, job);
                break;
        }
    }
}
