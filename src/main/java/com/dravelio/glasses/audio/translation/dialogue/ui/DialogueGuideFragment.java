/*
 * Shows the dialogue guide page from the list_item_3 layout, with its holder in binding slot 7,
 * and decides where back leads from the stored acceptance flag. initViewModel must run before
 * getLayoutSpec, which hands that view model to the spec.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import android.util.SparseArray;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import com.dravelio.glasses.R;
import dialogue.DialogueGuideFragmentHolder;

import layout.LayoutSpec;

import app.prefs2.PrefsHolder;

public class DialogueGuideFragment extends BaseFragment {

    public DialogueGuideViewModel viewModel;

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(DialogueGuideViewModel.class);
    }

    @Override
    public final void initView() {
    }

    /**
     * Back from the guide: once it was accepted, back to the start page; a guide left unaccepted
     * (a missing "translation_dialogue_guide" preference reads as false) closes the whole screen.
     */
    @Override
    public final void onBackPressed() {
        boolean isAccepted = PrefsHolder.prefs.preferences.getBoolean("translation_dialogue_guide", false);
        if (isAccepted) {
            super.onBackPressed();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.list_item_3), viewModel);
        DialogueGuideFragmentHolder holder = new DialogueGuideFragmentHolder(this);
        SparseArray variables = spec.bindingParams;
        // Slot 7 is filled only while still empty, so a holder already in the spec is kept, as on
        // the other dialogue pages.
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        return spec;
    }

    public static class DialogueGuideViewModel extends ActivityViewModel {
    }

}
