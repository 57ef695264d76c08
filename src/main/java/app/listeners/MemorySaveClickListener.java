/*
 * Handles taps in the memory image popup: kind 0 exports the current memory record's image to
 * storage, and any other kind dismisses the popup.
 */
package app.listeners;

import android.os.Build;
import android.view.View;

import app.db.dao.TranscriptionApi;
import app.keepalive.AppUtils;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

public final class MemorySaveClickListener implements View.OnClickListener {
    public final int kind;
    public final PopupDialog holder;

    public MemorySaveClickListener(PopupDialog holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                // payload is set by the popup's caller; when it is null the tap does nothing.
                DetailHolder detailHolder = (DetailHolder) this.holder.payload;
                if (detailHolder != null) {
                    MemoryDetailFragment fragment = detailHolder.fragment;
                    MemoryRecord record = fragment.viewModel.recordLiveData.getValue();
                    if (record == null) {
                        fragment.showToast(fragment.getString(R.string.common_toast_export_failed));
                        return;
                    }

                    String imagePath = record.getImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        // Below Android 10 the save waits on a storage permission request, with
                        // TranscriptionApi carrying the fragment and path as the follow-up; on 10
                        // and later it saves directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            final TranscriptionApi afterCheckAction =
                                    new TranscriptionApi(6, fragment, imagePath, false);
                            AppUtils.requestStoragePermissions(fragment.requireActivity(), afterCheckAction);
                        } else {
                            fragment.saveImageFromPath(imagePath);
                        }
                    } else {
                        // A record with no image path gets the same export-failed toast as a
                        // missing record.
                        fragment.showToast(fragment.getString(R.string.common_toast_export_failed));
                    }
                    return;
                }
                return;
            default:
                // 点击范围外时关闭弹窗
                this.holder.dismiss();
                return;
        }
    }
}
