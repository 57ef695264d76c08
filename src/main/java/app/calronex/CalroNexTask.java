/*
 * Runnable posted on the manager's main-thread handler. Kind 0 is the wait timeout that calls
 * fallback with code -1; any other kind resumes once the device is free. Resume copies
 * pendingAction and pendingResult under the lock because reset then clears them, and it runs the
 * action only after the reset.
 */
package app.calronex;

import app.calronex.PendingConflict;

import app.enhance.GuardedRunnable;

import app.log.AppLog;


import app.status.revalidate.ValidationJob;

public final class CalroNexTask implements Runnable {
    public final int kind; // 0: fallback timeout, 1: resume pending action
    public final CalroNexManager manager;

    public CalroNexTask(CalroNexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                manager.fallback(-1, "wait_v821_closed_timeout");
                return;
            default:
                CalroNexManager conflictManager = manager;
                GuardedRunnable pendingAction;
                PendingConflict pendingResult;
                synchronized (conflictManager) {
                    pendingAction = conflictManager.pendingAction;
                    pendingResult = conflictManager.pendingResult;
                    AppLog.logMessage("CalroNex event=resume_start," + conflictManager.describeSession());
                }
                // The dialog is dismissed before the action runs, and dismissed again, with the
                // owner's task cleared, after it.
                if (pendingResult != null) {
                    ((app.session.CalroNexManager) pendingResult.presenter).dismissProcessingDialog();
                }
                conflictManager.reset();
                if (pendingAction != null) {
                    pendingAction.run();
                }
                if (pendingResult != null) {
                    app.session.CalroNexManager presenter = (app.session.CalroNexManager) pendingResult.presenter;
                    presenter.dismissProcessingDialog();
                    presenter.clearCurrentTask(((ValidationJob) pendingResult.task).owner);
                    return;
                }
                return;
        }
    }
}
