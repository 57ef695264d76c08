package com.dravelio.glasses.home.media;

import android.view.View;

import com.dravelio.glasses.bean.MediaItem;

import view.BaseListAdapter;
import view.ViewCallback;

/**
 * Kind 0: a tap on an item of the select sheet toggles its selection and refreshes the bar.
 */
public final class MediaItemClickHandler implements ViewCallback {
    public final MediaFragment fragment;
    public final int kind;

    public MediaItemClickHandler(MediaFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        MediaItem item = (MediaItem) adapter.getItem(position);
        fragment.setItemSelected(item, !fragment.isSelected(item));
        fragment.refreshSelection(adapter.getItems());
        adapter.notifyItemChanged(position);
        fragment.updateSelectionUi(adapter.getItems());
    }
}
