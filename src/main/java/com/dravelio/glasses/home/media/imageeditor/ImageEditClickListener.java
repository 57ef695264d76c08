package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.RectF;
import android.view.View;

import com.dravelio.glasses.R;
import java.util.ArrayList;

import app.util4.ImageCropUtil;

import editing.EditParams;

import app.glasses.GlassesManager;

import com.dravelio.glasses.home.media.DispatchRunnable;

/**
 * One click class serving many buttons by type: 0–2 open tools 2, 3 and 5; 3 and 8 (the primary
 * cancel button) cancel; 4 applies and closes; 5 resets the adjustment; 6 and 9 switch crop mode;
 * 7 clears the filter; any other value saves.
 */
public final class ImageEditClickListener implements View.OnClickListener {

    /* 按 type 选择点击后执行的操作 */
    public final int type;
    public final ImageEditActivity activity;

    public ImageEditClickListener(ImageEditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                int[] ids = ImageEditActivity.adjustKinds;
                activity.enterMode(2);
                break;
            case 1:
                ids = ImageEditActivity.adjustKinds;
                activity.enterMode(3);
                break;
            case 2:
                ids = ImageEditActivity.adjustKinds;
                activity.enterMode(5);
                break;
            case 3:
                ids = ImageEditActivity.adjustKinds;
                activity.onClickCancel();
                break;
            case 4: {
                ImageEditActivity activity = this.activity;
                if (activity.mode == 3) {
                    RectF normCrop = activity.binding.cropView.getNormalizedCropRect();
                    ImageEditorViewModel viewModel = activity.viewModel;
                    // Edges within 0.001 of the full image count as no crop. So an untouched frame
                    // adds no operation, unless a sole crop is being edited.
                    if (viewModel.getCropRect() != null || normCrop.left > 0.001f || normCrop.top > 0.001f || normCrop.right < 0.999f || normCrop.bottom < 0.999f) {
                        if (viewModel.getCropRect() != null) {
                            GlassesManager state = viewModel.state;
                            // A sole crop was edited on the original image (applyCropState), so it
                            // is replaced by this one. Otherwise the frame was drawn on the edited
                            // image and is appended below, keeping every other operation.
                            synchronized (state) {
                                ((ArrayList) state.second).remove(viewModel.getCropOperation());
                                ((ArrayList) state.second).add(new EditOperation(1, normCrop));
                            }
                        } else {
                            GlassesManager state = viewModel.state;
                            EditOperation operation = new EditOperation(1, normCrop);
                            // The operation list is changed only inside this lock, the same one
                            // the other click handlers take.
                            synchronized (state) {
                                ((ArrayList) state.second).add(operation);
                            }
                        }
                        viewModel.requestFullRender();
                    }
                }
                // Analytics are logged whenever the tool closes, even if nothing changed.
                if (activity.mode == 2) {
                    ImageCropUtil.logAnalyticsEvent(null, "photo_edit_adjust");
                } else if (activity.mode == 3 || activity.mode == 4) {
                    ImageCropUtil.logAnalyticsEvent(null, "photo_edit_crop");
                } else if (activity.mode == 5) {
                    ImageCropUtil.logAnalyticsEvent(null, "photo_edit_filters");
                }
                activity.resetState();
                break;
            }
            case 5:
                ids = ImageEditActivity.adjustKinds;
                // Slider, label and view model are reset together so they stay in step.
                activity.binding.adjustSlider.setValue(0.0f);
                activity.binding.txtAdjustValue.setText("0");
                activity.viewModel.setAdjustmentValue(0.0f, activity.adjustKind);
                break;
            case 6:
                ids = ImageEditActivity.adjustKinds;
                activity.setMode(4);
                break;
            case 7:
                ids = ImageEditActivity.adjustKinds;
                activity.selectPreset(null);
                break;
            case 8:
                ids = ImageEditActivity.adjustKinds;
                activity.onClickCancel();
                break;
            case 9:
                ids = ImageEditActivity.adjustKinds;
                activity.setMode(3);
                break;
            default: {
                ImageEditActivity activity = this.activity;
                // The saving flag makes repeated taps a no-op until the save result arrives.
                if (!activity.saving) {
                    // With no edits, the editor closes without setting a result.
                    if (!activity.viewModel.hasEdits()) {
                        activity.finish();
                        break;
                    } else {
                        activity.saving = true;
                        activity.updateBottomPanel();
                        activity.binding.btnCancelPrimary.setEnabled(false);
                        activity.binding.btnSave.setEnabled(false);
                        activity.binding.btnSave.setText(R.string.image_edit_saving);
                        activity.binding.btnEdit.setEnabled(false);
                        activity.binding.btnFilter.setEnabled(false);
                        ImageEditorViewModel viewModel = activity.viewModel;
                        // With no source, a failed result is posted right away. The observer then
                        // restores the controls.
                        if (viewModel.imagePath == null) {
                            viewModel.saveResult.setValue(new FilterOption(false, null));
                        } else {
                            viewModel.saving = true;
                            viewModel.saveVersion.incrementAndGet();
                            viewModel.processing.setValue(Boolean.TRUE);
                            // Edit parameters are taken from the editor state here, and only they are
                            // handed to the background task.
                            EditParams params = viewModel.state.snapshot();
                            viewModel.saveExecutor.execute(new DispatchRunnable(4, viewModel, params));
                        }
                    }
                }
                break;
            }
        }
    }
}
