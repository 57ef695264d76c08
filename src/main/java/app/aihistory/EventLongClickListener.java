/*
 * Opens the adapter's shared popup above a long-pressed history view after recording what was
 * pressed: the user or reply text goes into selectedText, the attachment path into
 * selectedImagePath. The popup's view-model flags show copy for text and the toggle action for
 * images. Every path returns true, so the long press is always consumed.
 */
package app.aihistory;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import app.log.AppLog;

import app.recording.playback.MorePopupWindow;

import app.task.AiRuntime;
import app.task.AiSessionController;

import popup.PopupViewModel;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;

public final class EventLongClickListener implements View.OnLongClickListener {
    public final AiHistoryAdapter adapter;
    public final View anchorView;
    public final AiHistoryEvent event;

    public EventLongClickListener(AiHistoryAdapter aiHistoryAdapter, View view, AiHistoryEvent aiHistoryEvent) {
        this.adapter = aiHistoryAdapter;
        this.anchorView = view;
        this.event = aiHistoryEvent;
    }

    @Override
    public final boolean onLongClick(View view) {
        AiHistoryAdapter aiHistoryAdapter = this.adapter;
        // While the adapter has an aiEventTask and a chat is in progress, the press is consumed
        // and nothing is shown.
        if (aiHistoryAdapter.aiEventTask != null) {
            AiSessionController aiSessionController = AiRuntime.controller;
            if (AiSessionController.isChatInProgress()) {
                AppLog.logMessage("setOnLongClickListener, AI event in progress, skip long click");
                return true;
            }
        }
        View view2 = this.anchorView;
        boolean isImage = view2.getId() == R.id.iv_ai_event_attachment;
        AiHistoryEvent aiHistoryEvent = this.event;
        // The id of the stored anchor view, not the view passed in, decides what is recorded; an
        // unknown id clears both fields.
        if (view2.getId() == R.id.tv_ai_event_user) {
            aiHistoryAdapter.selectedText = aiHistoryEvent.getUser();
        } else if (view2.getId() == R.id.tv_ai_event_assistant) {
            aiHistoryAdapter.selectedText = aiHistoryEvent.getAssistant();
        } else if (view2.getId() == R.id.iv_ai_event_attachment) {
            aiHistoryAdapter.selectedImagePath = aiHistoryEvent.getAttachment();
        } else {
            aiHistoryAdapter.selectedText = null;
            aiHistoryAdapter.selectedImagePath = null;
        }
        MorePopupWindow morePopupWindow = aiHistoryAdapter.popupWindow;
        ((PopupViewModel) morePopupWindow.state).copyVisible.set(!isImage);
        ((PopupViewModel) morePopupWindow.state).toggleVisible.set(isImage);
        PopupWindow popupWindow = aiHistoryAdapter.popupWindow;
        // Without a content view there is nothing to measure, so the popup is not shown.
        if (popupWindow.getContentView() == null) {
            return true;
        }
        // Unspecified measure specs give the content its natural size.
        popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int measuredWidth = popupWindow.getContentView().getMeasuredWidth();
        int measuredHeight = popupWindow.getContentView().getMeasuredHeight();
        int[] location = new int[2];
        view2.getLocationOnScreen(location);
        Context context = view2.getContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 10dp in pixels, rounded to the nearest: at density 2.75, 27.5 + 0.5 truncates to 28.
        int margin = (int) ((context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f);
        // Show the popup above the anchor, kept inside a 10dp screen margin
        int x = location[0];
        int y = (location[1] - measuredHeight) - margin;
        // Example: with a 28 px margin, a 300 px tall popup and an anchor at y 200, y would be
        // -128, so it is clamped to 28, and the popup may then cover the anchor.
        if (y < margin) {
            y = margin;
        }
        // Only the right edge is clamped; on the left the popup keeps the anchor's x.
        if (x + measuredWidth > screenWidth - margin) {
            x = (screenWidth - measuredWidth) - margin;
        }
        // Gravity 0 places the popup by the x and y offsets from the top left.
        popupWindow.showAtLocation(view2.getRootView(), 0, x, y);
        return true;
    }
}
