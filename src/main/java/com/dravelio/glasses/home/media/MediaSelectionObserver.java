package com.dravelio.glasses.home.media;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.bean.MediaItem;

import java.util.List;

/**
 * The select sheet's observers. Kind 0: a new list keeps the selections still in it and is shown;
 * kind 1: the end of loading closes the loading dialog.
 */
public final class MediaSelectionObserver implements Observer {
    public final MediaFragment fragment;
    public final int kind;

    public MediaSelectionObserver(MediaFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        MediaFragment fragment = this.fragment;
        if (kind == 0) {
            List<MediaItem> items = (List<MediaItem>) value;
            fragment.refreshSelection(items);
            fragment.pruneSelection();
            fragment.adapter.submitList(items, null);
            fragment.updateSelectionUi(items);
            return;
        }
        if (!Boolean.TRUE.equals(value) && fragment.loadingDialog != null) {
            fragment.loadingDialog.dismiss();
            fragment.loadingDialog = null;
            fragment.dialogShowing = false;
        }
    }
}
