/*
 * Binds a prompter view model and a playback state to a panel of views. setVariable and the
 * field-change callbacks set bits in dirtyFlags under the object's lock and request a rebind.
 * executeBindings then takes and clears those bits in one locked step and refreshes only the views
 * whose masks match. Each observable field of the session is registered in a numbered slot, so its
 * changes come back through onFieldChange. Bits above 0x100 record which branch a condition took
 * during one pass and live only in that pass's local copy.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.audio.zalvalix.ui.widget.HighlightTextView;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.binding3.DataBindingComponent;
import app.binding3.ObservableBoolean;
import app.binding3.ObservableField;
import app.binding3.ObservableInt;
import app.media.util.MediaUtils;
import app.media2.TaggedDelegate;
import app.ui.decoration.AudioState;
import prompter.PrompterUiState;
import prompter.PrompterVm;
import com.dravelio.glasses.R;

/**
 * Bits 0x1 to 0x20 mark the session's title, sessionActive, scrollOffset, statusMessage,
 * languageCode and mirrored fields, 0x40 the view model, 0x80 the playback state and 0x100 a full
 * invalidation. Each session mask in executeBindings is one or two field bits plus 0x40 and 0x100,
 * so replacing the view model or invalidating refreshes every session-driven view.
 */
public class ZalvalixBinding extends ZalvalixBaseBinding {

    /**
     * Filled once when the class loads, keyed by layout view id.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.controlPanelEnd, 10);
        VIEW_IDS.put(R.id.headerContainer, 11);
        VIEW_IDS.put(R.id.helpBarContainer, 12);
        VIEW_IDS.put(R.id.previewArea, 13);
        VIEW_IDS.put(R.id.breakLabel, 14);
        VIEW_IDS.put(R.id.scriptInput, 15);
        VIEW_IDS.put(R.id.cueBar, 16);
        VIEW_IDS.put(R.id.clockText, 17);
        VIEW_IDS.put(R.id.cueProgress, 18);
        VIEW_IDS.put(R.id.paceText, 19);
        VIEW_IDS.put(R.id.echoText, 20);
        VIEW_IDS.put(R.id.cueMessage, 21);
    }

    /**
     * Created on the first bind that has a non-null playback state and then reused, so later binds
     * only swap its listener.
     */
    public ClickForwarder clickHandler;
    /**
     * Read only in a pass where 0x100 is set, so assigning it later has no effect until the next
     * full invalidation.
     */
    public TaggedDelegate listener;

    /**
     * Pending-change bits, read and written here only inside synchronized (this) blocks.
     */
    public long dirtyFlags;

