package viewmodel;

import app.inspiration.InspirationClient;
import app.viewmodel.InspirationListener;
import app.viewmodel.InspirationViewModel;

import java.util.concurrent.Callable;

/**
 * Kind 1: the inspiration screen's query of its saved generation task. The client polls the task
 * (first poll at once) and tells the view model through a listener of its own; taskResult tells
 * the screen that the query went out.
 */
public final class InspirationTaskCallable implements Callable<String> {
    public final InspirationViewModel viewModel;
    public final String taskId;
    public final int kind;

    public InspirationTaskCallable(InspirationViewModel viewModel, String taskId, int kind) {
        this.viewModel = viewModel;
        this.taskId = taskId;
        this.kind = kind;
    }

    @Override
    public String call() {
        InspirationClient.getInstance().startPolling(taskId, 0, new InspirationListener(viewModel));
        viewModel.taskResult.postValue(Boolean.TRUE);
        return taskId;
    }
}
