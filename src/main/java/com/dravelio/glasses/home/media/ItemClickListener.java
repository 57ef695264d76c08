package com.dravelio.glasses.home.media;

import ui.dialog.ClickHandler;

/**
 * The media list's delete question's answers (BatchCallback kind 9): the selected files go either
 * way; kind 1 (confirm) deletes their copies in the phone's gallery too, kind 2 keeps them.
 */
public final class ItemClickListener implements ClickHandler {
    public final MediaFragment fragment;
    public final int kind;

    public ItemClickListener(MediaFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        fragment.deleteSelected(kind == 1);
    }
}
