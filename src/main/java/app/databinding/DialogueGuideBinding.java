/*
 * Binds a one-time guide screen with a start button and a skip text to a
 * DialogueGuideFragmentHolder. Both buttons get PositionClickListeners, which are attached on the
 * first executeBindings after invalidateAll. Each click writes the translation_dialogue_guide
 * preference as true and then calls onBackPressed on the holder's fragment, so the two buttons
 * behave the same. Variable 7 supplies the holder, and variable 36 is accepted without being
 * stored.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueGuideFragment;
import dialogue.DialogueGuideFragmentHolder;

public class DialogueGuideBinding extends ListItemBinding4   implements ItemClickCallback {



    /**
     * Bit 0x2 marks a new holder and bit 0x4 requests listener wiring. The value -1 means
     * everything is pending until the first executeBindings.
     */
    public long mDirtyFlags = -1L;
    public final Button startButton;
    public final TextView skipText;
    public final PositionClickListener startListener;
    public final PositionClickListener skipListener;

    public DialogueGuideBinding(View root) {
        // No ID map is given, so the three slots hold the root LinearLayout, the start button and
        // the skip text, in that order.
        this(root,mapBindings(root,3, null, null));
    }
    private DialogueGuideBinding(View root, Object[] bindings) {
        super(0, root, null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.startButton = (Button) bindings[1];
        this.startButton.setTag(null);
        this.skipText = (TextView) bindings[2];
        this.skipText.setTag(null);
        setRootTag(root);
        this.startListener = new PositionClickListener(this,1);
        this.skipListener = new PositionClickListener(this,2);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns true for id 36 even though the value is only cast. An object of another type
        // passed there throws ClassCastException, and nothing is stored.
        if (36 == variableId) {
            // the view model is accepted but not bound
            DialogueGuideFragment.DialogueGuideViewModel viewModel = (DialogueGuideFragment.DialogueGuideViewModel) variable;
        }
        else if (7 == variableId) {
            this.data = (DialogueGuideFragmentHolder) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void onItemClicked(int index) { switch (index) {
    // Case 1 comes from startListener and case 2 from skipListener. Both need a holder; without
    // one the click is ignored.
    case 1: {
        DialogueGuideFragmentHolder data = this.data;
        if (data!= null) {
            // startListener: the page goes on only once the guide preference is set
            PrefsHolder.prefs.putBoolean("translation_dialogue_guide", true);
            data.fragment.onBackPressed();

        }
        break;
    }
    case 2: {
        DialogueGuideFragmentHolder data = this.data;
        if (data!= null) {
            // skipListener: remember that the guide was shown
            PrefsHolder.prefs.putBoolean("translation_dialogue_guide", true);
            data.fragment.onBackPressed();

        }
        break;
    }
}}

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the 0x4 bit wires listeners. Setting the holder (0x2) triggers a rebind that
        // changes no views, because clicks read this.data when they happen.
        if ((dirtyFlags & 0x4L) != 0) {
            this.startButton.setOnClickListener(this.startListener);
            this.skipText.setOnClickListener(this.skipListener);
        }
    }

}
