/*
 * Keeps the dialogue start screen in step with six observable fields of the view model and turns
 * seven view clicks into fragment actions. A change to a registered field reaches onFieldChange,
 * which sets that field's pending bit in mDirtyFlags; setVariable and invalidateAll set bits too
 * and request a rebind. executeBindings takes and clears the pending bits under the lock and
 * rereads only the fields whose masks match. It then writes the three texts, the phone layout
 * visibility, and the language text's background, colour and start click. Every click action reads
 * this.dialogue at click time and does nothing while it is null.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import remote.BindingAdapters;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import callbacks.StartCallback;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import androidx.core.content.ContextCompat;
import app.dialog.AppDialog;
import dialogue.LanguageSelectListener;
import app.ui.items.ItemAdapter;
import app.keepalive.AppUtils;
import language.LanguageUtils;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;
import storage.KeyValueStore;
import app.util4.ImageCropUtil;

/**
 * Binds the dialogue start screen to a DialogueStartViewModel (this.listener). View clicks are routed
 * through onItemClicked, keyed by the number each PositionClickListener carries. Dirty bits 0 to 8
 * are listed in the flag mapping at the end of the file.
 */
public class DialogueStartBinding2 extends DialogueStartBinding implements ItemClickCallback {

    /**
     * Pending-change bits, read and written only inside synchronized(this). The -1 start value is
     * replaced by 0x100 when the constructor calls invalidateAll, so the first executeBindings
     * sees the invalidate-all bit that every field mask in it includes.
     */
    public long mDirtyFlags = -1L;
    // views
    public final TextView titleText;
    public final TextView languageText;
    /**
     * Clicking glassesLayout opens the phone-language picker (callback 4), while startLayout opens
     * the glasses-language picker (callback 6); the wiring is in executeBindings.
     */
    public final LinearLayout glassesLayout;
    public final TextView glassesLabel;
    public final LinearLayout phoneLayout;
    public final TextView phoneLabel;
    public final RelativeLayout swapLayout;
    public final LinearLayout startLayout;
    // listeners
    public final PositionClickListener mCallback2;
    /**
     * Each listener forwards its fixed number to onItemClicked; they are built once in the
     * constructor and attached in executeBindings.
     */
    public final PositionClickListener mCallback1;
    public final PositionClickListener mCallback4;
    public final PositionClickListener mCallback3;
    public final PositionClickListener mCallback6;
    public final PositionClickListener mCallback7;
    public final PositionClickListener mCallback5;

    public DialogueStartBinding2(View root) {
        // Asks mapBindings for a 12-slot array; the private constructor reads every slot from 0 to
        // 11, slot 0 being the root LinearLayout.
        this(root, ViewDataBinding.mapBindings(root, 12, null, null));
    }

    private DialogueStartBinding2(View root, Object[] bindings) {
        // Slots 1 and 2 go to the superclass as Buttons and slot 3 as an ImageView.
        super(null, root, (Button) bindings[1], (Button) bindings[2], (ImageView) bindings[3]);
        this.avatarView.setTag(null);
        this.endButton.setTag(null);
        this.glassesLabel = (TextView) bindings[7];
        this.glassesLabel.setTag(null);
        this.glassesLayout = (LinearLayout) bindings[6];
        this.glassesLayout.setTag(null);
        this.languageText = (TextView) bindings[11];
        this.languageText.setTag(null);
        this.phoneLabel = (TextView) bindings[5];
        this.phoneLabel.setTag(null);
        this.phoneLayout = (LinearLayout) bindings[4];
        this.phoneLayout.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.startButton.setTag(null);
        this.startLayout = (LinearLayout) bindings[9];
        this.startLayout.setTag(null);
        this.swapLayout = (RelativeLayout) bindings[8];
        this.swapLayout.setTag(null);
        this.titleText = (TextView) bindings[10];
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new PositionClickListener(this, 2);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback4 = new PositionClickListener(this, 4);
        mCallback3 = new PositionClickListener(this, 3);
        mCallback6 = new PositionClickListener(this, 6);
        mCallback7 = new PositionClickListener(this, 7);
        mCallback5 = new PositionClickListener(this, 5);
        // Sets the invalidate-all bit and requests the first rebind, so the first executeBindings
        // runs every branch and attaches the listeners.
        invalidateAll();
    }


