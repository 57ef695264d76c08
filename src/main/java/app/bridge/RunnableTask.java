/*
 * Adapts one Runnable to two callback roles: a dialog click and a Task continuation. As a
 * continuation it runs the Runnable whatever the previous task's outcome and returns a completed
 * null task, so a SerialExecutor chain continues past earlier failures.
 */
package app.bridge;

import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;

import ui.dialog.ClickHandler;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class RunnableTask implements Continuation, ClickHandler {
    public final Runnable runnable;

    public RunnableTask(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick() {
        final int[] itemIds = ImageEditActivity.adjustKinds;
        this.runnable.run();
    }

    @Override
    public Object then(final Task task) {
        this.runnable.run();
        return Tasks.forResult(null);
    }
}
