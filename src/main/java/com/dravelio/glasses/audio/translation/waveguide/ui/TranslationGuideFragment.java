/*
 * Shows the translation guide page, with a `TranslationGuideHolder` bound into binding slot 7 when
 * that slot is empty. On back, the stored `waveguide_translation_guide` flag decides whether to
 * return within navigation or finish the hosting activity.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import android.util.SparseArray;

import app.base.activity.BaseFragment;

import app.base.activity.ActivityViewModel;

import selbetix.TranslationGuideHolder;

import app.prefs2.PrefsHolder;

public class TranslationGuideFragment extends BaseFragment {
    public TranslationGuideViewModel viewModel;

    public TranslationGuideFragment() {
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.base_view_model), this.viewModel);
        TranslationGuideHolder holder = new TranslationGuideHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        this.viewModel = this.getViewModel(TranslationGuideViewModel.class);
    }

    @Override
    public final void initView() {
    }

    /**
     * Back from the guide: once it was accepted, back to the start page; a guide left unaccepted
     * closes the whole hosting activity.
     */
    @Override
    public final void onBackPressed() {
        // The preference defaults to false, so a guide never marked as accepted is treated as
        // unaccepted and back closes the activity.
        if (PrefsHolder.prefs.preferences.getBoolean("waveguide_translation_guide", false)) {
            super.onBackPressed();
        } else {
            this.requireActivity().finish();
        }

    }

    public static class TranslationGuideViewModel extends ActivityViewModel {
    }
}