    @Override
    public final void onItemClicked(int position) {
        // Each case first checks this.dialogue; when it is null the switch breaks and the click is
        // dropped. Unknown numbers fall to default and do nothing.
        switch (position) {
            case 1: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    // Reached from startButton (callback 1).
                    dialogue.startFragment.startDialogue();
                }
                break;
            }
            case 2: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    // Reached from endButton (callback 2); opens the guide screen.
                    dialogue.startFragment.getNavController().navigate(R.id.action_dialogueStartFragment_to_dialogueGuideFragment, null, null);
                    return;
                }
                break;
            }
            case 3: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    // Reached from avatarView (callback 3); opens the session history screen.
                    dialogue.startFragment.getNavController().navigate(R.id.action_dialogueStartFragment_to_dialogueSessionHistoryFragment, null, null);
                    return;
                }
                break;
            }
            case 4: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    final DialogueStartFragment startFragment = dialogue.startFragment;
                    // Reached from glassesLayout (callback 4). Besides the message and the
                    // preselected index, the only difference from case 6 is the last
                    // LanguageSelectListener argument: 0 here, 1 there.
                    final AppDialog appDialog = new AppDialog(startFragment.requireContext(), 1);
                    appDialog.setMessage(startFragment.getString(R.string.dialogue_phone_language));
                    final LanguageSelectListener selectListener = new LanguageSelectListener(dialogue, appDialog, 0);
                    ((ItemAdapter) appDialog.adapter).itemListener = selectListener;
                    // preselect the current phone language
                    final int d = LanguageUtils.indexOf((String) startFragment.state.phoneLanguage.mValue);
                    appDialog.setOptions(LanguageUtils.getLanguages(), null, null, d);
                    appDialog.show();
                    return;
                }
                break;
            }
            case 5: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    // swap phone and glasses languages, then persist both
                    final DialogueStartFragment startFragment = dialogue.startFragment;
                    final DialogueStartFragment.DialogueStartViewModel state = startFragment.state;
                    final ObservableValue phoneLanguage = state.phoneLanguage;
                    // The old phone value is saved before it is overwritten; without this both
                    // fields would end up holding the glasses language.
                    final String previousPhoneLanguage = (String) phoneLanguage.mValue;
                    phoneLanguage.set((String) state.glassesLanguage.mValue);
                    startFragment.state.glassesLanguage.set(previousPhoneLanguage);
                    // The stored values are language codes from LanguageUtils.toCode, read back
                    // from the fields after the swap.
                    final String phoneLanguageKey = LanguageUtils.toCode((String) startFragment.state.phoneLanguage.mValue);
                    final KeyValueStore store = PrefsHolder.prefs;
                    store.putString("dialogue_phone_language", phoneLanguageKey);
                    store.putString("dialogue_glasses_language", LanguageUtils.toCode((String) startFragment.state.glassesLanguage.mValue));
                    return;
                }
                break;
            }
            case 6: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    final DialogueStartFragment startFragment = dialogue.startFragment;
                    // Reached from startLayout (callback 6); mirrors case 4 for the glasses
                    // language.
                    final AppDialog appDialog = new AppDialog(startFragment.requireContext(), 1);
                    appDialog.setMessage(startFragment.getString(R.string.dialogue_glasses_language));
                    final LanguageSelectListener selectListener = new LanguageSelectListener(dialogue, appDialog, 1);
                    ((ItemAdapter) appDialog.adapter).itemListener = selectListener;
                    // preselect the current glasses language
                    final int d = LanguageUtils.indexOf((String) startFragment.state.glassesLanguage.mValue);
                    appDialog.setOptions(LanguageUtils.getLanguages(), null, null, d);
                    appDialog.show();
                    return;
                }
                break;
            }
            case 7: {
                DialogueStartHolder dialogue = this.dialogue;
                if (dialogue != null) {
                    // Reached from languageText (callback 7), whose click executeBindings enables
                    // or disables. The analytics event is logged before the phone-call check, so
                    // it is recorded even when the start is then ignored.
                    ImageCropUtil.logAnalyticsEvent(null, "talk_translation_start");
                    final Boolean TRUE = Boolean.TRUE;
                    final DialogueStartFragment startFragment = dialogue.startFragment;
                    // Boolean.TRUE.equals treats a null phoneCallState value as no call.
                    if (TRUE.equals(startFragment.state.phoneCallState.mValue)) {
                        AppLog.logMessage("DialogueStartFragment ignore start during phone call");
                        return;
                    }
                    // This method does nothing more after the permission request is made.
                    AppUtils.requestRecordPermissions(startFragment.requireActivity(), new StartCallback(startFragment, 22));
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the bits under the lock keeps any change that arrives during the
            // rest of this method for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // A null listener makes every field reference null and every String value null.
        DialogueStartFragment.DialogueStartViewModel listener = this.listener;
        Drawable languageTextBackground = null;
        String phoneLanguageValue;
        boolean offlineVisibleValue;
        boolean offlineHidden;
        String glassesLanguageValue;
        String networkStatusTextValue;
        int phoneLayoutVisibility;
        // bits above 0x100 record which branch each condition took
        if ((0x17fL & dirtyFlags) != 0L) {
            // 0x141 is phoneLanguage, listener or invalidate-all.
            if ((dirtyFlags & 0x141L) != 0L) {
                ObservableField phoneLanguage;
                if (listener != null) {
                    phoneLanguage = listener.phoneLanguage;
                } else {
                    phoneLanguage = null;
                }
                // Local field id 0 pairs with case 0 of onFieldChange, which sets 0x1; ids 1 to 5
                // below pair the same way with their cases.
                updateRegistration(0, phoneLanguage);
                if (phoneLanguage != null) {
                    phoneLanguageValue = (String) phoneLanguage.mValue;
                } else {
                    phoneLanguageValue = null;
                }
            } else {
                phoneLanguageValue = null;
            }
            // 0x15a covers offlineVisible, phoneCallState, connectionReady, listener and
            // invalidate-all, which are all the inputs of the start button's state.
            long stateFlags = dirtyFlags & 0x15aL;
            if (stateFlags != 0L) {
                ObservableField offlineVisible;
                if (listener != null) {
                    offlineVisible = listener.offlineVisible;
                } else {
                    offlineVisible = null;
                }
                updateRegistration(1, offlineVisible);
                offlineVisibleValue = ViewDataBinding.safeUnbox(offlineVisible != null ? (Boolean) offlineVisible.mValue : null);
                if (stateFlags != 0L) {
                    // 0x200 (offline false) and, below, 0x400000 (offline false) together form the
                    // 0x400200 mask that decides whether connectionReady is read.
                    if (offlineVisibleValue) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x142L) != 0L) {
                    dirtyFlags |= offlineVisibleValue ? 1048576L : 524288L;
                }
                offlineHidden = !offlineVisibleValue;
                if ((dirtyFlags & 0x15aL) != 0L) {
                    dirtyFlags |= !offlineVisibleValue ? 4194304L : 2097152L;
                }
                if ((dirtyFlags & 0x142L) != 0L && !offlineVisibleValue) {
                    // The phone layout keeps its space but is hidden while
                    // offlineVisible is false.
                    phoneLayoutVisibility = View.INVISIBLE;
                } else {
                    phoneLayoutVisibility = View.VISIBLE;
                }
            } else {
                // phoneLayoutVisibility is applied only under 0x142, a subset of 0x15a, so this
                // default is never written to the view.
                offlineVisibleValue = false;
                offlineHidden = false;
                phoneLayoutVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x144L) != 0L) {
                ObservableField glassesLanguage;
                if (listener != null) {
                    glassesLanguage = listener.glassesLanguage;
                } else {
                    glassesLanguage = null;
                }
                updateRegistration(2, glassesLanguage);
                if (glassesLanguage != null) {
                    glassesLanguageValue = (String) glassesLanguage.mValue;
                } else {
                    glassesLanguageValue = null;
                }
            } else {
                glassesLanguageValue = null;
            }
            if ((dirtyFlags & 0x160L) != 0L) {
                ObservableField networkStatusText;
                if (listener != null) {
                    networkStatusText = listener.networkStatusText;
                } else {
                    networkStatusText = null;
                }
                updateRegistration(5, networkStatusText);
                if (networkStatusText != null) {
                    networkStatusTextValue = (String) networkStatusText.mValue;
                } else {
                    networkStatusTextValue = null;
                }
            } else {
                networkStatusTextValue = null;
            }
        } else {
            phoneLanguageValue = null;
            glassesLanguageValue = null;
            networkStatusTextValue = null;
            offlineVisibleValue = false;
            offlineHidden = false;
            phoneLayoutVisibility = View.VISIBLE;
        }
        boolean connectionReadyValue;
        boolean startUnavailable;
        // connectionReady is read only when offlineVisible was false; while offline is visible,
        // its value cannot change the result.
        if ((dirtyFlags & 0x400200L) != 0L) {
            ObservableField connectionReady;
            if (listener != null) {
                connectionReady = listener.connectionReady;
            } else {
                connectionReady = null;
            }
            updateRegistration(4, connectionReady);
            connectionReadyValue = ViewDataBinding.safeUnbox(connectionReady != null ? (Boolean) connectionReady.mValue : null);
            if ((dirtyFlags & 0x200L) != 0L) {
                startUnavailable = !connectionReadyValue;
            } else {
                startUnavailable = false;
            }
        } else {
            connectionReadyValue = false;
            startUnavailable = false;
        }
        long startFlags = dirtyFlags & 0x15aL;
        // Combines the two inputs as startUnavailable = offlineVisible || !connectionReady and
        // connectionReadyValue = !offlineVisible && connectionReady, so the two are always
        // opposite. Example: offlineVisible false and connectionReady true give startUnavailable
        // false and connectionReadyValue true.
        if (startFlags != 0L) {
            if (offlineVisibleValue) {
                startUnavailable = true;
            }
            if (!offlineHidden) {
                connectionReadyValue = false;
            }
            if (startFlags != 0L) {
                // 0x2000 (available) and 0x1000 (ready) are set together, and either one makes the
                // 0x3000 mask below read phoneCallState.
                dirtyFlags |= startUnavailable ? 16384L : 8192L;
            }
            if ((dirtyFlags & 0x15aL) != 0L) {
                if (connectionReadyValue) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        } else {
            connectionReadyValue = false;
            startUnavailable = false;
        }
        boolean disabledStyle;
        boolean clickEnabled;
        // phoneCallState is read only when the start is otherwise available; disabledStyle first
        // holds the call state, and clickEnabled holds its inverse.
        if ((dirtyFlags & 0x3000L) != 0L) {
            ObservableField phoneCallState;
            if (listener != null) {
                phoneCallState = listener.phoneCallState;
            } else {
                phoneCallState = null;
            }
            updateRegistration(3, phoneCallState);
            disabledStyle = ViewDataBinding.safeUnbox(phoneCallState != null ? (Boolean) phoneCallState.mValue : null);
            if ((dirtyFlags & 0x1000L) != 0L) {
                clickEnabled = !disabledStyle;
            } else {
                clickEnabled = false;
            }
        } else {
            disabledStyle = false;
            clickEnabled = false;
        }
        long styleFlags = dirtyFlags & 0x15aL;
        int languageTextColor;
        // Final state: clickEnabled means ready and no call, and disabledStyle is its opposite.
        // Example: ready with phoneCallState true gives bg_rounded_disabled, text_main and a
        // disabled click; ready with no call gives bg_rounded_active, text_clickable and an
        // enabled click.
        if (styleFlags != 0L) {
            if (!connectionReadyValue) {
                clickEnabled = false;
            }
            if (startUnavailable) {
                disabledStyle = true;
            }
            if (styleFlags != 0L) {
                dirtyFlags |= disabledStyle ? 327680L : 163840L;
            }
            // The drawable is loaded only inside this block, that is, only when an input of the
            // start state changed.
            languageTextBackground = ContextCompat.getDrawable(this.languageText.getContext(), disabledStyle ? R.drawable.bg_rounded_disabled : R.drawable.bg_rounded_active);
            TextView colorTarget;
            int colorRes;
            if (disabledStyle) {
                colorTarget = this.languageText;
                colorRes = R.color.text_main;
            } else {
                colorTarget = this.languageText;
                colorRes = R.color.text_clickable;
            }
            languageTextColor = ViewDataBinding.getColorFromResource(colorTarget, colorRes);
        } else {
            clickEnabled = false;
            languageTextColor = 0;
        }
        // These listeners are final, so they are attached only on invalidate-all; languageText is
        // bound separately below because its click depends on clickEnabled.
        if ((0x100L & dirtyFlags) != 0L) {
            this.startButton.setOnClickListener(mCallback1);
            this.endButton.setOnClickListener(mCallback2);
            this.glassesLayout.setOnClickListener(mCallback4);
            this.swapLayout.setOnClickListener(mCallback5);
            this.startLayout.setOnClickListener(mCallback6);
            this.avatarView.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x144L) != 0L) {
            // titleText shows the glasses language, glassesLabel the phone language and phoneLabel
            // the network status text, each written only when its own field, the listener or
            // invalidate-all is dirty.
            MediaStabilizeUtils.setText(this.titleText, glassesLanguageValue);
        }
        if ((dirtyFlags & 0x15aL) != 0L) {
            this.languageText.setBackground(languageTextBackground);
            this.languageText.setTextColor(languageTextColor);
            BindingAdapters.setOnClick(this.languageText, mCallback7, clickEnabled);
        }
        if ((dirtyFlags & 0x142L) != 0L) {
            this.phoneLayout.setVisibility(phoneLayoutVisibility);
        }
        if ((dirtyFlags & 0x160L) != 0L) {
            MediaStabilizeUtils.setText(this.phoneLabel, networkStatusTextValue);
        }
        if ((dirtyFlags & 0x141L) != 0L) {
            MediaStabilizeUtils.setText(this.glassesLabel, phoneLanguageValue);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value, including the initial -1, reports pending work.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the pending bits; 0x100 is in every field mask, so no
            // earlier change is skipped.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the id given to updateRegistration in executeBindings; any id other than
        // 0 to 5 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeListenerPhoneLanguage((ObservableValue) object, fieldId);
            case 1 :
                return onChangeListenerOfflineVisible((ObservableValue) object, fieldId);
            case 2 :
                return onChangeListenerGlassesLanguage((ObservableValue) object, fieldId);
            case 3 :
                return onChangeListenerPhoneCallState((ObservableValue) object, fieldId);
            case 4 :
                return onChangeListenerConnectionReady((ObservableValue) object, fieldId);
            case 5 :
                return onChangeListenerNetworkStatusText((ObservableValue) object, fieldId);
        }
        return false;
    }

    private boolean onChangeListenerPhoneLanguage(ObservableValue listenerPhoneLanguage, int fieldId) {
        // Only fieldId 0 marks the field dirty; any other field id returns false and leaves the
        // flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x01L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListenerOfflineVisible(ObservableValue listenerOfflineVisible, int fieldId) {
        // Same rule; 0x2 reaches the 0x15a start-state mask and the 0x142 phone-layout mask.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x02L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListenerGlassesLanguage(ObservableValue listenerGlassesLanguage, int fieldId) {
        // 0x4 is checked only by the 0x144 mask, which drives titleText.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x04L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListenerPhoneCallState(ObservableValue listenerPhoneCallState, int fieldId) {
        // 0x8 is in 0x15a only, so a call-state change recomputes the start button's style and
        // click.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x08L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListenerConnectionReady(ObservableValue listenerConnectionReady, int fieldId) {
        // 0x10 likewise reaches only the 0x15a start-state mask.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListenerNetworkStatusText(ObservableValue listenerNetworkStatusText, int fieldId) {
        // 0x20 reaches only the 0x160 mask, which drives phoneLabel.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 36 is the view model; its bit 0x40 is in every field mask, so replacing it
        // rereads all six fields and registers the new ones.
        if (36 == variableId) {
            this.listener = (DialogueStartFragment.DialogueStartViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            // No mask in executeBindings tests 0x80, because this.dialogue is read only when a click
            // arrives.
            this.dialogue = (DialogueStartHolder) variable;
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        // Any other id returns false and changes nothing.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): listener.phoneLanguage
        flag 1 (0x2L): listener.offlineVisible
        flag 2 (0x4L): listener.glassesLanguage
        flag 3 (0x8L): listener.phoneCallState
        flag 4 (0x10L): listener.connectionReady
        flag 5 (0x20L): listener.networkStatusText
        flag 6 (0x40L): listener
        flag 7 (0x80L): dialogue
        flag 8 (0x100L): invalidate all
    flag mapping end*/
}
