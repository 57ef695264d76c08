/*
 * Binds a dialogue screen's view model to its views and routes taps back to a fragment holder.
 * Observable fields and bound variables each set a bit in mDirtyFlags. executeBindings takes and
 * clears those bits, then updates only the views whose mask matches: language and status texts,
 * the microphone panel, a looping guide video and an animated player container. Click and press
 * callbacks are built once in the constructor and installed on the first full bind. They read
 * clickHandler only when an event arrives, so the handler can be set or replaced at any time.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.click.ItemClickHandler;
import app.dialogue.DialogueAdapter;
import com.dravelio.glasses.R;
import dialogue.DialogueFragmentHolder;
import listeners.PressReleaseTouchListener;
import app.log.AppLog;
import animation.AnimationCallback;
import ui.animation.HeightAnimatorListener;
import app.player.PlayerBindingAdapter;
import app.recording.playback.LayoutListener;
import app.task.CallbackRunnable;
import app.web.ViewAnimatorListener;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueAnimationListener;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * Implements both callback interfaces so the four listener objects built in the constructor can
 * call back into this instance with their numeric ids.
 */
public class DialogueBinding2 extends DialogueFragmentBinding implements ItemClickHandler, ItemClickCallback {

    /**
     * Bits 0x1 to 0x10 are the five observed fields in registration order: phone language, toggle
     * text, input enabled, glasses language, list collapsed. 0x20 is the view model, 0x40 the
     * adapter, 0x80 the click handler, 0x100 the animation listener and 0x200 a full rebind.
     * Starting at -1 keeps every bit set until the constructor's invalidateAll narrows it to
     * 0x200.
     */
    public long mDirtyFlags = -1L;
    public final TextView mboundView1;
    public final TextView mboundView10;
    public final RelativeLayout mboundView11;
    public final PlayerView mboundView12;
    public final TextView mboundView2;
    public final TextView mboundView3;
    public final Button mboundView4;
    public final LinearLayout mboundView6;
    public final TextView mboundView7;
    public final LinearLayout mboundView8;
    public final ImageView mboundView9;
    /**
     * Ids 3 and 4 match the press and release cases of onItemClick. Ids 1 and 2 on the position
     * listeners match the two cases of onItemClicked.
     */
    public final CallbackRunnable mCallback3;
    public final PositionClickListener mCallback1;
    public final CallbackRunnable mCallback4;
    public final PositionClickListener mCallback2;

    public DialogueBinding2(View root) {
        // Maps the layout into 13 slots, indices 0 to 12. Slot 5 is the list handed to the
        // superclass, and the other slots are kept in the fields.
        this(root, ViewDataBinding.mapBindings(root, 13, null, null));
    }

