/*
 * Relays observed changes from the image editor's view model into ImageEditActivity, with type
 * choosing what the value is: 0 a crop-source bitmap, 1 the fully rendered bitmap, 2 a filter
 * preview snapshot, 3 a loading flag, 4 a saved path string, any other value a save result. Each
 * branch casts the value to its kind, so each observer must be attached to data of the matching
 * type or the cast throws. Most branches end by refreshing the bottom panel from the new state.
 * The save-result branch either undoes the button disabling done by the save click in
 * ImageEditClickListener or closes the editor.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.dravelio.glasses.R;
import org.greenrobot.eventbus.EventBus;

import app.device.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import app.model2.NamedFlag;

public final class ImageEditObserver implements Observer {

    /* 按 type 区分所观察的数据 */
    public final int type;
    public final ImageEditActivity activity;

    public ImageEditObserver(ImageEditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object t) {
        switch (type) {
            case 0: {
                ImageEditActivity activity = this.activity;
                activity.cropBitmap = (Bitmap) t;
                // In crop mode the new bitmap reloads the crop state; in filter mode with a chosen
                // category, that category is shown again so it uses the new source.
                if (activity.mode == 3) {
                    activity.applyCropState();
                } else if (activity.mode == 5 && activity.selectedCategory != null) {
                    activity.showCategory(activity.selectedCategory);
                }
                activity.updateBottomPanel();
                break;
            }
            case 1: {
                ImageEditActivity activity = this.activity;
                Bitmap bitmap = (Bitmap) t;
                if (bitmap == null) {
                    int[] ids = ImageEditActivity.adjustKinds;
                } else {
                    activity.fullBitmap = bitmap;
                    // While the original is being shown for comparison, the rendered bitmap is
                    // stored in fullBitmap but not put on the photo view.
                    if (!activity.showingOriginal) {
                        activity.binding.photoView.setImageBitmap(bitmap);
                    }
                    if (activity.mode == 3) {
                        ImageEditorViewModel viewModel = activity.viewModel;
                        // With a crop operation already present, the crop view keeps its current
                        // bitmap instead of taking the rendered one.
                        if (viewModel.getCropOperation() == null) {
                            activity.binding.cropView.setBitmap(bitmap);
                        }
                    }
                    activity.updateBottomPanel();
                }
                break;
            }
            case 2: {
                EditSnapshot snapshot = (EditSnapshot) t;
                ImageEditActivity activity = this.activity;
                if (snapshot != null) {
                    // Previews are applied only for the latest request and only when there is one
                    // bitmap per filter view, so a stale or mismatched result is dropped; bitmap i
                    // goes to view i.
                    if (activity.mode == 5 && snapshot.sequence == activity.previewRequest
                            && snapshot.steps.size() == activity.filterViews.size()) {
                        int index = 0;
                        while (index < activity.filterViews.size()) {
                            // Each filter view must hold its ImageView as the first child of its
                            // first child, or these casts fail.
                            ImageView imageView = (ImageView) ((ViewGroup) ((ViewGroup) activity.filterViews.get(index)).getChildAt(0)).getChildAt(0);
                            imageView.setImageBitmap(snapshot.steps.get(index));
                            index++;
                        }
                    }
                } else {
                    int[] ids = ImageEditActivity.adjustKinds;
                }
                break;
            }
            case 3: {
                int[] ids = ImageEditActivity.adjustKinds;
                ImageEditActivity activity = this.activity;
                // Null counts as not loading. While loading, cancel does nothing and the compare
                // button stays hidden.
                activity.loading = Boolean.TRUE.equals((Boolean) t);
                activity.updateBottomPanel();
                break;
            }
            case 4: {
                int[] ids = ImageEditActivity.adjustKinds;
                ImageEditActivity activity = this.activity;
                activity.getClass();
                // A null path means no toast is shown.
                if (((String) t) != null) {
                    ToastUtils.show(activity, R.string.image_edit_saved);
                }
                break;
            }
            default: {
                int[] ids = ImageEditActivity.adjustKinds;
                ImageEditActivity activity = this.activity;
                activity.getClass();
                FilterOption filterOption = (FilterOption) t;
                if (filterOption != null) {
                    // A disabled option marks a failed save: saving is cleared and the buttons
                    // disabled by the save click are enabled again, so the user can retry.
                    if (!filterOption.enabled) {
                        activity.saving = false;
                        activity.binding.btnCancelPrimary.setEnabled(true);
                        activity.binding.btnSave.setEnabled(true);
                        activity.binding.btnSave.setText(R.string.image_edit_save);
                        activity.binding.btnEdit.setEnabled(true);
                        activity.binding.btnFilter.setEnabled(true);
                        ToastUtils.show(activity, R.string.image_edit_save_failed);
                    } else {
                        // On success the saved path, carried in label, is returned to the caller
                        // under saved_image_path before the activity finishes.
                        EventBus.getDefault().post(new NamedFlag("image_editor", false));
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("saved_image_path", filterOption.label));
                        activity.finish();
                    }
                }
                break;
            }
        }
    }
}
