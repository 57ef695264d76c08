package com.dravelio.glasses.home.media.imageeditor;

import android.view.View;

import java.util.ArrayList;

import app.glasses.GlassesManager;

/**
 * Clicks on indexed items: type 0 picks an aspect ratio, 1 adds an operation whose kind is the
 * index, 2 picks an adjustment, any other value picks a filter category.
 */
public final class ImageEditIndexClickListener implements View.OnClickListener {

    /* 按 type 选择对 index 项执行的操作 */
    public final int type;
    public final ImageEditActivity activity;
    public final int index;

    public ImageEditIndexClickListener(ImageEditActivity activity, int index, int type) {
        this.type = type;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                int[] ids = ImageEditActivity.adjustKinds;
                activity.updateCropRatio(index);
                break;
            case 1: {
                ids = ImageEditActivity.adjustKinds;
                ImageEditorViewModel viewModel = activity.viewModel;
                // Kind 1 is crop and needs a rectangle, which this click cannot supply. Crops go
                // through ImageEditClickListener instead.
                if (index == 1) {
                    throw new IllegalArgumentException("Crop requires a normalized rectangle");
                }
                EditOperation operation = new EditOperation(index, null);
                GlassesManager state = viewModel.state;
                // Appended under the editor state's lock, then rendered.
                synchronized (state) {
                    ((ArrayList) state.second).add(operation);
                }
                viewModel.requestFullRender();
                break;
            }
            case 2:
                ids = ImageEditActivity.adjustKinds;
                activity.updateAdjustSlider(index);
                break;
            default:
                ids = ImageEditActivity.adjustKinds;
                activity.selectCategory(index);
                break;
        }
    }
}