    private DialogueBinding2(View root, Object[] bindings) {
        super(null, root, (RecyclerView) bindings[5]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (RelativeLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (PlayerView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        mCallback3 = new CallbackRunnable(this, 3);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback4 = new CallbackRunnable(this, 4);
        mCallback2 = new PositionClickListener(this, 2);
        // Sets the full-rebind bit, so the first executeBindings installs the listeners and the
        // player and fills every view.
        invalidateAll();
    }

    @Override
    public final void onItemClick(int sourceId) {
        // 3 = pressed, 4 = released
        if (sourceId != 3) {
            // Any other id is ignored. With no click handler set, press and release are dropped
            // rather than queued.
            if (sourceId == 4) {
                DialogueFragmentHolder clickProxy = this.clickHandler;
                if (clickProxy != null) {
                    clickProxy.fragment.setPressing(false);
                }
            }
        } else {
            DialogueFragmentHolder clickProxy = this.clickHandler;
            if (clickProxy != null) {
                clickProxy.fragment.setPressing(true);
            }
        }
    }

    @Override
    public final void onItemClicked(int sourceId) {
        if (sourceId != 1) {
            if (sourceId == 2) {
                DialogueFragmentHolder clickProxy = this.clickHandler;
                if (clickProxy != null) {
                    // Opens the guide screen with no argument bundle and no navigation options.
                    clickProxy.fragment.getNavController().navigate(R.id.action_dialogueStartFragment_to_dialogueGuideFragment, null, null);
                }
            }
        } else {
            DialogueFragmentHolder clickProxy = this.clickHandler;
            if (clickProxy != null) {
                clickProxy.fragment.onHeaderClick();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The flags are read and zeroed under the lock. A change that arrives while views are
        // being updated sets a fresh bit and is handled by the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DialogueFragment.DialogueFragmentViewModel states = this.viewModel;
        DialogueAdapter adapter = this.dataAdapter;
        DialogueAnimationListener animationListener = this.animationListener;
        // These defaults are only written to views by blocks whose mask also guarded their
        // computation, so a skipped section never pushes them out.
        String phoneLanguage = null;
        String statusText = null;
        String glassesLanguage = null;
        boolean micReady = false;
        int micReadyVisibility = View.VISIBLE;
        Drawable micBackground = null;
        int speakerTitleColor = 0;
        int speakerOnVisibility = View.VISIBLE;
        boolean playWhenReady = false;
        int playerVisibility = View.VISIBLE;

        // 0x33f covers every bit except 0x40 and 0x80, so a change to only the adapter or only the
        // click handler reads no model fields.
        if ((dirtyFlags & 0x33fL) != 0L) {
            if ((dirtyFlags & 0x221L) != 0L) {
                ObservableField phoneLanguageField = states != null ? states.phoneLanguage : null;
                // The registration index is the localFieldId later passed to onFieldChange, so a
                // change to this field sets bit 0x1 and reruns only the 0x221 sections.
                updateRegistration(0, phoneLanguageField);
                phoneLanguage = phoneLanguageField != null ? (String) phoneLanguageField.mValue : null;
            }
            if ((dirtyFlags & 0x222L) != 0L) {
                ObservableField statusTextField = states != null ? states.toggleText : null;
                updateRegistration(1, statusTextField);
                statusText = statusTextField != null ? (String) statusTextField.mValue : null;
            }
            if ((dirtyFlags & 0x224L) != 0L) {
                ObservableField micReadyField = states != null ? states.inputEnabled : null;
                updateRegistration(2, micReadyField);
                micReady = ViewDataBinding.safeUnbox(micReadyField != null ? (Boolean) micReadyField.mValue : null);
                // When micReady is false, views 6 and 9 become GONE, view 8 stops taking clicks
                // and it gets the disabled rounded background.
                micReadyVisibility = micReady ? View.VISIBLE : View.GONE;
                micBackground = AppCompatResources.getDrawable(mboundView8.getContext(), micReady ? R.drawable.bg_rounded_active : R.drawable.bg_rounded_disabled);
            }
            if ((dirtyFlags & 0x228L) != 0L) {
                ObservableField glassesLanguageField = states != null ? states.glassesLanguage : null;
                updateRegistration(3, glassesLanguageField);
                glassesLanguage = glassesLanguageField != null ? (String) glassesLanguageField.mValue : null;
            }
            // Mask 0x330 adds the animation-listener bit. A listener-only change (0x100)
            // recomputes just playerVisibility for the container animation. The colour, view 8
            // visibility and playback values need 0x230 and are neither computed nor applied
            // otherwise.
            if ((dirtyFlags & 0x330L) != 0L) {
                ObservableField speakerOnField = states != null ? states.listCollapsed : null;
                updateRegistration(4, speakerOnField);
                boolean speakerOn = ViewDataBinding.safeUnbox(speakerOnField != null ? (Boolean) speakerOnField.mValue : null);
                if ((dirtyFlags & 0x230L) != 0L) {
                    speakerTitleColor = speakerOn ? ViewDataBinding.getColorFromResource(mboundView10, R.color.speaker_on) : ViewDataBinding.getColorFromResource(mboundView10, R.color.text_main);
                    speakerOnVisibility = speakerOn ? View.VISIBLE : View.GONE;
                    // Playback follows the collapsed flag. A true value gives the speaker colour,
                    // a visible view 8, a paused player and a GONE container, and false gives the
                    // reverse.
                    playWhenReady = !speakerOn;
                }
                playerVisibility = speakerOn ? View.GONE : View.VISIBLE;
            }
        }

        // Only a full rebind reaches this block, which the constructor's invalidateAll supplies,
        // so listeners and the player are installed on the first pass.
        if ((dirtyFlags & 0x200L) != 0L) {
            this.mboundView1.setOnClickListener(this.mCallback1);

            // set up a looping player for the bundled raw video
            PlayerView playerView = mboundView12;
            int videoResId = R.raw.dialogue_guide_video;
            if (videoResId > 0) {
                ExoPlayer player = new ExoPlayer.Builder(playerView.getContext()).build();
                playerView.setPlayer(player);
                try {
                    // The android.resource URI addresses the raw video by package name and numeric
                    // resource id, a scheme DefaultDataSource can open.
                    Uri videoUri = Uri.parse("android.resource://" + playerView.getContext().getPackageName() + "/" + videoResId);
                    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(playerView.getContext());
                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
                    List list = Collections.singletonList(mediaSource);
                    player.setMediaSources(list);
                    player.prepare();
                    player.setPlayWhenReady(true);
                    player.setRepeatMode(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.mboundView4.setOnClickListener(this.mCallback2);
            // Touches on view 8 go through callbacks 3 and 4, which reach onItemClick and set the
            // fragment's pressing state to true and then false.
            this.mboundView8.setOnTouchListener(new PressReleaseTouchListener(this.mCallback3, this.mCallback4));
        }

        if ((dirtyFlags & 0x230L) != 0L) {
            this.mboundView10.setTextColor(speakerTitleColor);
            // The full-rebind block runs earlier in the same pass. So on the first pass with the
            // list collapsed, the freshly built player, started with playWhenReady true, is
            // switched to false here.
            ExoPlayer player = (ExoPlayer) mboundView12.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(playWhenReady);
                AppLog.logDebug("PlayerBindingAdapter", "Player playWhenReady set to: " + playWhenReady);
            }
            this.mboundView8.setVisibility(speakerOnVisibility);
        }

        if ((dirtyFlags & 0x330L) != 0L) {
            View playerContainer = mboundView11;
            // Nothing happens when the container already has the target visibility, so repeated
            // passes with the same value start no animation.
            if (playerContainer.getVisibility() != playerVisibility) {
                // The static map keys listeners by view. When no listener is bound, a listener
                // stored earlier for this container is still looked up and used.
                HashMap listeners = PlayerBindingAdapter.animationListeners;
                if (animationListener != null) {
                    listeners.put(playerContainer, animationListener);
                }
                // Expansion starts from height zero. The global layout listener is registered
                // before requestLayout so it is in place for the layout pass that request
                // schedules.
                if (playerVisibility == View.VISIBLE) {
                    // expand: show at zero height and grow once laid out
                    playerContainer.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
                    layoutParams.height = 0;
                    playerContainer.setLayoutParams(layoutParams);
                    AnimationCallback stateListener = (AnimationCallback) listeners.get(playerContainer);
                    if (stateListener != null) {
                        DialogueAnimationListener dialogueListener = (DialogueAnimationListener) stateListener;
                        AppLog.logMessage("onAnimationStart: isVisible=true");
                        // wasVisible records the direction of the change on the listener before
                        // any growth starts.
                        dialogueListener.wasVisible = true;
                    }
                    playerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(playerContainer, 5));
                    playerContainer.requestLayout();
                } else {
                    int height = playerContainer.getHeight();
                    int width = playerContainer.getWidth();
                    AppLog.logDebug("PlayerBindingAdapter", "startHeight: " + height);
                    // A container with zero height, for example one not yet laid out, is hidden at
                    // once with no animator, and the listener is told the visibility animation
                    // ended with false.
                    if (height == 0) {
                        playerContainer.setVisibility(View.GONE);
                        AnimationCallback stateListener = (AnimationCallback) listeners.get(playerContainer);
                        if (stateListener != null) {
                            ((DialogueAnimationListener) stateListener).onVisibilityAnimationEnd(false);
                        }
                    } else {
                        AnimationCallback stateListener = (AnimationCallback) listeners.get(playerContainer);
                        if (stateListener != null) {
                            DialogueAnimationListener dialogueListener = (DialogueAnimationListener) stateListener;
                            AppLog.logMessage("onAnimationStart: isVisible=false");
                            dialogueListener.wasVisible = false;
                        }
                        // collapse the container height down to zero
                        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
                        animator.setDuration(500L);
                        animator.addUpdateListener(new HeightAnimatorListener(playerContainer, width));
                        animator.addListener(new ViewAnimatorListener(playerContainer, 10));
                        animator.start();
                    }
                }
            }
        }

        if ((dirtyFlags & 0x222L) != 0L) {
            // The status text comes from the toggleText field. It is rebound when that field
            // (0x2), the model (0x20) or a full rebind (0x200) is dirty.
            MediaStabilizeUtils.setText(this.mboundView2, statusText);
        }
        if ((dirtyFlags & 0x228L) != 0L) {
            MediaStabilizeUtils.setText(this.mboundView3, glassesLanguage);
        }
        if ((dirtyFlags & 0x224L) != 0L) {
            this.mboundView6.setVisibility(micReadyVisibility);
            this.mboundView8.setBackground(micBackground);
            this.mboundView8.setClickable(micReady);
            this.mboundView9.setVisibility(micReadyVisibility);
        }
        if ((dirtyFlags & 0x221L) != 0L) {
            // The phone language is shown in view 7, while the glasses language goes to view 3.
            MediaStabilizeUtils.setText(this.mboundView7, phoneLanguage);
        }
        // Mask 0x240 resets the adapter only when a new adapter is set or on a full rebind, never
        // for field changes.
        if ((dirtyFlags & 0x240L) != 0L) {
            this.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any bit is set, including 0x80, which no mask in executeBindings reads.
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR drops pending field bits. This loses nothing because 0x200
            // is in every mask, so the next pass recomputes every section.
            mDirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Each case ORs in the bit matching the registration index used in executeBindings. Only
        // fieldId 0 is handled, and any other fieldId or local index returns false.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            case 2:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
                break;
            case 3:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
                break;
            case 4:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x10L;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Each known id stores the variable, sets its bit, notifies observers of that id and asks
        // for a rebind. An unknown id returns false and changes nothing.
        if (36 == variableId) {
            viewModel = (DialogueFragment.DialogueFragmentViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == variableId) {
            dataAdapter = (DialogueAdapter) variable;
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            // Bit 0x80 appears in no mask. The new handler takes effect because the callbacks read
            // clickHandler on each event.
            clickHandler = (DialogueFragmentHolder) variable;
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        if (2 == variableId) {
            // Bit 0x100 only feeds the 0x330 block. The listener is put into the shared map only
            // on a pass where the container's visibility actually changes.
            animationListener = (DialogueAnimationListener) variable;
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            notifyPropertyChanged(2);
            requestRebind();
            return true;
        }
        return false;
    }
}
