/*
 * Reacts to clicks on an inspiration row, using the adapter's listener target as an
 * InspirationListActivity. Action 0 starts InspirationShowImageActivity with the item's image URL
 * after starting a shared transition from the cover view. Any other action shows a popup menu
 * under the first icon, replacing any popup that is already open. The menu's click is handed to a
 * ClickHandler in mode 3 with the item.
 */
package app.media.inspiration2;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.aihistory.ClickHandler;
import app.databinding.InspirationItemBinding;
import app.device.net.TaggedHandler;
import app.transition.SharedTransition;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationShowImageActivity;

public final class InspirationItemClickListener implements View.OnClickListener {

    /**
     * 0 opens the full image; any other value opens the popup menu.
     */
    public final int action;
    public final InspirationAdapter adapter;

    public final InspirationItemBinding binding;
    public final InspirationItemInfo info;

    public InspirationItemClickListener(InspirationAdapter inspirationAdapter, InspirationItemBinding inspirationItemBinding, InspirationItemInfo inspirationItemInfo, int action) {
        this.action = action;
        this.adapter = inspirationAdapter;
        this.binding = inspirationItemBinding;
        this.info = inspirationItemInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        final InspirationAdapter adapter = this.adapter;
        final InspirationItemBinding binding = this.binding;
        final InspirationItemInfo info = this.info;
        switch (action) {
            case 0:
                final TaggedHandler taggedHandler = adapter.listener;
                if (taggedHandler != null) {
                    AppCompatImageView coverView = binding.coverView;
                    String imageUrl = info.imageUrl;
                    final InspirationListActivity inspirationListActivity = (InspirationListActivity) taggedHandler.target;
                    // The shared transition on the cover view, named "show_image", is started
                    // before the new activity is launched.
                    SharedTransition.start(inspirationListActivity, coverView, "show_image");
                    final int defaultIndex = InspirationShowImageActivity.DEFAULT_INDEX;
                    Intent intent = new Intent(inspirationListActivity, InspirationShowImageActivity.class);
                    // The URL is passed under the extra key "imageUrl", as is, even when null.
                    intent.putExtra("imageUrl", imageUrl);
                    inspirationListActivity.startActivity(intent);
                }
                break;
            default:
                final TaggedHandler taggedHandler2 = adapter.listener;
                if (taggedHandler2 != null) {
                    final View dotView = binding.firstIconView;
                    final InspirationListActivity inspirationListActivity2 = (InspirationListActivity) taggedHandler2.target;
                    // A null item opens nothing.
                    if (info == null) {
                        final int defaultIndex2 = InspirationListActivity.DEFAULT_INDEX;
                        inspirationListActivity2.getClass();
                    } else {
                        // Any popup still showing is dismissed before the field is replaced, so at
                        // most one menu stays open.
                        final PopupWindow popupWindow = inspirationListActivity2.popupWindow;
                        if (popupWindow != null && popupWindow.isShowing()) {
                            inspirationListActivity2.popupWindow.dismiss();
                        }
                        final View popupView = LayoutInflater.from(inspirationListActivity2).inflate(R.layout.simple_layout, null, false);
                        // Converts 134dp to pixels with rounding; at density 2.0 this gives 268.5,
                        // which truncates to 268. The -2 height is WRAP_CONTENT, and the popup is
                        // focusable.
                        final int popupWidth = (int)(inspirationListActivity2.getResources().getDisplayMetrics().density * 134.0f + 0.5f);
                        PopupWindow popup = new PopupWindow(popupView, popupWidth, -2, true);
                        inspirationListActivity2.popupWindow = popup;
                        // A transparent background plus outside touchability lets a tap outside
                        // the focusable popup close it.
                        popup.setBackgroundDrawable(new ColorDrawable(0));
                        inspirationListActivity2.popupWindow.setOutsideTouchable(true);
                        // A tap anywhere on the inflated menu view goes to ClickHandler mode 3
                        // with this item.
                        popupView.setOnClickListener(new ClickHandler(3, inspirationListActivity2, info));
                        final PopupWindow popupWindow2 = inspirationListActivity2.popupWindow;
                        // align the popup's end edge with the anchor's end edge in both layout directions
                        int offsetX;
                        // Layout direction 1 is RTL. In LTR with a 48px anchor and a 268px popup,
                        // the offset is -220, so the popup extends leftward from the anchor's
                        // right edge.
                        if (dotView.getLayoutDirection() == 1) {
                            offsetX = 0;
                        }
                        else {
                            offsetX = dotView.getWidth() - popupWidth;
                        }
                        popupWindow2.showAsDropDown(dotView, offsetX, 0);
                    }
                    return;
                }
                break;
        }
    }
}
