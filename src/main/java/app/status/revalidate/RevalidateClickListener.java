/*
 * Handles the confirm click in the manager's dialog: it closes the dialog and decides whether the
 * job can continue at once or must wait for a fresh running status. The shortcut needs a
 * local_status source, a connected Bluetooth manager, no active download, a known status and
 * decision 1. Otherwise it shows a progress dialog and registers RevalidateResultObserver on the
 * status notifier. It also schedules a timeout task on the manager's handler, requests the status
 * from the device and waits.
 */
package app.status.revalidate;

import app.bluetooth.BtConnectionRegistry;
import app.session.CalroNexManager;
import app.status.StatusHolder;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.utils.InterpolationTask;

import media.download.DownloadHolder;

/**
 * 对话框点击监听：重新获取设备运行状态后再决定任务走向
 */
public final class RevalidateClickListener implements View.OnClickListener {

    public final CalroNexManager manager;
    public final FragmentActivity fragment;
    public final LifecycleOwner owner;
    public final ValidationJob job;
    public final String source;

    public RevalidateClickListener(
            CalroNexManager manager,
            FragmentActivity fragment,
            LifecycleOwner owner,
            ValidationJob job,
            String source
    ) {
        this.manager = manager;
        this.fragment = fragment;
        this.owner = owner;
        this.job = job;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        manager.dismissConfirmDialog();

        RunningStatus status = CalroNexManager.currentRunningStatus();
        int decision = CalroNexManager.resolveDecision(job.scene, status, source);

        boolean canContinueOnDeviceCrash =
                "local_status".equals(source)
                        && BtConnectionRegistry.manager.isConnected()
                        && !DownloadHolder.session.isDownloading()
                        && status != null
                        && decision == 1;

        // Here the conflict is cleared locally and the job resumes without shutdown, skipping the
        // round trip to the device.
        if (canContinueOnDeviceCrash) {
            CalroNexManager.logDecision(job, source, "conflict_cleared_before_revalidate", status, decision);
            manager.clearCurrentTask(job.owner);
            CalroNexManager.resumeWithoutShutdown(job, source);
            return;
        }

        manager.showProgressDialog(fragment, job);
        CalroNexManager.logDecision(job, source, "revalidate_start", status, 0);
        // One-slot arrays are handed to both objects before either exists, so the observer can
        // cancel the timeout through timeoutTasks and the timeout task receives observerHolder.
        // Both slots are filled before anything is registered or posted.
        Observer[] observerHolder = new Observer[1];
        Runnable[] timeoutTasks = new Runnable[1];

        RevalidateResultObserver observer = new RevalidateResultObserver(
                manager, observerHolder, timeoutTasks, job, source, fragment, owner
        );
        InterpolationTask timeoutTask = new InterpolationTask(
                manager, observerHolder, job, source, fragment, owner
        );
        observerHolder[0] = observer;
        timeoutTasks[0] = timeoutTask;

        // Setting null first keeps a status value left from an earlier request from being
        // delivered at once to the new observer. The observer ignores null, so only a later value
        // triggers it.
        StatusHolder.instance.notifier.setValue(null);
        BtConnectionRegistry.manager.requestRunningStatus();
        StatusHolder.instance.notifier.observeForever(observer);
        // 2 秒内未收到运行状态则执行超时任务
        ((Handler) manager.handler).postDelayed(timeoutTask, 2000L);
    }
}
