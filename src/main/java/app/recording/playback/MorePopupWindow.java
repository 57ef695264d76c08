/*
 * Two popup windows share one class, selected by kind. Kind 0 is built from a PlaybackController
 * with an int[2] as state and sets no content here. On dismissal it resets the playback screen's
 * more-menu icon through anchor. Kind 1 inflates the page layout, binds a PopupViewModel and a
 * PopupHolder, and wraps its content in a focusable window that closes when touched outside.
 */
package app.recording.playback;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dravelio.glasses.R;
import popup.PopupHolder;
import popup.PopupViewModel;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackControllerHolder;

public final class MorePopupWindow extends PopupWindow {
    public final int kind;
    public final Object state;
    /**
     * Public so that callers can set it; only kind 0's dismiss reads it, as a
     * PlaybackControllerHolder.
     */
    public Object anchor;

    @Override
    public void dismiss() {
        switch (this.kind) {
            case 0: {
                // When anchor is a holder, the speed chooser icon (playIconRes) is reset before closing. When it is null, only
                // the window is dismissed.
                PlaybackControllerHolder holder = (PlaybackControllerHolder) this.anchor;
                if (holder != null) {
                    // The icon resets before super.dismiss, so it is updated whichever way the
                    // popup closes.
                    holder.controller.activity.viewModel.playIconRes.set(R.drawable.ic_more_menu);
                }
                super.dismiss();
                break;
            }
            default:
                super.dismiss();
                break;
        }
    }

    public MorePopupWindow(PlaybackController playbackController) {
        this.kind = 0;
        this.state = new int[2];
    }

    public MorePopupWindow(Context context) {
        super(context);
        this.kind = 1;
        this.state = new PopupViewModel();
        ViewDataBinding binding = DataBindingUtil.inflate(context.getSystemService(LayoutInflater.class), R.layout.page, null, false);
        // Binding variable ids 36 and 7 must match the ones the page layout declares.
        binding.setVariable(36, this.state);
        binding.setVariable(7, new PopupHolder(this));
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.PopupAnimation);
    }
}
