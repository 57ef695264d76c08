package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.player.PlayerBindingAdapter;
import app.recording.playback.LayoutListener;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueAnimationListener;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;

/**
 * Ends the view animations the screens start; kind picks the target. Kind 5: the floating device
 * image has appeared and its fade is over. Kind 9: the player container finished expanding (the
 * target is the layout listener that started it). Kind 10: the container finished collapsing and
 * is hidden. The container's animation listener, if any, is told the new visibility.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public ViewAnimatorListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 5: {
                HomeDeviceFloatingImageView view = (HomeDeviceFloatingImageView) target;
                view.hasAppeared = true;
                view.fadeAnimator = null;
                return;
            }
            case 9:
                notifyVisibility((View) ((LayoutListener) target).target, true);
                return;
            default: {
                View view = (View) target;
                view.setVisibility(View.GONE);
                notifyVisibility(view, false);
            }
        }
    }

    public static void notifyVisibility(View view, boolean visible) {
        DialogueAnimationListener listener = (DialogueAnimationListener) PlayerBindingAdapter.animationListeners.get(view);
        if (listener != null) {
            listener.onVisibilityAnimationEnd(visible);
        }
    }
}
