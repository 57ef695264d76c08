package app.viewmodel;

import app.log.AppLog;

import comicpoll.WaitTaskHandler;

/**
 * What InspirationClient tells the inspiration screen while it polls a generation task: a failed
 * request's error code, a change of the saved images, and (through the handler's wait callback)
 * why a poll ended without a result, which becomes the task's status.
 */
public final class InspirationListener {
    public final InspirationViewModel viewModel;
    public final WaitTaskHandler handler;

    public InspirationListener(InspirationViewModel viewModel) {
        this.viewModel = viewModel;
        this.handler = new WaitTaskHandler(reason -> {
            AppLog.logMessage("inspiration task wait failed: " + reason);
            viewModel.taskStatus.postValue(reason);
        });
    }

    public final void onError(int code) {
        AppLog.logMessage("inspiration task error, code = " + code);
        viewModel.taskList.postValue(code);
    }

    public final void onRecordsChanged() {
        viewModel.loadTaskList();
    }
}