    public ZalvalixBinding(DataBindingComponent bindingComponent, View view, TextView titleView, TextView subtitleView, LinearLayout leftPanel, LinearLayout rightPanel, ImageView leftIcon, ImageView rightIcon, LinearLayout controlsLayout, LottieAnimationView overlayLayout, ScrollView scrollView, SeekBar seekBar, FrameLayout panelFrame, TextView progressView, TextView remainingView, TextView statusView, HighlightTextView highlightView, TextView durationView, TextView speedView, TextView countdownView) {
        super(bindingComponent, view, titleView, subtitleView, leftPanel, rightPanel, leftIcon, rightIcon, controlsLayout, overlayLayout, scrollView, seekBar, panelFrame, progressView, remainingView, statusView, highlightView, durationView, speedView, countdownView);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough because 0x100 is contained in every mask that
            // executeBindings tests, so all views refresh whatever other bits were pending.
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit, including 0x100, has not yet been consumed by
            // executeBindings.
            if (dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        // Local copy shadows the field, so derived bits OR-ed in below never reach the shared
        // flags.
        long dirtyFlags;
        ObservableField<String> sessionTagField = null;
        ObservableBoolean sessionActiveField = null;
        ObservableInt scrollOffsetField = null;
        int scrollOffsetValue = 0;
        String sessionTagValue = null;
        Drawable rightIconDrawable = null;
        ObservableField<String> statusField = null;
        String statusValue = null;
        ObservableField<String> langCodeField = null;
        String langCodeValue = null;
        boolean mirrored = false;
        PrompterUiState session = null;
        ObservableBoolean scriptVisibleField = null;
        boolean sessionActiveValue = false;
        // Taking and clearing under one lock means a change arriving mid-pass sets a fresh bit in
        // the field and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PrompterVm vm = this.viewModel;
        AudioState state = this.playbackState;
        // 0x17f covers all six field bits plus 0x40 and 0x100, so the session is looked up only
        // when one of them changed. A null view model leaves session null and every value at its
        // default.
        if ((dirtyFlags & 0x17fL) != 0L) {
            if (vm != null) {
                session = vm.session;
            }
            if ((dirtyFlags & 0x141L) != 0L) {
                if (session != null) {
                    sessionTagField = session.title;
                }
                // Registering slot 0 with the current field, or null, ties later title changes to
                // onFieldChange index 0.
                updateRegistration(0, sessionTagField);
                if (sessionTagField != null) {
                    sessionTagValue = sessionTagField.mValue;
                }
            }
            if ((dirtyFlags & 0x142L) != 0L) {
                if (session != null) {
                    sessionActiveField = session.sessionActive;
                }
                updateRegistration(1, sessionActiveField);
                if (sessionActiveField != null) {
                    sessionActiveValue = sessionActiveField.mValue;
                }
                // Records the branch taken as 0x1000 for active or 0x800 for inactive.
                if ((dirtyFlags & 0x142L) != 0L) {
                    if (sessionActiveValue) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                // Active shows the pause icon and inactive the play icon. With no session,
                // sessionActiveValue stays false and play is shown.
                Context ctx = this.rightIcon.getContext();
                int resId = sessionActiveValue
                        ? R.drawable.ic_pause
                        : R.drawable.ic_play;
                rightIconDrawable = MediaUtils.getDrawable(ctx, resId);
            }
            if ((dirtyFlags & 0x144L) != 0L) {
                if (session != null) {
                    scrollOffsetField = session.scrollOffset;
                }
                // Slot 2 routes scrollOffset changes back through onFieldChange index 2.
                updateRegistration(2, scrollOffsetField);
                if (scrollOffsetField != null) {
                    scrollOffsetValue = scrollOffsetField.mValue;
                }
            }
            if ((dirtyFlags & 0x148L) != 0L) {
                if (session != null) {
                    statusField = session.statusMessage;
                }
                updateRegistration(3, statusField);
                if (statusField != null) {
                    statusValue = statusField.mValue;
                }
            }
            if ((dirtyFlags & 0x150L) != 0L) {
                if (session != null) {
                    langCodeField = session.languageCode;
                }
                updateRegistration(4, langCodeField);
                if (langCodeField != null) {
                    langCodeValue = langCodeField.mValue;
                }
            }
            // 0x162 includes the sessionActive bit 0x2, so mirrored is re-read whenever activity
            // changes, since both feed the controls' visibility.
            if ((dirtyFlags & 0x162L) != 0L) {
                if (session != null) {
                    scriptVisibleField = session.mirrored;
                }
                updateRegistration(5, scriptVisibleField);
                if (scriptVisibleField != null) {
                    mirrored = scriptVisibleField.mValue;
                }
                if ((dirtyFlags & 0x162L) != 0L) {
                    if (mirrored) {
                        // 0x400, meaning mirrored is true, enables the sessionActive re-read
                        // below.
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
            }
        }
        ClickForwarder clicks = null;
        // With a null playback state, clicks stays null, and the block further down passes null to
        // all four click listeners.
        if ((dirtyFlags & 0x180L) != 0L && state != null) {
            clicks = this.clickHandler;
            if (clicks == null) {
                clicks = new ClickForwarder(2);
                this.clickHandler = clicks;
            }
            clicks.listener = state;
        }
        // If only 0x20 changed, the sessionActive block above was skipped and sessionActiveValue
        // would still be false. Example: flags 0x20 with mirrored true adds 0x400, so the real
        // sessionActive is fetched before the visibility test.
        if ((dirtyFlags & 0x400L) != 0L) {
            if (session != null) {
                sessionActiveField = session.sessionActive;
            }
            updateRegistration(1, sessionActiveField);
            if (sessionActiveField != null) {
                sessionActiveValue = sessionActiveField.mValue;
            }
            if ((dirtyFlags & 0x142L) != 0L) {
                if (sessionActiveValue) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        }
        // This default is never applied, because visibility is set only when 0x162 matches, and
        // that case overwrites it.
        int visibilityValue = View.VISIBLE;
        if ((dirtyFlags & 0x162L) != 0L) {
            // Controls show only when mirrored and active.
            // For example, mirrored true and active false gives 8.
            boolean flag = mirrored ? sessionActiveValue : false;
            if ((dirtyFlags & 0x162L) != 0L) {
                if (flag) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            visibilityValue = flag ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x180L) != 0L) {
            this.titleView.setOnClickListener(clicks);
            this.subtitleView.setOnClickListener(clicks);
            this.leftIcon.setOnClickListener(clicks);
            this.rightIcon.setOnClickListener(clicks);
        }
        if ((dirtyFlags & 0x142L) != 0L) {
            this.rightIcon.setImageDrawable(rightIconDrawable);
        }
        if ((dirtyFlags & 0x162L) != 0L) {
            this.controlsLayout.setVisibility(visibilityValue);
        }
        // Skips setProgress when the seek bar already shows the offset, so an unchanged value is
        // not pushed again.
        if ((dirtyFlags & 0x144L) != 0L && scrollOffsetValue != this.seekBar.getProgress()) {
            this.seekBar.setProgress(scrollOffsetValue);
        }
        if ((dirtyFlags & 0x141L) != 0L) {
            // The session title is written to durationView, not to titleView.
            MediaStabilizeUtils.setText(this.durationView, sessionTagValue);
        }
        if ((dirtyFlags & 0x100L) != 0L) {
            // Attached only on a full invalidation, with a null second argument and the current
            // listener.
            MediaStabilizeUtils.bindTextAction(this.durationView, null, this.listener);
        }
        if ((dirtyFlags & 0x148L) != 0L) {
            MediaStabilizeUtils.setText(this.statusView, statusValue);
        }
        if ((dirtyFlags & 0x150L) != 0L) {
            // languageCode is shown in countdownView.
            MediaStabilizeUtils.setText(this.countdownView, langCodeValue);
        }
    }

    @Override
    public final boolean onFieldChange(int index, int fieldId, Object localObject) {
        // index is the slot passed to updateRegistration in executeBindings: 0 title, 1
        // sessionActive, 2 scrollOffset, 3 statusMessage, 4 languageCode, 5 mirrored. Any other
        // index returns false.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index != 4) {
                            if (index == 5) {
                                return onFieldChangePanelSessionMirrored((ObservableBoolean) localObject, fieldId);
                            }
                            return false;
                        }
                        return onFieldChangePanelSessionLanguageCode((ObservableField<String>) localObject, fieldId);
                    }
                    return onFieldChangePanelSessionStatusMessage((ObservableField<String>) localObject, fieldId);
                }
                return onFieldChangePanelSessionScrollOffset((ObservableInt) localObject, fieldId);
            }
            return onFieldChangePanelSessionSessionActive((ObservableBoolean) localObject, fieldId);
        }
        return onFieldChangePanelSessionTitle((ObservableField<String>) localObject, fieldId);
    }

