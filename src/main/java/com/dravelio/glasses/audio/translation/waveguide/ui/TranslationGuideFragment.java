package com.dravelio.glasses.audio.translation.waveguide.ui;

import layout.LayoutSpec;

import android.content.SharedPreferences;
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
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(2131624182), this.viewModel);
        TranslationGuideHolder holder = new TranslationGuideHolder(this);
        SparseArray variables = (SparseArray) spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        this.viewModel = (TranslationGuideViewModel) this.getViewModel(TranslationGuideViewModel.class);
    }

    @Override
    public final void initView() {
    }

    @Override
    public final void loadData() {
        // Continues loading only when the guide preference is true; otherwise the whole hosting
        // activity is finished.
        if (((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("waveguide_translation_guide", false)) {
            super.loadData();
        } else {
            this.requireActivity().finish();
        }

    }

    public static class TranslationGuideViewModel extends ActivityViewModel {
    }
}
