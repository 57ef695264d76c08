/*
 * Hosts the dialogue screen through the loader base activity: onPreCreate fetches the activity
 * view model from taskQueue, and getLoaderConfig must run after it, since it hands that view model
 * to the simple layout.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

public class DialogueActivity extends LoaderBaseActivity {
    public static final int defaultValue = 0;

    public DialogueActivityViewModel viewModel;

    @Override
    public final void onPreCreate() {
        viewModel = this.taskQueue.getViewModel(this, DialogueActivityViewModel.class);
    }

    @Override
    public final void onSetupContent() {
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(Integer.valueOf(R.layout.simple), viewModel);
    }

    public static class DialogueActivityViewModel extends ActivityViewModel {
    }

}
