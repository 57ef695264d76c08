package com.dravelio.glasses.home.media.imageeditor;

/**
 * Deferred action of the discard dialog: type 0 closes the activity, any other value restores the
 * open tool's snapshot and leaves the tool.
 */
public final class ImageEditTask implements Runnable {

    /* 按 type 选择执行的操作 */
    public final int type;
    public final ImageEditActivity activity;

    public ImageEditTask(ImageEditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                activity.finish();
                break;
            default:
                int[] ids = ImageEditActivity.adjustKinds;
                activity.restoreEditParams();
                break;
        }
    }
}
