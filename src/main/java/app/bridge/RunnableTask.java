package app.bridge;

import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;

import ui.dialog.ClickHandler;

import u4.k_2;

/**
 * Both entry points run the runnable, and then does so whatever state the task it receives is in.
 */
public final class RunnableTask implements u4.c_2, ClickHandler {
    public final Runnable runnable;

    public RunnableTask(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick() {
        final int[] itemIds = ImageEditActivity.ITEM_IDS;
        this.runnable.run();
    }

    @Override
    public Object then(final k_2 task) {
        this.runnable.run();
        return e4.e_2.m(null);
    }
}
