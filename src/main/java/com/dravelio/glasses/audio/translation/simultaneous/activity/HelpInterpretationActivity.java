/*
 * Shows the interpretation help screen; clicking its title is handled by a ClickListener with
 * index 6.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity;

import listener.ClickListener;

import app.databinding.SingleTextBinding;

import app.base.BindingViewModelActivity;

import app.base.BaseViewModel;

public class HelpInterpretationActivity extends BindingViewModelActivity<SingleTextBinding, BaseViewModel> {

    @Override
    public final void initView() {
        binding.titleText.setOnClickListener(new ClickListener(this, 6));
    }

    /**
     * Loading data and binding listeners are left empty, so initView does all the setup.
     */
    @Override
    public final void loadData() {

    }

    @Override
    public final void bindListeners() {

    }
}
