package com.dravelio.glasses.home.media.imageeditor;

/**
 * Deferred action: type 0 closes the activity, any other value cancels the open tool.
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
                activity.onClickCancel();
                break;
        }
    }
}