    private boolean onFieldChangePanelSessionTitle(ObservableField<String> localVarRef, int fieldId) {
        // Only fieldId 0 marks bit 0x1. Any other id returns false and leaves the flags unchanged.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onFieldChangePanelSessionSessionActive(ObservableBoolean localVarRef, int fieldId) {
        // Same rule, marking 0x2, which refreshes the play or pause icon and the controls'
        // visibility.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onFieldChangePanelSessionScrollOffset(ObservableInt localVarRef, int fieldId) {
        // Same rule, marking 0x4 for the seek bar.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        return true;
    }

    private boolean onFieldChangePanelSessionStatusMessage(ObservableField<String> localVarRef, int fieldId) {
        // Same rule, marking 0x8 for statusView.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        return true;
    }

    private boolean onFieldChangePanelSessionLanguageCode(ObservableField<String> localVarRef, int fieldId) {
        // Same rule, marking 0x10 for countdownView.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x10L;
        }
        return true;
    }

    private boolean onFieldChangePanelSessionMirrored(ObservableBoolean localVarRef, int fieldId) {
        // Same rule, marking 0x20, which recomputes visibility through mask 0x162.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x20L;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int id, Object obj) {
        // Id 36 sets the view model and marks 0x40, which is in every session mask, so all
        // session-driven views refresh. The cast throws ClassCastException for an object of
        // another type.
        if (36 == id) {
            this.viewModel = (PrompterVm) obj;
            synchronized (this) {
                this.dirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (12 == id) {
            this.playbackState = (AudioState) obj;
            synchronized (this) {
                this.dirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(12);
            requestRebind();
            return true;
        } else {
            // Other ids are reported as not handled and change nothing.
            return false;
        }
    }
}
