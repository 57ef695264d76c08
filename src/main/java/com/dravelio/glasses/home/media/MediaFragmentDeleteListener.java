package com.dravelio.glasses.home.media;

import app.device.ToastUtils;
import app.log.AppLog;
import com.dravelio.glasses.R;

/**
 * The media list's delete of its selected files: the loading dialog closes and the next delete is
 * allowed; deleted files leave the selection and the lists, a failure shows the delete error.
 */
public final class MediaFragmentDeleteListener implements MediaDeletionListener {
    public final MediaFragment fragment;

    public MediaFragmentDeleteListener(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished(boolean deleted) {
        MediaFragment fragment = this.fragment;
        fragment.dialogShowing = false;
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.dismiss();
            fragment.loadingDialog = null;
        }
        if (!deleted) {
            if (fragment.getContext() != null) {
                ToastUtils.showToast(fragment.getContext(), R.string.save_failed);
            }
            return;
        }
        fragment.selectedPaths.clear();
        fragment.selectedItemsMap.clear();
        if (fragment.viewModel != null) {
            fragment.viewModel.refreshMediaItems();
        }
    }

    @Override
    public void onSelectionChanged(MediaSelectionState newState) {
        AppLog.logDebug("MediaFragment", "delete: deleted=" + newState.items.size() + ", failed=" + newState.excluded.size());
    }
}
