/*
 * Touch listener shared by many screens, where kind picks the branch and target is the owner it
 * casts to. Most branches react only to down, up and cancel, starting press animations or setting
 * the owner's touch flags. They return false so the view's own click and scroll handling still
 * run. Kinds 0, 2 and 9 can consume the event by returning true. Kind 8 and the default branch
 * dismiss a dialog or popup on an outside touch.
 */
package app.listeners;

import app.databinding.ActivityMediaBinding;
import com.dravelio.glasses.R;
import ui.bottom.BottomDialog;
import app.recording.playback.MorePopupWindow;
import app.ui.adapter.ToggleViewHolder;
import app.ui.adapter.TouchResetViewHolder;
import app.ui.attach.ViewActionRunnable;
import androidx.core.content.ContextCompat;

import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;

public final class ViewTouchListener implements View.OnTouchListener {
    /**
     * There is no case 6, so 6 and any unlisted value reach the default branch, which casts target
     * to MorePopupWindow.
     */
    public final int kind;
    public final Object target;

    public ViewTouchListener(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0: {
                MemoryDetailFragment owner = (MemoryDetailFragment) this.target;
                // Once the owner has an image or the alarm flag is already true, the touch is
                // passed on. Otherwise every event is consumed and only a lift sets the flag, so a
                // gesture ending in cancel leaves it unchanged.
                if (owner.hasImage() || Boolean.TRUE.equals(owner.viewModel.alarmEnabled.getValue())) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    owner.viewModel.alarmEnabled.setValue(Boolean.TRUE);
                }
                return true;
            }
            case 1: {
                DateTimePickerDialog host = (DateTimePickerDialog) this.target;
                // The event is fed to the dialog's gesture detector but not consumed, so the view
                // still handles it too.
                host.gestureDetector.onTouchEvent(event);
                return false;
            }
            case 2: {
                PlayRecordActivity activity = (PlayRecordActivity) this.target;
                Integer num = (Integer) activity.viewModel.selectedIndex.mValue;
                // Outside of states 4 and 14 the touch is consumed.
                if (num == null) {
                    return true;
                }
                int intValue = num.intValue();
                if (intValue != 4 && intValue != 14) {
                    return true;
                }
                // Within those states, down marks the user as scrolling. Up or cancel clears the
                // mark and stamps lastUserScrollTime from the elapsed-realtime clock, which
                // wall-clock changes do not shift.
                int actionMasked = event.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    activity.isUserScrolling = true;
                    return false;
                }
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    activity.isUserScrolling = false;
                    activity.lastUserScrollTime = SystemClock.elapsedRealtime();
                    return false;
                }
                return false;
            }
            case 3: {
                TouchResetViewHolder holder = (TouchResetViewHolder) this.target;
                ActivityMediaBinding binding = holder.binding;
                View indicator = binding.content;
                int actionMasked = event.getActionMasked();
                View divider = binding.divider;
                // Running animations are cancelled first so a quick repeat press starts from the
                // current values. The row shrinks to 98% and the content slides 4 dp, for example
                // 12 px at density 3.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    view.animate().cancel();
                    indicator.animate().cancel();
                    divider.animate().cancel();
                    divider.setAlpha(1.0f);
                    divider.setVisibility(View.VISIBLE);
                    view.animate().scaleX(0.98f).scaleY(0.98f).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    indicator.animate().translationX(4.0f * view.getResources().getDisplayMetrics().density).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    return false;
                }
                if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                // Release springs both back with an overshoot over 260 ms while the divider fades
                // in 120 ms, then ViewActionRunnable kind 1 runs on it.
                view.animate().cancel();
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.2f)).start();
                indicator.animate().cancel();
                indicator.animate().translationX(0.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.2f)).start();
                divider.animate().cancel();
                divider.animate().alpha(0.0f).setDuration(120L).withEndAction(new ViewActionRunnable(divider, 1)).start();
                return false;
            }
            case 4: {
                // Only a checked holder animates; an unchecked one leaves the touch alone.
                if (!((ToggleViewHolder) this.target).checked) {
                    return false;
                }
                int actionMasked = event.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    view.animate().cancel();
                    // The shadow colour setters exist only from API 28, so older devices keep the
                    // default shadow but still get the raised elevation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        int resolveColor = ContextCompat.getColor(view.getContext(), R.color.accent_blue);
                        view.setOutlineAmbientShadowColor(resolveColor);
                        view.setOutlineSpotShadowColor(resolveColor);
                    }
                    // A translationZ of 6 dp lifts the view, for example 18 px at density 3.
                    // Release drops it back to 0 before the overshoot scale.
                    view.setTranslationZ(view.getResources().getDisplayMetrics().density * 6.0f);
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    return false;
                }
                if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                view.animate().cancel();
                view.setTranslationZ(0.0f);
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(280L).setInterpolator(new OvershootInterpolator(1.5f)).start();
                return false;
            }
            case 5: {
                int actionMasked = event.getActionMasked();
                View overlay = (View) this.target;
                // This follows kind 3's press pattern, but the view shrinks to 93% and the target
                // is the overlay itself. The overlay is shown at full alpha on down and faded on
                // release, with ViewActionRunnable kind 2 run after the fade.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    view.animate().cancel();
                    overlay.animate().cancel();
                    overlay.setAlpha(1.0f);
                    overlay.setVisibility(View.VISIBLE);
                    view.animate().scaleX(0.93f).scaleY(0.93f).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    return false;
                }
                if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                view.animate().cancel();
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.25f)).start();
                overlay.animate().cancel();
                overlay.animate().alpha(0.0f).setDuration(120L).withEndAction(new ViewActionRunnable(overlay, 2)).start();
                return false;
            }
            case 7: {
                PrompterActivity activity = (PrompterActivity) this.target;
                int actionMasked = event.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Release clears only isTouching, so hasUserScrolled and the auto-scroll
                    // suppression stay set after the finger lifts.
                    activity.isTouching = true;
                    activity.hasUserScrolled = true;
                    activity.binding.highlightText.setAutoScrollSuppressed(true);
                    return false;
                }
                if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                activity.isTouching = false;
                return false;
            }
            case 8: {
                BottomDialog bottomDialog = (BottomDialog) this.target;
                // Only outside touches dismiss the dialog, and the event is still reported as
                // unconsumed.
                if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                    return false;
                }
                bottomDialog.dismiss();
                return false;
            }
            case 9: {
                ImageEditActivity activity = (ImageEditActivity) this.target;
                int actionMasked = event.getActionMasked();
                // Every action returns true, which consumes the touch, so the up branch calls
                // performClick itself to keep click handling working. Cancel restores the edited
                // image without a click.
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked != MotionEvent.ACTION_UP) {
                        if (actionMasked == MotionEvent.ACTION_CANCEL) {
                            activity.restoreEditedImage();
                        }
                    } else {
                        activity.restoreEditedImage();
                        view.performClick();
                    }
                } else if (activity.cropBitmap != null) {
                    // Show the original image while the finger is down.
                    activity.showingOriginal = true;
                    activity.binding.cropView.setVisibility(View.GONE);
                    activity.binding.photoView.setVisibility(View.VISIBLE);
                    activity.binding.photoView.setImageBitmap(activity.cropBitmap);
                }
                return true;
            }
            default: {
                MorePopupWindow morePopupWindow = (MorePopupWindow) this.target;
                // Outside touches dismiss the popup; all other events pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    morePopupWindow.dismiss();
                    return false;
                }
                return false;
            }
        }
    }
}
