/*
 * Finishes a deferred task check once the page comes back into view. On destroy it unregisters the
 * job owner's observer from the manager and logs deferred_destroyed with decision 0. On resume it
 * reads the current running status, resolves a decision for the job's scene, logs it, and acts on
 * the ActionKind ordinal. Ordinal 0 resumes without shutdown, 2 shows a sync-cleared toast, 3 does
 * nothing, and any other value goes to handleStatus.
 */
package app.status.revalidate;

import app.device.ToastUtils;
import app.session.CalroNexManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.RunningStatus;

import enums.ActionKind;

import java.util.HashMap;

/**
 * 生命周期观察者：页面恢复时重新判定任务，销毁时移除自身
 */
public final class DeferredRevalidateObserver implements LifecycleEventObserver {
    public final CalroNexManager manager;
    public final ValidationJob job;
    public final String source;
    /**
     * A single-slot holder for the observer that was registered for this job. It is compared by
     * identity on resume.
     */
    public final LifecycleEventObserver[] observers;
    public final FragmentActivity fragment;
    public final LifecycleOwner owner;

    public DeferredRevalidateObserver(
            CalroNexManager manager,
            ValidationJob job,
            String source,
            LifecycleEventObserver[] observer,
            FragmentActivity fragment,
            LifecycleOwner owner
    ) {
        this.manager = manager;
        this.job = job;
        this.source = source;
        this.observers = observer;
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            manager.removeLifecycleObserver(job.owner);
            CalroNexManager.logDecision(job, source, "deferred_destroyed",
                    CalroNexManager.currentRunningStatus(), 0);
            return;
        }
        if (event != Lifecycle.Event.ON_RESUME) return;
        // The resume is handled only if the manager's map still holds exactly this registration
        // for the owner. If the registration was replaced or already removed, the resume is
        // ignored.
        if (((HashMap) manager.observers).get(job.owner) != observers[0]) return;

        // The registration is removed before the decision is made, so a later resume cannot run
        // the same job twice.
        manager.removeLifecycleObserver(job.owner);
        RunningStatus status = CalroNexManager.currentRunningStatus();
        int decision = CalroNexManager.resolveDecision(job.scene, status, source);
        CalroNexManager.logDecision(job, source, "deferred_resumed", status, decision);

        switch (ActionKind.ordinal(decision)) {
            case 0:
                CalroNexManager.resumeWithoutShutdown(job, source);
                return;
            case 2:
                ToastUtils.showToastRes(fragment, R.string.task_sync_cleared);
                return;
            case 3:
                // 此结果无需处理
                return;
            default:
                manager.handleStatus(fragment, owner, job, source);
                return;
        }
    }
}
