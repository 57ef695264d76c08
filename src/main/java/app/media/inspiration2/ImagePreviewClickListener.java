/*
 * Opens the full-screen preview for one image in the select grid, launched through the host
 * activity's result launcher with a shared-element transition on the row's image view. The extras
 * carry the media item, its adapter position and the 1-based rank it has, or would take, among the
 * adapter positions held in the host's allImages list.
 */
package app.media.inspiration2;

import app.callback.MultiCallback;

import app.databinding.MediaItemBinding2;

import app.transition.SharedTransition;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImagePreviewActivity;

import java.util.ArrayList;

public final class ImagePreviewClickListener implements View.OnClickListener {

    public final InspirationSelectAdapter adapter;

    public final MediaItem item;
    public final MediaItemBinding2 binding;

    public final int position;

    public ImagePreviewClickListener(InspirationSelectAdapter inspirationSelectAdapter, MediaItemBinding2 mediaItemBinding, MediaItem item, int i) {
        this.adapter = inspirationSelectAdapter;
        this.binding = mediaItemBinding;
        this.item = item;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        final InspirationSelectAdapter selectAdapter = this.adapter;
        final MultiCallback multiCallback = selectAdapter.listener;
        if (multiCallback != null) {
            // The adapter's listener target must be the select-image activity for this cast to
            // hold.
            final InspirationSelectImageActivity inspirationSelectImageActivity = (InspirationSelectImageActivity) multiCallback.target;
            AppCompatImageView actionIcon = this.binding.actionIcon;
            Intent intent = new Intent();
            int selectPosition = this.position;
            MediaItem media = this.item;
            intent.putExtra("media_item", media);
            int selectIndex = -1;
            int index = 0;
            // Only a selected item is searched for; allImages holds adapter positions, and an
            // entry's index is its rank.
            if (media.isSelected()) {
                while (true) {
                    ArrayList list = inspirationSelectImageActivity.allImages;
                    if (index >= list.size()) break;
                    if (selectPosition == ((Integer) list.get(index)).intValue()) {
                        selectIndex = index;
                        break;
                    }
                    index++;
                }
            }
            // Unselected or not found: the item would be appended after the current selection.
            if (selectIndex == -1) {
                selectIndex = inspirationSelectImageActivity.allImages.size();
            }
            // Converted to 1-based. With allImages [4, 7], selected position 7 sends 2, while an
            // unselected item sends 3.
            intent.putExtra("select_index", selectIndex + 1);
            intent.putExtra("select_position", selectPosition);
            intent.setClass(inspirationSelectImageActivity, InspirationSelectImagePreviewActivity.class);
            // The transition is set up before launch so the preview can animate from this image
            // view under the name "expand_image".
            SharedTransition.start(inspirationSelectImageActivity, actionIcon, "expand_image");
            inspirationSelectImageActivity.resultLauncher.launch(intent);
        }
    }
}
