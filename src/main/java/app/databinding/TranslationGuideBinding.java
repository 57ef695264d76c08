/*
 * Data binding for a guide screen with a confirm button and a skip button. Both clicks go through
 * ItemClickCallback to the fragment of a TranslationGuideHolder. The constructor maps the three
 * bound views, clears their tags, creates one PositionClickListener per button and calls
 * invalidateAll. executeBindings then attaches the listeners while bit 4 is pending, and
 * onItemClicked does nothing while viewModel is null.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationGuideFragment;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import selbetix.TranslationGuideHolder;
import app.prefs2.PrefsHolder;

public class TranslationGuideBinding extends BaseViewModelBinding implements ItemClickCallback {

    public long mDirtyFlags;

    public final TextView skipButton;
    public final Button confirmButton;

    public final PositionClickListener skipListener;
    public final PositionClickListener confirmListener;

    public TranslationGuideBinding(View view) {
        super(0, view, null);
        // Indexes 0 to 2 hold the root LinearLayout, the confirm Button and the skip TextView, as
        // the casts below expect.
        Object[] os = ViewDataBinding.mapBindings(view, 3, null, null);
        // All bits start set while the listeners are still null; invalidateAll at the end replaces
        // them with bit 4 alone.
        mDirtyFlags = -1L;

        ((LinearLayout) os[0]).setTag(null);

        this.confirmButton = ((Button) os[1]);
        this.confirmButton.setTag(null);

        this.skipButton = ((TextView) os[2]);
        this.skipButton.setTag(null);

        setRootTag(view);

        // The second argument is the value onItemClicked receives: 1 for confirm and 2 for skip.
        confirmListener = new PositionClickListener(this, 1);
        skipListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        if (36 == variableId) {
            TranslationGuideFragment.TranslationGuideViewModel itemModel =
                    (TranslationGuideFragment.TranslationGuideViewModel) value;
        } else if (7 == variableId) {
            this.viewModel = (TranslationGuideHolder) value;
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int state, Object obj) {
        // The base was given zero local fields, so no field is registered and this always returns
        // false.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Bit 4 is set at construction and by invalidateAll, so the listeners are attached on the
        // first pass and again after any later invalidateAll.
        if ((dirtyFlags & 4L) != 0) {
            confirmButton.setOnClickListener(confirmListener);
            skipButton.setOnClickListener(skipListener);
        }
    }

    @Override
    public final void onItemClicked(int clickValue) {
        TranslationGuideHolder itemHandler;
        switch (clickValue) {
            // Confirm navigates back through the fragment without writing the preference.
            case 1:
                if (viewModel != null) {
                    viewModel.fragment.onBackPressed();
                }
                break;
            // Skip first writes true under waveguide_translation_guide, then performs the same
            // back navigation as confirm.
            case 2:
                itemHandler = viewModel;
                if (itemHandler != null) {
                    PrefsHolder.prefs.putBoolean("waveguide_translation_guide", true);
                    itemHandler.fragment.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

}
