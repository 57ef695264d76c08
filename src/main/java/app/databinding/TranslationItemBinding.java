/*
 * Binds a translation screen layout. Two text views show the view model's source and target
 * language fields, a RecyclerView takes the adapter variable, and a text view and a button forward
 * clicks to a TranslationFragmentHolder. setVariable and onFieldChange mark dirty bits, and
 * executeBindings updates only the views those bits affect. The language fields are registered for
 * observation only inside executeBindings, so their updates reach onFieldChange only after a
 * rebind has run with a non-null view model.
 */
package app.databinding;

import app.binding3.ObservableField;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.observable.ObservableValue;
import app.translation.adapter.TranslationItemTypeProvider;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import selbetix.TranslationFragmentHolder;

public class TranslationItemBinding extends RecyclerBinding3 implements ItemClickCallback {
    public final PositionClickListener clickCallback1;
    public final PositionClickListener clickCallback2;
    public long dirtyFlags;
    /** The variables setVariable takes: 36 the view model, 1 the adapter, 7 the handler. */
    public TranslationFragment.TranslationFragmentViewModel viewModel;
    public TranslationItemTypeProvider adapter;
    public TranslationFragmentHolder handler;
    public final Button mboundView4;
    public final TextView mboundView5;
    public final TextView mboundView6;
    public final TextView mboundView7;

    public TranslationItemBinding(View root) {
        // mapBindings fills six slots without an id map: 0 the root LinearLayout, 1 to 3 text
        // views, 4 the button, and 5 the RecyclerView passed to the superclass.
        this(root, mapBindings(root, 6, null, null));
    }

    private TranslationItemBinding(View root, Object[] bindings) {
        super(null, root, (RecyclerView) bindings[5]);
        this.dirtyFlags = -1;
        ((LinearLayout) bindings[0]).setTag((Object) null);
        TextView textView = (TextView) bindings[1];
        this.mboundView5 = textView;
        textView.setTag((Object) null);
        TextView textView2 = (TextView) bindings[2];
        this.mboundView6 = textView2;
        textView2.setTag((Object) null);
        TextView textView3 = (TextView) bindings[3];
        this.mboundView7 = textView3;
        textView3.setTag((Object) null);
        Button button = (Button) bindings[4];
        this.mboundView4 = button;
        button.setTag((Object) null);
        this.recyclerView.setTag((Object) null);
        setRootTag(root);
        this.clickCallback1 = new PositionClickListener(this, 1);
        this.clickCallback2 = new PositionClickListener(this, 2);
        // Replaces the -1 above with 32, so the first rebind attaches both listeners, reads both
        // language fields and sets the adapter, since 39, 37, 38 and 40 all include 32.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        // Position 1 (mboundView5) calls onBackPressed on the holder's fragment, and position 2
        // (the mboundView4 button) navigates to the translation history destination with no
        // arguments or options. A null handler or any other position does nothing.
        if (position != 1) {
            if (position == 2) {
                TranslationFragmentHolder handler = this.handler;
                if (handler != null) {
                    handler.fragment.getNavController().navigate(R.id.action_translationStartFragment_to_translationHistoryFragment, null, null);
                    return;
                }
                return;
            }
            return;
        }
        TranslationFragmentHolder handler2 = this.handler;
        if (handler2 != null) {
            handler2.fragment.onBackPressed();
        }
    }

    // Dirty bits: 1 source text, 2 target text, 4 view model, 8 adapter, 16 handler, 32 full rebind.
    @Override
    public final void executeBindings() {
        long dirtyFlags2;
        String faActivityTrans1TargetLangTextValue = null;
        String faActivityTrans1SourceLangTextValue = null;
        synchronized (this) {
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TranslationFragment.TranslationFragmentViewModel translationFragmentItemModel = this.viewModel;
        TranslationItemTypeProvider providerModels = this.adapter;
        // 39 = 32|4|2|1, so a bit 8 or bit 16 change on its own skips this block. For example,
        // setVariable(36, model) sets bit 4, which passes 39, 37 and 38 but not 32 or 40, so both
        // texts refresh while the listeners and adapter stay as they are.
        if ((39 & dirtyFlags2) != 0) {
            if ((37 & dirtyFlags2) != 0) {
                ObservableField faActivityTrans1SourceLangText = translationFragmentItemModel != null ? translationFragmentItemModel.sourceLanguage : null;
                // Registers the field under local id 0 so that its changes come back through
                // onFieldChange with i = 0, which sets bit 1. With a null view model, null is
                // registered and the text below receives null.
                updateRegistration(0, faActivityTrans1SourceLangText);
                if (faActivityTrans1SourceLangText != null) {
                    // The stored value is cast to String, so a field holding another type throws
                    // ClassCastException.
                    faActivityTrans1SourceLangTextValue = (String) faActivityTrans1SourceLangText.mValue;
                }
            }
            if ((dirtyFlags2 & 38) != 0) {
                ObservableField faActivityTrans1TargetLangText = translationFragmentItemModel != null ? translationFragmentItemModel.targetLanguage : null;
                updateRegistration(1, faActivityTrans1TargetLangText);
                if (faActivityTrans1TargetLangText != null) {
                    faActivityTrans1TargetLangTextValue = (String) faActivityTrans1TargetLangText.mValue;
                }
            }
        }
        // Only a full rebind reattaches the listeners. The bit 16 set by a new handler changes no
        // view, because onItemClicked reads the handler field at click time.
        if ((dirtyFlags2 & 32) != 0) {
            this.mboundView5.setOnClickListener(this.clickCallback1);
            this.mboundView4.setOnClickListener(this.clickCallback2);
        }
        if ((37 & dirtyFlags2) != 0) {
            MediaStabilizeUtils.setText(this.mboundView6, faActivityTrans1SourceLangTextValue);
        }
        if ((dirtyFlags2 & 38) != 0) {
            MediaStabilizeUtils.setText(this.mboundView7, faActivityTrans1TargetLangTextValue);
        }
        // 40 = 32|8, so the adapter is set on a full rebind or after setVariable with id 1,
        // including null when no adapter was given.
        if ((40 & dirtyFlags2) != 0) {
            this.recyclerView.setAdapter(providerModels);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int indexIn, Object obj) {
        // i is the local field id given to updateRegistration (0 source, 1 target), and only
        // indexIn 0 marks a bit. Any other combination returns false and leaves the flags
        // unchanged.
        if (i != 0) {
            if (i == 1) {
                ObservableValue observable = (ObservableValue) obj;
                if (indexIn == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2;
                        return true;
                    }
                }
            }
        } else {
            ObservableValue observable = (ObservableValue) obj;
            if (indexIn == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Each accepted id stores the value, sets its bit under the lock, notifies the property
        // and requests a rebind. A value of the wrong type throws ClassCastException, and an
        // unknown id returns false with no side effects.
        if (36 == variableId) {
            this.viewModel = (TranslationFragment.TranslationFragmentViewModel) variable;
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (1 == variableId) {
            this.adapter = (TranslationItemTypeProvider) variable;
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        } else if (7 != variableId) {
            return false;
        } else {
            this.handler = (TranslationFragmentHolder) variable;
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
    }
}
